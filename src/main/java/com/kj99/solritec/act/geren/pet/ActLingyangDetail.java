/*
 * Shows the detail page of one pet, read from the "lingyang_pet" intent extra, and offers contact,
 * like, favourite, map and sharing actions. The like action changes the pet's likeNum in place.
 * clickReturn, which the Back key also reaches, sends that count and the incoming pet_index back
 * to the caller. Weibo sharing either posts directly or gets a token first: it opens ActWeibo with
 * request code 13 and resumes in onActivityResult.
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
import com.kj99.solritec.api.PetAPI;
import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.LingyangAlbum;
import com.kj99.solritec.bean.LingyangPet;
import com.kj99.solritec.bean.Shop;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.bean.passport.WeiboInfo;
import com.kj99.solritec.cache.CacheOpenInfo;
import com.kj99.solritec.cache.CachePet;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.ui.BaseAct;
import com.velbetix.demo.image.ImagePagerActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActLingyangDetail extends BaseAct {
	
	private LingyangPet pet;
	@InjectView(R.id.picIv)
	private ImageView picIv;
	@InjectView(R.id.pointLl)
	private LinearLayout pointLl;
	@InjectView(R.id.picLl)
	private LinearLayout picLl;
	private ArrayList<LingyangAlbum> albums;
	@InjectView(R.id.petTypeIv)
	private ImageView petTypeIv;
	@InjectView(R.id.titleTv)
	private TextView titleTv;
	@InjectView(R.id.gendarIv)
	private ImageView gendarIv;
	@InjectView(R.id.contentLl)
	private LinearLayout contentLl;
	@InjectView(R.id.contentTv)
	private TextView contentTv;
	@InjectView(R.id.locationTv)
	private TextView locationTv;
	@InjectView(R.id.timeTv)
	private TextView timeTv;
	/**
	 * Read from the intent with a default of -1 and returned unchanged so that the caller can find
	 * the row to update.
	 */
	private int petIndex;
	private CachePet cachePet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_lingyang_detail);
		Intent intent = getIntent();
		pet = (LingyangPet) intent.getSerializableExtra("lingyang_pet");
		petIndex = intent.getIntExtra("pet_index", -1);
		// initPic reads index 0, so the pet must have at least one picture.
		albums = pet.getPicData();
		
		setText(titleTv, pet.getTitle());
		// Any petType containing "dog" gets the dog icon; every other value gets the cat icon.
		setImageViewBg(petTypeIv, pet.getPetType().contains("dog") ? R.drawable.icon_pet_dog : R.drawable.icon_pet_cat);
		// Only the gender value "1" gets the boy icon; every other value gets the girl icon.
		setImageViewBg(gendarIv, pet.getPetGender().equals("1") ? R.drawable.icon_pet_boy : R.drawable.icon_pet_girl);
		String content = pet.getContent();
		setText(contentTv, content);
		// Hides the whole content block when the text is blank.
		viewVisible(contentLl, StrUtils.isNotBlank(content));
		setText(locationTv, pet.getAddr() + pet.getLocation());
		
		setText(timeTv, "发布时间:"+ DateUtils.getFormatStr("yyyy-MM-dd HH:mm:ss", pet.getAddTime() * 1000L));
		initPic();
	}
	
	public void clickPic(View v) {
		String[] urls = new String[albums.size()];
		for (int i = 0; i < urls.length; i++) {
			// Removes every occurrence of that fragment from each URL; for example, "a/420_7b.jpg"
			// becomes "a/b.jpg".
			urls[i] = albums.get(i).getSrc().replace("420_7", "");
		}
		Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		openAct(intent);
	}

	private void initPic() {
		String src = albums.get(0).getSrc();
		setImageViewBg(picIv, src, R.drawable.default_avatar_pet);
	}
	
	public void clickMore(View v) {
		String[] items = new String[] {"电话联系", "短信联系", "发站内信", "赞", "收藏"};
		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The case numbers follow the order of the items array.
				switch (which) {
				case 0: // 电话联系
					String tel = pet.getTel();
					if (StrUtils.isEmpty(tel)) {
						toast("此店铺没有电话");
						break;
					}
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
					startActivity(intent);
					break;
				case 1:  // 短信联系
					tel = pet.getTel();
					if (StrUtils.isEmpty(tel)) {
						toast("此店铺没有手机号");
						break;
					}
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+tel));
					openAct(intent);
					break;
				case 2:
					MeManager meManager = MeManager.getInstance(getContext());
					boolean hasMe = meManager.hasMe();
					// Users who are not logged in go to login with request code 10; this class
					// does not handle that result.
					if (!hasMe) {
						openActForResult(ActLogin.class, 10);
						break;
					}
					Me me = meManager.getMe();
					if (me.getId() == pet.getUid()) {
						toast("不能给自己发站内信~~");
						break;
					}
					intent = new Intent(getContext(), ActMessage.class);
					// The pet owner is the "from" side and the current user the "to" side, and the
					// id is derived from both user ids.
					Dialogue dialogue = new Dialogue();
					dialogue.setFromAvatar(pet.getUserAvatar());
					dialogue.setFromName(pet.getUserName());
					dialogue.setToAvatar(me.getAvatar());
					dialogue.setToName(me.getName());
					dialogue.setUid(pet.getUid());
					dialogue.setId(DialogUtils.getDialogIdByU2U(pet.getUid(), me.getId()));
					intent.putExtra("dialog", dialogue);
					openAct(intent);
					break;
				case 3:  // 赞
					CachePet cachePet = getCachePet();
					long id = pet.getId();
					// The check uses only the local cache, so a repeat like is blocked on this
					// device only.
					boolean isZan = cachePet.getLingyangZan(id);
					if (isZan) {
						toast("已经赞过了");
						break;
					}
					toast("赞+1");
					new PetAPI(getContext()).likeLingyangPet(id, getHttpCallBack());
					cachePet.cacheLingyangZanTime(id);
					// The count goes up at once, without waiting for the request; clickReturn
					// passes this number back to the caller.
					pet.setLikeNum(pet.getLikeNum()+1);
					break;
				case 4:  // 收藏
					if (MeManager.getInstance(getContext()).hasMe()) {
						new UserAPI(getContext()).collection(pet.getId(), "lingyang", getHttpCallBack());
					} else 
						openActForResult(ActLogin.class, 10);
					break;
				default:
					break;
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@HttpMethod(57)
	protected void tsAddFav(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				toast("收藏成功");
				return;
			}
		} catch (Exception e) {
			exception(task, e);
		}
		toast("收藏失败");
	}
	
	/**
	 * Creates the cache on first use and reuses it afterwards.
	 */
	private CachePet getCachePet() {
		if (cachePet == null)
			cachePet = new CachePet(getContext());
		return cachePet;
	}
	
	public void clickWeixin(View v) {
		shareWeixin(0);
	}
	
	public void clickWeixinZone(View v) {
		shareWeixin(1);
	}
	
	/**
	 * clickWeixin passes type 0 and clickWeixinZone passes type 1; the value goes to ShareUtils
	 * unchanged.
	 */
	private void shareWeixin(int type) {
		ShareUtils.shareWeixin(getContext(), getShareUrl(), getShareTitle(), getShareDesc(), getShareImageUrl(), type);
	}
	
	public void clickQQZone(View v) {
		ShareUtils.shareQQZone(getActivity(), getShareTitle(), getShareDesc(), getShareUrl(), getShareImageUrl());
	}
	
	private String getShareTitle() {
		return "汪喵领养-"+pet.getTitle();
	}
	
	private String getShareDesc() {
		return "带Ta回家吧:"+ pet.getContent();
	}
	
	private String getShareUrl() {
		return pet.getHref();
	}
	
	private String getShareImageUrl() {
		return pet.getPetAvatar();
	}
	
	public void clickWeibo(View v) {
		if (isSso()) {
			ShareUtils.shareWeibo(getActivity(), getWeiboShareContent(), getShareImageUrl());
		} else {
			MeManager meManager = MeManager.getInstance(getContext());
			boolean hasMe = meManager.hasMe();
			Me me = meManager.getMe();
			// A logged-in user's own Weibo info is used; without a login the cached open info is
			// used.
			WeiboInfo weibo = hasMe ? me.getWeibo() : new CacheOpenInfo(getContext()).getWeiboInfo();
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
		// Uses the first picture, so this also needs a non-empty picture list.
		intent.putExtra("imageUrl", pet.getPicData().get(0).getSrc());
		openAct(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful ActWeibo result; other request codes are ignored here.
		if (resultCode == resultOk() && requestCode == 13) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(data.getExtras());
			// An invalid token shares nothing and shows no message.
			if (accessToken.isSessionValid()) {
				WeiboInfo weiboInfo = new WeiboInfo();
				weiboInfo.initByAccessToken(accessToken);
				openActShare(weiboInfo);
			}
		}
	}

	private String getWeiboShareContent() {
		// The post suffix is always kept whole; only the content part is shortened.
		String post = " 详情页面:"+getShareUrl() + " 汪喵网站:http://www.wangmiao.example";
		String content = "@汪喵之家 #汪喵领养#快来帮帮Ta，给Ta一个温暖的家:"+pet.getContent();
		// Weibo limits posts to 140 weighted characters
		float limit = 140 - getTextCount(post);
		// For example, if the suffix counts 30, the limit is 110, and content counting 120 is cut
		// to its first 107 characters plus "...".
		if (getTextCount(content) > limit) {
			content = content.substring(0, (int) (limit - 3)) + "...";
		}
		
		return content + post;
	}
	
	/** Counts multi-byte characters as one and single-byte characters as half. */
	public static float getTextCount(String text) {
        int length=text.length();
        // getBytes uses the platform default charset, so the byte count depends on it.
        byte[] bytes=text.getBytes();
        int byteLength=bytes.length;
        // Extra bytes per character are assumed to be 2. For example, "ab中" in UTF-8 is 3 chars
        // and 5 bytes, giving zhCount 1 and a count of 1 + 2/2 = 2.0.
        int zhCount=(byteLength-length)/2;
        return zhCount+(length-zhCount)/2f;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Back goes through clickReturn so that the caller gets the result extras instead of a
		// plain close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickReturn(null);
			back = true;
		} else 
			back = super.onKeyDown(keyCode, event);
		return back;
	}
	
	public void clickMap(View v) {
		// Wraps the pet's coordinates in a Shop, because the map screen reads a "shop" extra.
		Shop shop = new Shop();
		shop.setLat(pet.getLat());
		shop.setLon(pet.getLon());
		Intent intent = new Intent(getContext(), ActShopMap.class);
		intent.putExtra("shop", shop);
		openAct(intent);
	}
	
	public void clickReturn(View v) {
		Intent intent = new Intent();
		intent.putExtra("pet_index", petIndex);
		intent.putExtra("like_num", pet.getLikeNum());
		// Always closes with an OK result that carries the index and the current like count.
		closeActForResultOk(intent);
	}

}
