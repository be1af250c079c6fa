/*
 * Shows one found-pet notice received in the "lingyang_pet" extra and offers ways to act on it:
 * contact the poster by phone, SMS or in-app message, share to WeChat, QQ Zone or Weibo, open the
 * full photo pager, or show the location on a map. Weibo sharing needs a token, which comes from
 * the signed-in user, a cached token or a Weibo login started with request 13 and handled in
 * onActivityResult. Leaving the screen, whether by key or button, always returns the pet's index
 * and like count to the caller.
 */
package com.kj99.solritec.act.geren.pet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.core.utils.DialogUtils;
import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.core.utils.a.ShareUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.act.jiyang.ActShare;
import com.kj99.solritec.act.jiyang.ActShopMap;
import com.kj99.solritec.act.msg.ActMessage;
import com.kj99.solritec.act.passport.ActLogin;
import com.kj99.solritec.act.passport.ActWeibo;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.LingyangAlbum;
import com.kj99.solritec.bean.LingyangPet;
import com.kj99.solritec.bean.Shop;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.bean.passport.WeiboInfo;
import com.kj99.solritec.cache.CacheOpenInfo;
import com.kj99.solritec.cache.CachePet;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.ui.BaseAct;
import com.velbetix.demo.image.ImagePagerActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;

