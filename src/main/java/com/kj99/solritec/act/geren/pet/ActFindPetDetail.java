/*
 * Shows one lost-pet post passed in through the intent and offers ways to reach its poster and to
 * share it. onCreate fills the views from the LingyangPet and its album. The click handlers then
 * do one of several things: dial, text or send an in-app message to the poster; share to WeChat,
 * QQ Zone or Weibo; open the full pictures; or show the location on the shop map. Weibo sharing
 * without SSO needs a Weibo token. That token comes from the signed-in user, from cached
 * open-login info, or from ActWeibo through onActivityResult. Leaving by the back key or the
 * return button hands the pet's index and like count back to the caller.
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

public class ActFindPetDetail extends BaseAct{

	/**
	 * Position of this pet in the caller's list, echoed back by clickReturn; -1 when the intent
	 * carries none.
	 */
	private int petIndex;
	private LingyangPet pet;
	private ArrayList<LingyangAlbum> albums;
	private CachePet cachePet;
	
	@InjectView(R.id.titleTv)
	private TextView titleTv;
	@InjectView(R.id.petTypeIv)
	private ImageView petTypeIv;
	@InjectView(R.id.contentTv)
	private TextView contentTv;
	@InjectView(R.id.locationTv)
	private TextView locationTv;
	@InjectView(R.id.timeTv)
	private TextView timeTv;
	@InjectView(R.id.picIv)
	private ImageView picIv;
	@InjectView(R.id.picLl)
	private LinearLayout picLl;
	@InjectView(R.id.pointLl)
	private LinearLayout pointLl;
	@InjectView(R.id.contentLl)
	private LinearLayout contentLl;
	@InjectView(R.id.genderLl)
	private LinearLayout genderLl;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_lingyang_detail);

		Intent intent=getIntent();
		// The pet must be present in the intent, since every later step reads from it.
		pet=(LingyangPet)intent.getSerializableExtra("lingyang_pet");
		petIndex=intent.getIntExtra("pet_index", -1);

		
		albums=pet.getPicData();
		
		//标题
		setText(titleTv, pet.getTitle());
		//宠物类型
		setImageViewBg(petTypeIv,pet.getPetType().contains("dog")?R.drawable.icon_pet_dog:R.drawable.icon_pet_cat);
		
		//gender 
		viewGone(genderLl);
		
		//内容
		String content=pet.getContent();
		setText(contentTv,content);
		// The content row shows only when the text is not blank.
		viewVisible(contentLl, StrUtils.isNotBlank(content));
		//位置
		setText(locationTv, "丢失地址:"+pet.getCity()+pet.getLocation());
		//时间
		setText(timeTv, "发布时间:"+DateUtils.getFormatStr("yyyy-MM-dd HH:mm:ss", pet.getAddTime()*1000L));
		
		
		//图片
		initPic();
	}
	
	
	public void clickPic(View v){
		String[] urls=new String[albums.size()];
		for(int i=0;i<urls.length;i++){
			// Removes every occurrence of 420_7 from each picture address before the pager shows
			// the pictures.
			urls[i]=albums.get(i).getSrc().replace("420_7", "");
		}

		Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        openAct(intent);
	}
	
	/**
	 * 初始化图片
	 */
	private void initPic(){
		// Without album pictures the default picture shows.
		String url=albums.isEmpty()?null:albums.get(0).getSrc();
		setImageViewBg(picIv, url,R.drawable.default_avatar_pet);
	}
	

	public void clickMore(View v){
		new AlertDialog.Builder(getActivity())
		.setItems(new String[]{"电话联系","短信联系","发站内信"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped entry: 0 dials, 1 opens an SMS draft, and 2
				// opens an in-app message.
				switch(which){
				case 0:
					String tel=pet.getTel();
					if(StrUtils.isEmpty(tel)){
						toast("此店铺没有电话");
					}else{
						// ACTION_DIAL only fills in the dialer and does not place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
								+ tel));
						startActivity(intent);
					}
					break;
				case 1:
					String tel2=pet.getTel();
					if(StrUtils.isEmpty(tel2)){
						toast("此店铺没有手机号");
					}else{
						Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+tel2));
						openAct(intent);
					}
					break;
				case 2:
					final MeManager meManager=MeManager.getInstance(getContext());
					boolean hasMe=meManager.hasMe();
					if(!hasMe){
						// When no one is signed in, the login screen opens instead, under request
						// code 10.
						openActForResult(ActLogin.class, 10);
					}else{
						Me me=meManager.getMe();
						// Messaging is refused when the poster is the signed-in user.
						if(me.getId()==pet.getUid()){
							toast("不能给自己发站内信~~");
						}else{
							Intent intent=new Intent(getContext(),ActMessage.class);
							// The poster becomes the from side and the current user the to side.
							// The dialogue id is derived from both user ids by DialogUtils.
							Dialogue dialogue=new Dialogue();
							dialogue.setFromAvatar(pet.getUserAvatar());
							dialogue.setFromName(pet.getUserName());
							
							dialogue.setToAvatar(me.getAvatar());
							dialogue.setToName(me.getName());
							
							dialogue.setUid(pet.getUid());
							dialogue.setId(DialogUtils.getDialogIdByU2U(pet.getUid(), me.getId()));
							
							intent.putExtra("dialog", dialogue);
							openAct(intent);
						}
					}
					break;
				}
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
	//微信分享 朋友
	public void clickWeixin(View v){
		// Passes scene 0, and clickWeixinZone passes 1; ShareUtils receives the same url, title,
		// description and image for both.
		shareWeixin(0);
	}
	//微信朋友圈
	public void clickWeixinZone(View v){
		shareWeixin(1);
	}	
	/*
	 * 微信分享
	 */
	private void shareWeixin(int scene){
		ShareUtils.shareWeixin(getContext(), getShareUrl(), getShareTitle(), getShareDesc(), getShareImageUrl(),scene);
	}
	//QQ空间分享
	public void clickQQZone(View v){
		ShareUtils.shareQQZone(getActivity(), getShareTitle(), getShareDesc(), getShareUrl(), getShareImageUrl());
	}
	
	private String getShareTitle(){
		return "宠友寻宠-"+pet.getTitle();
	}
	
	private String getShareDesc(){
		return "我的爱宠丢失了。大家帮帮我:"+pet.getContent();
	}
	
	private String getShareUrl(){
		return pet.getHref();
	}
	
	private String getShareImageUrl(){
		return pet.getPetAvatar();
	}
	
	public void clickWeibo(View v){
		// With SSO the share goes straight through ShareUtils; otherwise a Weibo token is needed
		// first.
		if(isSso()){
			ShareUtils.shareWeibo(getActivity(), getWeiboShareContent(),getShareImageUrl());
		}else{
			MeManager manager=MeManager.getInstance(getContext());
			boolean hasMe=manager.hasMe();
			
			// Read before the check, but only used when a user is signed in.
			Me me=manager.getMe();
			WeiboInfo weiboInfo=null;
			if(hasMe){
				weiboInfo=me.getWeibo();
			}else{
				CacheOpenInfo cache=new CacheOpenInfo(getContext());
				weiboInfo=cache.getWeiboInfo();
			}
			
			// With no stored Weibo info, ActWeibo opens and the share continues in
			// onActivityResult.
			if(weiboInfo==null){
				openActForResult(ActWeibo.class, REQUEST_CODE_WEIBO);
			}else{
				openActShare(weiboInfo);
			}
			
		}
	}
	//跳转到分享
	private void openActShare(WeiboInfo weiboInfo){
		Intent intent=new Intent(getContext(),ActShare.class);
		intent.putExtra("shareType", ActShare.SHARE_WEIBO);
		intent.putExtra("shareContent", getWeiboShareContent());
		intent.putExtra("weibo_token", weiboInfo.getToken());
		// This needs a non-empty picture list.
		intent.putExtra("imageUrl", pet.getPicData().get(0).getSrc());
		openAct(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == resultOk()){
			switch(requestCode){
			case REQUEST_CODE_WEIBO:
				Bundle bundle=data.getExtras();
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
				// An invalid session ends here without sharing.
				if(token.isSessionValid()){
					WeiboInfo weiboInfo=new WeiboInfo();
					weiboInfo.initByAccessToken(token);
					openActShare(weiboInfo);
				}
				break;
			}
		}
	}
	
	/**
	 * 获取分享内容
	 * @return
	 */
	private String getWeiboShareContent(){
		// The tail with the detail link and site address is kept whole; only the content is cut to
		// fit within 140.
		String end=" 详情页面:"+getShareUrl()+" 宠友网站:http://www.petapp.example";
		String content="@宠友宠物 #宠友寻宠#我的爱宠丢失了。大家帮帮我:"+pet.getContent();
		//控件最大字数
		float limit=140f;
		// Example: if the tail counts 40, the content may count 100. A longer content keeps its
		// first 97 characters plus three dots.
		limit-=getTextCount(end);
		//正文最大
		float max=limit;
		if(getTextCount(content)>max){
			content=content.substring(0, (int)(max-3))+"...";
		}
		
		return content+end;
	}
	
	private final static int REQUEST_CODE_WEIBO=13;
	
	
	/**
	 * 中文按1个计，其余字符按0.5个计
	 * @param text
	 * @return
	 */
	public static float getTextCount(String text){
		//字节长度与字符数之差
		int extraBytes=text.getBytes().length - text.length();
		//中文
		int zhCount=extraBytes/2;
		// Under Android's default UTF-8 encoding, a Chinese character takes 3 bytes, so each two
		// extra bytes count as one Chinese character. Example: one Chinese character plus two
		// letters gives 5 bytes minus length 3, which is 2. So zhCount is 1 and the result is 1 +
		// 2/2 = 2.
		return zhCount+(text.length()-zhCount)/2f;
	}
	
	
	/*
	 * 响应物理按钮  */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handed to clickReturn; other keys get the default handling.
		boolean result=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			clickReturn(null);
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void clickReturn(View view){
		Intent intent=new Intent();
		// Closes with an OK result carrying the pet's index and its current like count.
		intent.putExtra("pet_index", petIndex);
		intent.putExtra("like_num", pet.getLikeNum());
		closeActForResultOk(intent);
	}
	
	public void clickMap(View v){
		// A Shop holding only the pet's coordinates lets the shop map screen show where the pet
		// was lost.
		Shop shop=new Shop();
		shop.setLat(pet.getLat());
		shop.setLon(pet.getLon());
		Intent intent=new Intent(getContext(),ActShopMap.class);
		intent.putExtra("shop", shop);
		openAct(intent);
	}
	
}
