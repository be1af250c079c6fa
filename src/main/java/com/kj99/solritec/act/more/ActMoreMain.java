/*
 * Runs the "More" page: version check and update, feedback, about, QR code, support phone, and
 * sharing to WeChat, QQ Zone and Weibo. A version check stores the server reply through
 * VersionUtils. It then either opens the installer for an APK already saved under the expected
 * name or hands off to ActNewVersion for the download. Weibo sharing comes back through
 * onActivityResult, where a valid token opens ActShare with text trimmed by getTextCount to 140
 * weighted characters.
 */
package com.kj99.solritec.act.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solritec.core.utils.a.ChannelUtils;
import cn.solritec.core.utils.a.PathUitls;
import cn.solritec.core.utils.a.ShareUtils;
import cn.solritec.core.utils.a.VersionUtils;
import cn.solritec.core.utils.a.WeiboUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.ActMainPage;
import com.kj99.solritec.act.jiyang.ActShare;
import com.kj99.solritec.api.InfoAPI;
import com.kj99.solritec.bean.Version;
import com.kj99.solritec.bean.passport.WeiboInfo;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.http.bean.HttpTask;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;

public class ActMoreMain extends ActMainPage {
	
	@InjectView(R.id.newTv) private TextView newTv;
	@InjectView(R.id.checkVersionTv) private TextView checkVersionTv;
	private AlertDialog dialog;
	
	@Override
	public int getMainIndex() {
		return 3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_more);
		setText(checkVersionTv, "检查更新(当前版本:v"+AppConfigs.getVersionName(getContext())+")");
	}
	
	@Override
	public void onResumeAct() {
		super.onResumeAct();
		// Re-evaluated on every resume, so the marker follows version data stored by a check made
		// after this screen was created.
		viewVisible(newTv, VersionUtils.hasNewVersion(getContext()));
	}
	
	public void clickFeedBack(View view) {
		openAct(ActFeedBack.class);
	}
	
	public void clickUpdate(View view){
		// The dialog is kept in a field so tsCheckVersion can cancel it when the reply arrives.
		dialog = getAlertDialog();
		new InfoAPI(getContext()).checkVersion(ChannelUtils.getChannel(getContext()), getHttpCallBack());
	}

	@HttpMethod(56)
	protected void tsCheckVersion(HttpTask task){
		// The reply is stored first; hasNewVersion takes only the context, so it sees what
		// setVersion just saved.
		VersionUtils.setVersion(getContext(), task);
		if(VersionUtils.hasNewVersion(getContext())){
			update();
		} else{
			toast("您已经是最新的版本");
		}
		dialogCancel(dialog);
	}
	
	private void update(){
		Version version = VersionUtils.getVersion(getContext());
		if(version == null){
			toast("您已经是最新的版本");
		}else{
			String versionStr = version.getVersion();
			String downloadPath = PathUitls.downloadApkDir(getContext());
			// This name pattern must match the one ActNewVersion saves to, or a finished download
			// is never found here.
			File file = new File(downloadPath,"bagongjiyang_v"+versionStr+".apk");
			if(file.exists() && VersionUtils.isDownload(getContext(), versionStr)){
				Intent intent = new Intent(Intent.ACTION_VIEW);   
				intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),   
			               "application/vnd.android.package-archive");   
				openAct(intent);
			} else{
				VersionUtils.setDownload(getContext(), AppConfigs.getVersionName(getContext()));
				openAct(ActNewVersion.class);
			}
		}
	}
	
	public void clickPhone(View view){
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"4000000000"));
		startActivity(intent);
	}
	
	public void clickAboutUs(View view){
		openAct(ActAboutUs.class);
	}
	
	public void clickQrcode(View view){
		openAct(ActSolritecQrcode.class);
	}
	
	public void clickWeixinFriend(View view){
		shareWeixin(0);
	}
	
	public void clickWeixinZone(View view){
		shareWeixin(1);
	}
	
	private void shareWeixin(int type){
		ShareUtils.shareWeixin(getContext(), getShareUrl(), getShareTitle(), getShareDesc(), getShareImageUrl(), type);
	}
	
	public void clickQQzone(View view) {
		ShareUtils.shareQQZone(getActivity(), getShareTitle(), getShareDesc(), getShareUrl(), getShareImageUrl());
	}
	
	private String getShareTitle(){
		return "八公寄养";
	}
	
	private String getShareDesc(){
		return "八公寄养是一款基于地理位置的宠物寄养应用平台，用户通过手机APP，WEB页面，可以查找到您周边的宠物寄养店（均经过八公官方认证），支持在线预定，在线支付，然后送去该店寄养。用户可通过手机APP，网页，微信，400等平台预定寄养。既方便了用户，又帮助品牌商户实现线上线下的营销推广。八公寄养不仅能够帮助宠物店塑造品牌形象从而提高店铺知名度，增加店铺业绩，也为有寄养需求的用户省钱省力，全方位极大压缩了用户跟商家之间的交易成本。";
	}
	
	private String getShareUrl(){
		return "http://www.petapp.example/";
	}
	
	private String getShareImageUrl(){
		return "http://static.petsite.example/logo.png";
	}
	
	public void clickWeibo(View view){
		WeiboUtils.shareToWeibo(getAct(), getWeiboShareContent(), getShareImageUrl());
	}
	
	// Builds the Weibo text; the content part is cut so that content plus urls fit into 140 characters.
	private String getWeiboShareContent(){
		String urls = " 八公网站:http://www.petsite.example App下载地址:http://www.petapp.example";
		String content = "@示例账号 #八公寄养#宠物寄养找八公。";
		// Example: if urls weigh 60, count is 80. Content weighing more than 80 then keeps its
		// first 77 characters plus "...".
		float count = 140 - getTextCount(urls);
		if(getTextCount(content) > count){
			content = content.substring(0, (int)(count-3)) +"...";
		}
		return content + urls;
	}
	
	private void openActShare(WeiboInfo weibo){
		Intent intent = new Intent(getContext(), ActShare.class);
		intent.putExtra("shareType", ActShare.SHARE_WEIBO);
		intent.putExtra("shareContent", getWeiboShareContent());
		intent.putExtra("weibo_token", weibo.getToken());
		intent.putExtra("imageUrl", getShareImageUrl());
		openAct(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result for request code 13 is read as a Weibo authorization, and only a valid
		// session goes on to ActShare.
		if (resultCode == this.resultOk() && requestCode == 13) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(data.getExtras());
			if (accessToken.isSessionValid()) {
				WeiboInfo weiboInfo = new WeiboInfo();
				weiboInfo.initByAccessToken(accessToken);
				openActShare(weiboInfo);
			}
		}
	}
	
	// Counts two non-ASCII characters' extra bytes as one wide character and ASCII characters as half.
	public static float getTextCount(String text) {
		int byteValueLen = text.getBytes().length;
		// The byte length comes from the platform charset, UTF-8 on Android, where a CJK character
		// takes 3 bytes. Example: "ab中" has 5 bytes and 3 chars, so chineseLen is (5-3)/2 = 1 and
		// the result is 1 + (3-1)/2 = 2. The subtraction is divided as an int before it becomes a
		// float.
		float chineseLen = (byteValueLen - text.length()) / 2;
		return chineseLen + (text.length() - chineseLen) / 2f;
	}
}