public class ActRenlingDetail extends BaseAct {
	@InjectView(R.id.titleTv)private TextView titleTv;
	@InjectView(R.id.petTypeIv)private ImageView petTypeIv;
	@InjectView(R.id.genderLl)private LinearLayout genderLl;
	@InjectView(R.id.contentLl)private LinearLayout contentLl;
	@InjectView(R.id.contentTv)private TextView contentTv;
	@InjectView(R.id.picLl)private LinearLayout picLl;
	@InjectView(R.id.locationTv)private TextView locationTv;
	@InjectView(R.id.timeTv)private TextView timeTv;
	private CachePet cachePet;
	@InjectView(R.id.picIv)private ImageView picIv;
	@InjectView(R.id.pointLl)private LinearLayout pointLl;
	private int petIndex;
	private ArrayList<LingyangAlbum> albums;
	private LingyangPet pet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_lingyang_detail);
		Intent intent=getIntent();
		// Every other method reads this pet, so the screen needs the extra to be present.
		pet=(LingyangPet) intent.getSerializableExtra("lingyang_pet");
		petIndex=intent.getIntExtra("pet_index", -1);
		albums=pet.getPicData();
		setText(titleTv,pet.getTitle());
		// Any type string that contains "dog" gets the dog icon, and every other type gets the cat
		// icon.
		setImageViewBg(petTypeIv,pet.getPetType().contains("dog")?R.drawable.icon_pet_dog:R.drawable.icon_pet_cat);
		viewGone(genderLl);
		String content=pet.getContent();
		setText(contentTv,content);
		// The content block is shown only when the text is not blank.
		viewVisible(contentLl,StrUtils.isNotBlank(content));
		setText(locationTv,"拾到地址:"+pet.getCity()+pet.getLocation());
		// addTime is in seconds and is multiplied by 1000 to give the milliseconds the formatter
		// expects.
		setText(timeTv,"发布时间:"+DateUtils.getFormatStr("yyyy-MM-dd HH:mm:ss", pet.getAddTime()*1000L));
		initPic();
	}

	public void clickPic(View view){
		String[] urls=new String[albums.size()];
		for (int i=0;i<urls.length;i++) {
			// The same "420_7" substring is removed as in the single preview, to build the URLs
			// for the pager.
			urls[i]=albums.get(i).getSrc().replace("420_7", "");
		}
		Intent intent = new Intent(getApplicationContext(),ImagePagerActivity.class );
		intent.putExtra("image_urls", urls);
		openAct(intent);
	}

	private void initPic() {
		// The preview uses the first album image as stored, so the notice must have at least one
		// picture.
		String src=albums.get(0).getSrc();
		setImageViewBg(picIv, src,R.drawable.default_avatar_pet);
	}

	public void clickMore(View view){
		// The three items map to which values 0 (dial), 1 (SMS) and 2 (in-app message), all
		// addressed to the poster.
		new AlertDialog.Builder(getActivity()).setItems(new String[]{"电话联系","短信联系","发站内信"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					String tel=pet.getTel();
					if(StrUtils.isEmpty(tel)){
						toast("此店铺没有电话");
						return;
					}
					Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
					startActivity(intent);
					break;

				case 1:
					tel = pet.getTel();
					if(StrUtils.isEmpty(tel)){
						toast("此店铺没有手机号");
						return;
					}
					openAct(new Intent( Intent.ACTION_SENDTO, Uri.parse("smsto:"+tel )));

					break;
				case 2:
					MeManager meManager=MeManager.getInstance(getContext());
					boolean hasMe=meManager.hasMe();
					if(!hasMe){
						// Signed-out users go to login with request 10, and nothing is sent this
						// time.
						openActForResult(ActLogin.class, 10);
						return;
					}
					Me me=meManager.getMe();
					// Blocks messaging yourself when you are the poster.
					if(me.getId()==pet.getUid()){
						toast("不能给自己发站内信~~");
						return;
					}
					intent=new Intent(getContext(), ActMessage.class);
						Dialogue dialogue=new Dialogue();
					dialogue.setFromAvatar(pet.getUserAvatar());
					dialogue.setFromName(pet.getUserName());
					dialogue.setToAvatar(me.getAvatar());
					dialogue.setToName(me.getName());
					dialogue.setUid(pet.getUid());
					// The conversation id is derived from both user ids, so it links to the
					// conversation between these two users.
					dialogue.setId(DialogUtils.getDialogIdByU2U(pet.getUid(), me.getId()));
					intent.putExtra("dialog", dialogue);
					openAct(intent);
					break;
					default:
						break;
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	public void clickWeixin(View view){
		// Types 0 and 1 are passed to ShareUtils.shareWeixin for the chat share and the moments
		// share.
		shareWeixin(0);
	}

	public void clickWeixinZone(View view){
		shareWeixin(1);
	}

	private void shareWeixin(int type) {
		ShareUtils.shareWeixin(getContext(),getShareUrl(),getShareTitle(),getShareDesc(),getShareImageUrl(),type);
	}

	public void clickQQZone(View view){
		ShareUtils.shareQQZone(getActivity(),getShareTitle(),getShareDesc(),getShareUrl(),getShareImageUrl());
	}

	private String getShareTitle(){
		return "宠伴认领-"+pet.getTitle();
	}

	private String getShareDesc(){
		return "路上溜达时，看到这个可怜的小家伙。大家来帮他找到他的主人吧:"+pet.getContent();
	}
	private String getShareUrl(){
		return pet.getHref();
	}
	private String getShareImageUrl(){
		return pet.getPetAvatar();
	}

	public void clickWeibo(View view){
		// With SSO the content is shared directly. Otherwise a stored Weibo token is used, or a
		// login is started and sharing resumes in onActivityResult.
		if(isSso()){
			ShareUtils.shareWeibo(getActivity(), getWeiboShareContent(), getShareImageUrl());
		}else{
			MeManager meManager = MeManager.getInstance(getContext());
			boolean hasMe = meManager.hasMe();
			Me me = meManager.getMe();
			WeiboInfo weibo;
			if(hasMe){
				// A signed-in user's own Weibo binding takes priority over the cached
				// open-platform info.
				weibo = me.getWeibo();
			}else{
				weibo = new CacheOpenInfo(getContext()).getWeiboInfo();
			}
			if (weibo == null) {
				openActForResult(ActWeibo.class, 13);
			} else {
				openActShare(weibo);
			}
		}
	}

	private void openActShare(WeiboInfo weibo) {
		Intent intent = new Intent(getContext(), ActShare.class);
		intent.putExtra("shareType", ActShare.SHARE_WEIBO);
		intent.putExtra("shareContent", getWeiboShareContent());
		intent.putExtra("weibo_token", weibo.getToken());
		// Uses the first picture's source URL unchanged, unlike the pager, which removes "420_7".
		intent.putExtra("imageUrl", pet.getPicData().get(0).getSrc());

		openAct(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==resultOk() && requestCode == 13){
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(data.getExtras());
			// Shares only when the returned token is still valid; otherwise it silently does
			// nothing.
			if (accessToken.isSessionValid()) {
				WeiboInfo weiboInfo = new WeiboInfo();
				weiboInfo.initByAccessToken(accessToken);
				openActShare(weiboInfo);
			}
		}
	}

	private String getWeiboShareContent(){
		String urls = " 详情页面:"+getShareUrl()+" 宠伴网站:http://www.petshare.example";
		String content="@宠伴宠物 #宠伴认领#路上溜达时，看到这个可怜的小家伙。大家来帮他找到他的主人吧:"+pet.getContent();
		// The URL suffix is always kept in full, and the message body gets whatever is left of the
		// 140 weighted units.
		float limit=  (140f - getTextCount(urls));
		if(getTextCount(content)>limit){

			// Truncation counts characters, not weighted units: if the suffix weighs 40, the limit
			// is 100 and the body is cut to its first 97 characters plus "...".
			content=content.substring(0, (int)((limit)-3))+"...";
		}
		return content+urls;
	}
	/**
	 * 计算微博字数：中文字符算1，其他字符算0.5
	 * @param currentContent
	 * @return
	 */
	public static float getTextCount(String currentContent) {
		// With UTF-8, each CJK character adds 2 bytes over its char count. "ab中" has 5 bytes and 3
		// chars, so cnNum is 1 and fushu is (3-1)/2 = 1, for a total of 2.
		float cnNum = (currentContent.getBytes().length - currentContent.length())/2;
		float fushu = (currentContent.length() - cnNum)/2.0f;
		return cnNum + fushu;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The back key is routed through clickReturn so the caller still gets the result
			// intent.
			clickReturn(null);
			back=true;
		}else{
			back=super.onKeyDown(keyCode, event);
		}
		return back;
	}

	public void clickReturn(View view) {
		Intent intent = new Intent();
		intent.putExtra("pet_index", petIndex);
		// Returns the like count so the calling list can update this entry by pet_index.
		intent.putExtra("like_num", pet.getLikeNum());
		closeActForResultOk(intent);
	}

	public void clickMap(View view){
		// The coordinates are wrapped in a Shop only because the map screen takes a Shop extra.
		Shop shop=new Shop();
		shop.setLat(pet.getLat());
		shop.setLon(pet.getLon());
		Intent intent=new Intent(getContext(),ActShopMap.class);
		intent.putExtra("shop", shop);
		openAct(intent);
	}
}
