/*
 * Shows one boarding shop's details, taken from the serialized "shop" intent extra: a swipeable
 * photo pager with dot indicators, the name with an optional badge, a price table, star rating,
 * hours, address, a collapsible description and the latest comment. onCreateAct builds the pager
 * before filling the fields, because initShop notifies its adapter. Favourite state is held in
 * isFav, set by the HTTP reply handlers picked by @HttpMethod ids and drawn by setCollectionIb.
 * Actions that need a user open ActLogin with a request code, and onActivityResult resumes the
 * action when it returns OK. Share text, links and images are all built from the shop.
 */
package com.kj99.solritec.act.jiyang;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.core.utils.DialogUtils;
import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.ShareUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.act.msg.ActMessage;
import com.kj99.solritec.act.order.ActOrderSitter;
import com.kj99.solritec.act.passport.ActLogin;
import com.kj99.solritec.act.passport.ActWeibo;
import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.Comment;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.Shop;
import com.kj99.solritec.bean.ShopPrice;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.bean.passport.WeiboInfo;
import com.kj99.solritec.cache.CacheOpenInfo;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.ui.BaseAct;
import com.velbetix.demo.image.ImagePagerActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActShopDetailNew extends BaseAct {
	private ViewPager viewPager;
	@InjectView(R.id.picLl) private LinearLayout picLl;
	@InjectView(R.id.pointLl) private LinearLayout pointLl;
	@InjectView(R.id.collectionIb) private ImageView collectionIb;
	@InjectView(R.id.commentAvatarIv) private ImageView commentAvatarIv;
	@InjectView(R.id.commentNameTv) private TextView commentNameTv;
	@InjectView(R.id.commentCotentTv) private TextView commentCotentTv;
	@InjectView(R.id.nullTv) private TextView nullTv;
	@InjectView(R.id.commentLl) private LinearLayout commentLl;
	@InjectView(R.id.shopNameTv) private TextView shopNameTv;
	@InjectView(R.id.priceTv) private TextView priceTv;
	@InjectView(R.id.starLl) private LinearLayout starLl;
	@InjectView(R.id.shopHoursTv) private TextView shopHoursTv;
	@InjectView(R.id.shopAddrTv) private TextView shopAddrTv;
	@InjectView(R.id.aboutShopTv) private TextView aboutShopTv;
	@InjectView(R.id.infoIv) private ImageView infoIv;
	@InjectView(R.id.textSmallDogTv) private TextView textSmallDogTv;
	@InjectView(R.id.textMidDogTv) private TextView textMidDogTv;
	@InjectView(R.id.textLargeDogTv) private TextView textLargeDogTv;
	@InjectView(R.id.textVipDogTv) private TextView textVipDogTv;
	@InjectView(R.id.textCatTv) private TextView textCatTv;

	@InjectView(R.id.priceDaySmallDogTv) private TextView priceDaySmallDogTv;
	@InjectView(R.id.priceDayMidDogTv) private TextView priceDayMidDogTv;
	@InjectView(R.id.priceDayLargeDogTv) private TextView priceDayLargeDogTv;
	@InjectView(R.id.priceDayVipDogTv) private TextView priceDayVipDogTv;
	@InjectView(R.id.priceDayCatTv) private TextView priceDayCatTv;

	@InjectView(R.id.priceMonthSmallDogTv) private TextView priceMonthSmallDogTv;
	@InjectView(R.id.priceMonthMidDogTv) private TextView priceMonthMidDogTv;
	@InjectView(R.id.priceMonthLargeDogTv) private TextView priceMonthLargeDogTv;
	@InjectView(R.id.priceMonthVipDogTv) private TextView priceMonthVipDogTv;
	@InjectView(R.id.priceMonthCatTv) private TextView priceMonthCatTv;
	/**
	 * Three parallel arrays with five slots each, in the order set in onCreateAct; index i matches
	 * index i of the day and month price arrays read in initShopPrice.
	 */
	private TextView[] textTvs;
	private TextView[] priceDayTvs;
	private TextView[] priceMonthTvs;

	private ImageAdapter adapter;
	/**
	 * Page count reported by ImageAdapter; it stays 0, an empty pager, until initShop reads the
	 * album size.
	 */
	private int picCount = 0;
	private Shop shop;
	/**
	 * Mirrors the server's favourite flag and starts false; only the HTTP reply handlers change
	 * it.
	 */
	private boolean isFav;
	/**
	 * isOpen is true while the full description is shown; isBeyond is true when the description is
	 * longer than maxInfoCount, so the expand toggle has an effect.
	 */
	private boolean isOpen = false;
	private boolean isBeyond = false;
	/**
	 * Filled by getMeManager, which onCreateAct always calls, so clickCollection can read the
	 * field directly afterwards.
	 */
	private MeManager meManager;
	/**
	 * Character limit for the collapsed description; for example, a 100-character text shows its
	 * first 60 characters plus "...".
	 */
	private final int maxInfoCount = 60;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_shop_detail);
		textTvs = new TextView[] { textSmallDogTv, textMidDogTv, textLargeDogTv, textVipDogTv, textCatTv };
		priceDayTvs = new TextView[] { priceDaySmallDogTv, priceDayMidDogTv, priceDayLargeDogTv, priceDayVipDogTv, priceDayCatTv };
		priceMonthTvs = new TextView[] { priceMonthSmallDogTv, priceMonthMidDogTv, priceMonthLargeDogTv, priceMonthVipDogTv, priceMonthCatTv };
		// The extra must be present, because the next lines dereference shop without a null check.
		shop = (Shop) getIntent().getSerializableExtra("shop");
		// The pager and adapter must exist before initShop calls adapter.notifyDataSetChanged.
		initPicture();
		// A blank shop name counts as a failed load: the screen shows a toast and closes without
		// filling any field.
		if (StrUtils.isNotBlank(shop.getShopName())) {
			initShop();
		} else {
			toast("店铺信息获取失败");
			closeAct();
		}
		// Only a logged-in user's favourite flag is fetched; otherwise the icon stays as the
		// layout draws it.
		if (getMeManager().hasMe()) {// 检查我与此宠物店的关系
			getMyFav();
		}
	}

	/**
	 * Sends add or remove according to the current isFav, but isFav changes only when the reply
	 * handler sees success. Without a user it opens login with code 10, and onActivityResult
	 * re-queries the favourite flag for that code.
	 */
	public void clickCollection(View view) {
		if (meManager.hasMe()) {
			if (isFav) {
				new UserAPI(getContext()).unCollection(shop.getShopId(), "shop", getHttpCallBack());
			} else {
				new UserAPI(getContext()).collection(shop.getShopId(), "shop", getHttpCallBack());
			}
		} else {
			openActForResult(ActLogin.class, 10);
		}
	}

	/**
	 * On success it clears isFav and redraws the icon; on any failure the state is left as it was.
	 */
	@HttpMethod(58)
	protected void tsRemoveFav(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				isFav = false;
				toast("取消收藏成功");
				setCollectionIb();
			} else {
				toast("取消收藏失败");
			}
		} catch (Exception e) {
			toast("取消收藏失败");
			exception(task, e);
		}
	}

	@HttpMethod(57)
	protected void tsAddFav(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				isFav = true;
				toast("收藏成功");
				setCollectionIb();
			} else {
				// Shows the server's own message rather than a fixed failure text.
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			toast("收藏失败");
			exception(task, e);
		}
	}

	@HttpMethod(29)
	protected void tsFavOperate(HttpTask task) {
		String json = task.getJson();
		// The request must carry "unfav" as an Integer, where 1 means removal. isFav is assigned
		// from it before the reply is parsed, so it follows the requested action even when the
		// call fails. The icon is redrawn only on success.
		int unfav = (Integer) task.getParam().getValue("unfav");
		isFav = unfav == 1 ? false : true;
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				toast(isFav ? "收藏成功" : "取消收藏成功");
				setCollectionIb();
			} else {
				toast(isFav ? "收藏失败" : "取消收藏失败");
			}
		} catch (Exception e) {
			toast(isFav ? "收藏失败" : "取消收藏失败");
			exception(task, e);
		}
	}

	@HttpMethod(28)
	protected void tsISMYFav(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			// Any non-success reply, including "not a favourite", leaves isFav false.
			isFav = backResult(jo) ? true : false;
			setCollectionIb();
		} catch (Exception e) {
			exception(task, e);
		}
	}

	private void setCollectionIb() {
		setImageViewBg(collectionIb, isFav ? R.drawable.icon_collection_press : R.drawable.icon_collection_unpress);
	}

	/**
	 * All steps share one try block, so an exception in one step skips every later field and goes
	 * to exception(e).
	 */
	private void initShop() {
		try {
			ArrayList<String> shopAlbum = shop.getShopAlbum();
			// A null album gives zero pages and no dots.
			picCount = shopAlbum == null ? 0 : shopAlbum.size();
			adapter.notifyDataSetChanged();
			pointLl.removeAllViews();
			// Adds one dot per picture. The first dot is full and the rest empty; dot_iv_null is
			// visible on every dot except the first.
			for (int i = 0; i < picCount; i++) {
				View dot = inflate(R.layout.a_dot);
				ImageView dotIv = findImageViewById(R.id.dot_iv_dot, dot);
				dotIv.setBackgroundResource(i == 0 ? R.drawable.dot_full : R.drawable.dot_empty);
				ImageView nullIv = findImageViewById(R.id.dot_iv_null, dot);
				viewVisible(nullIv, i != 0);
				pointLl.addView(dot);
			}
			String shopName = shop.getShopName();
			// A non-zero hezuo appends an img tag whose src is the badge's resource id written as
			// decimal text, which the ImageGetter below parses back.
			if (shop.getHezuo() != 0) {
				shopName += " <img src='" + R.drawable.icon_jiyang_list_vip + "'/>";
			}
			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// The source is always a resource id here, because only the tag above produces
					// img sources.
					int id = Integer.parseInt(source);
					Drawable drawable = getResources().getDrawable(id);
					// Draws at half the intrinsic size; for example, a 40x20 drawable is laid out
					// at 20x10.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
					return drawable;
				}
			};

			shopNameTv.setText(Html.fromHtml(shopName, imageGetter, null));

			String range = shop.getShopPrice().getRange();
			setText(priceTv, range);
			initShopPrice();
			initStar();
			String shopHours = shop.getShopHours();
			setText(shopHoursTv, "营业时间：" + shopHours);
			String shopAddr = shop.getShopAddr();
			setText(shopAddrTv, shopAddr);
			String shopDesc = shop.getShopDesc();
			// Example: for a 100-character description the view gets characters 0–59 plus "...",
			// the arrow icon is shown and isBeyond is set. A text of 60 characters or fewer is
			// shown whole with no arrow.
			if (shopDesc.length() > maxInfoCount) {
				shopDesc = shopDesc.substring(0, maxInfoCount) + "...";
				viewShow(infoIv);
				isBeyond = true;
			} else {
				isBeyond = false;
				viewGone(infoIv);
			}
			setText(aboutShopTv, shopDesc);
			Comment comment = shop.getComment();
			// A missing comment, or one with an empty name, shows the placeholder text instead of
			// the comment row.
			if (comment == null || StrUtils.isEmpty(comment.getName())) {
				viewGone(commentLl);
				viewShow(nullTv);
			} else {
				viewGone(nullTv);
				viewShow(commentLl);
				setImageViewBg(commentAvatarIv, comment.getAvatar(), R.drawable.default_avatar_pet);
				setText(commentNameTv, comment.getName());
				setText(commentCotentTv, comment.getContent());
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	public void clickComment(View view) {
		Intent intent = new Intent(getContext(), ActComments.class);
		intent.putExtra("shop", shop);
		openAct(intent);
	}

	/**
	 * Acts only on a truncated description. If the full text is open, it goes back to the
	 * 60-character form with a down arrow; otherwise it shows the full text from shop with an up
	 * arrow. The flag flips after the choice is made.
	 */
	@ClickMethod(R.id.aboutShopLl)
	protected void clickShopAbout(View view) {
		if (isBeyond) {
			String shopDesc = shop.getShopDesc();
			if (isOpen) {
				shopDesc = shopDesc.substring(0, maxInfoCount) + "...";
				setImageViewBg(infoIv, R.drawable.arrow_down);
			} else {
				setImageViewBg(infoIv, R.drawable.arrow_up);
			}
			isOpen = isOpen ? false : true;
			setText(aboutShopTv, shopDesc);
		}
	}

	/**
	 * Fills one star per child of starLl and subtracts 1 from the score after each star. Example
	 * with 5 stars and score 3.6: 3.6, 2.6 and 1.6 give full stars, 0.6 gives a half star, and
	 * -0.4 gives an empty star.
	 */
	private void initStar() {
		double score = shop.getShopScore();
		int childCount = starLl.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView starIv = (ImageView) starLl.getChildAt(i);
			if (score >= 1) {
				starIv.setBackgroundResource(R.drawable.icon_star_full);
			} else if (score >= 0.5) {
				starIv.setBackgroundResource(R.drawable.icon_star_half);
			} else {
				starIv.setBackgroundResource(R.drawable.icon_star_empty);
			}
			score--;
		}
	}

	private void initShopPrice() {
		ShopPrice shopPrice = shop.getShopPrice();
		String[] priceDay = shopPrice.getPriceDays();
		String[] priceMonth = shopPrice.getPriceMonths();
		// Always reads five slots, so both price arrays need at least five entries. A blank day
		// price hides the label, day cell and month cell for that slot; the month text is shown
		// only when the day price is present.
		for (int i = 0; i < 5; i++) {
			String price = priceDay[i];
			TextView textTv = textTvs[i];
			TextView priceDayTv = priceDayTvs[i];
			TextView priceMonthTv = priceMonthTvs[i];
			boolean notBlank = StrUtils.isNotBlank(price);
			viewVisible(textTv, notBlank);
			viewVisible(priceDayTv, notBlank);
			viewVisible(priceMonthTv, notBlank);
			if (notBlank) {
				setText(priceDayTv, priceDay[i]);
				setText(priceMonthTv, priceMonth[i]);
			}
		}
	}

	private void initPicture() {
		// The pager is made in code and added to picLl with a 640x425 size passed through
		// adjustSize.
		viewPager = new ViewPager(this);
		LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(adjustSize(640), adjustSize(425));
		picLl.addView(viewPager, ivLp);
		adapter = new ImageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the page currently at the left edge, so the highlighted
				// dot follows the drag.
				int childCount = pointLl.getChildCount();
				for (int i = 0; i < childCount; i++) {
					// Each dot layout's dot_iv_dot is the image that gets toggled; the dot at
					// index position is drawn full.
					ImageView iv = findImageViewById(R.id.dot_iv_dot, pointLl.getChildAt(i));
					iv.setBackgroundResource(i == position ? R.drawable.dot_full : R.drawable.dot_empty);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Serves one ImageView per album URL, and its page count comes from picCount, so picCount must
	 * match the album size.
	 */
	public class ImageAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return picCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(getApplicationContext());
			String url = shop.getShopAlbum().get(position);
			setImageViewBg(view, url, R.drawable.default_avatar_pet);
			view.setOnClickListener(picOnClickListener);
			// The tag is the page index; destroyItem finds the view by it, and the click listener
			// reads it back.
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view found by its position tag, not the object argument.
			container.removeView(container.findViewWithTag(position));
		}
	}

	/**
	 * Opens a full-screen gallery at the tapped index. Each URL has "_624x420_1" replaced by
	 * "_640x", so "a_624x420_1.jpg" becomes "a_640x.jpg"; URLs without that text are passed
	 * unchanged.
	 */
	private View.OnClickListener picOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			ArrayList<String> shopAlbum = shop.getShopAlbum();
			int size = shopAlbum.size();
			String[] urls = new String[size];
			for (int i = 0; i < size; i++) {
				urls[i] = shopAlbum.get(i).replace("_624x420_1", "_640x");
			}
			Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("position", position);
			openAct(intent);
		}
	};

	/**
	 * Without a user it opens login with code 26. When that returns OK, onActivityResult opens the
	 * order screen itself.
	 */
	public void clickOrder(View view) {
		boolean hasMe = MeManager.getInstance(getContext()).hasMe();
		if (hasMe) {
			Intent intent = new Intent(getApplicationContext(), ActOrderSitter.class);
			intent.putExtra("shop", shop);
			openAct(intent);
		} else {
			openActForResult(ActLogin.class, 26);
		}
	}

	public void clickMap(View view) {
		Intent intent = new Intent(getContext(), ActShopMap.class);
		intent.putExtra("shop", shop);
		openAct(intent);
	}

	public void clickBack(View view) {
		closeAct();
	}

	/**
	 * Builds the conversation with the shop owner's uid as recipient and the current user as
	 * sender. The dialogue id comes from DialogUtils using the shop id and the user id.
	 */
	@ClickMethod(R.id.msgIb)
	protected void clickMsg(View view) {
		boolean hasMe = getMeManager().hasMe();
		if (!hasMe) {
			openActForResult(ActLogin.class, 10);
		} else {
			Intent intent = new Intent(getContext(), ActMessage.class);
			Dialogue dialogue = new Dialogue();
			Me me = meManager.getMe();
			dialogue.setTo(shop.getUid());
			dialogue.setFrom(me.getId());
			dialogue.setToAvatar(shop.getShopLogo());
			dialogue.setFromAvatar(me.getAvatar());
			dialogue.setToName(shop.getShopName());
			dialogue.setFromName(me.getName());
			dialogue.setShopId(shop.getShopId());
			dialogue.setUid(shop.getUid());
			dialogue.setId(DialogUtils.getDialogIdByS2U(shop.getShopId(), me.getId()));
			intent.putExtra("dialog", dialogue);
			openAct(intent);
		}
	}

	@ClickMethod(R.id.phoneIb)
	protected void clickPhone(View view) {
		boolean hasMe = getMeManager().hasMe();
		if (!hasMe) {
			openActForResult(ActLogin.class, 10);
		} else {
			// Uses the shop's landline first, then its mobile. When both are empty it shows a
			// toast; otherwise ACTION_DIAL opens the dialer with the number filled in.
			String tel = shop.getShopTel();
			if (StrUtils.isEmpty(tel)) {
				tel = shop.getShopMobile();
			}
			if (StrUtils.isEmpty(tel)) {
				toast("此店铺没有电话");
			} else {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				startActivity(intent);
			}
		}

	}

	@ClickMethod(R.id.weixinIb)
	protected void clickWeixin(View view) {
		shareWeixin(0);
	}

	@ClickMethod(R.id.weixinFriendIb)
	protected void clickweixinFriend(View view) {
		shareWeixin(1);
	}

	/**
	 * On the isSso path it shares straight through ShareUtils. Otherwise it uses the user's stored
	 * Weibo info, or cached open info when no one is logged in. With neither, it opens ActWeibo
	 * with code 13, whose result supplies a token.
	 */
	@ClickMethod(R.id.weiboIb)
	protected void clickWeibo(View view) {
		if (isSso()) {
			String shareContent = getWeiboShareContent();
			ShareUtils.shareWeibo(getActivity(), shareContent, getShareImageUrl());
		} else {
			MeManager meManager = MeManager.getInstance(getContext());
			boolean hasMe = meManager.hasMe();
			Me me = meManager.getMe();
			// me may be null when nobody is logged in, but it is only dereferenced when hasMe is
			// true.
			WeiboInfo weibo = hasMe ? me.getWeibo() : new CacheOpenInfo(getContext()).getWeiboInfo();
			if (weibo == null) {
				openActForResult(ActWeibo.class, 13);
			} else {
				openActShare(weibo);
			}
		}

	}

	@ClickMethod(R.id.qqZoneIb)
	protected void clickQqZone(View view) {
		ShareUtils.shareQQZone(getActivity(), getShareTitle(), getShareDesc(), getShareUrl(), getShareImageUrl());
	}

	/**
	 * Passes the share text and token to ActShare, with the first album image or the logo as the
	 * picture.
	 */
	private void openActShare(WeiboInfo weibo) {
		Intent intent = new Intent(getContext(), ActShare.class);
		intent.putExtra("shareType", ActShare.SHARE_WEIBO);
		intent.putExtra("shareContent", getWeiboShareContent());
		intent.putExtra("weibo_token", weibo.getToken());
		// The first album image, or the shop's logo when the album is missing or empty.
		ArrayList<String> shopAlbum = shop.getShopAlbum();
		intent.putExtra("imageUrl", shopAlbum == null || shopAlbum.isEmpty() ? getShareImageUrl() : shopAlbum.get(0));
		openAct(intent);
	}

	private String getWeiboShareContent() {
		// The post text includes the shop's name, its address and the link from getShareUrl.
		return "@乐宠宠物 我在#乐宠寄养#发现一家宠物店不错。快来店里逛逛吧。店名:" + shop.getShopName() + " 地址:" + shop.getShopAddr() + " 店铺链接:"
				+ getShareUrl() + " 乐宠网站:http://www.petcare.example";
	}

	private void shareWeixin(int type) {
		ShareUtils.shareWeixin(getContext(), getShareUrl(), getShareTitle(), getShareDesc(), getShareImageUrl(), type);
	}

	private String getShareUrl() {
		// The shop's public page link is built from its id, and every share channel uses it.
		return "http://www.petcare.example/jiyang/" + shop.getShopId() + ".html";
	}

	private String getShareTitle() {
		return "乐宠寄养-" + shop.getShopName();
	}

	private String getShareDesc() {
		return shop.getShopDesc();
	}

	private String getShareImageUrl() {
		return shop.getShopLogo();
	}

	/**
	 * Fetches the MeManager instance on first use and keeps it in the field.
	 */
	private MeManager getMeManager() {
		if (meManager == null) {
			meManager = MeManager.getInstance(getContext());
		}
		return meManager;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != resultOk()) {
			return;
		}
		switch (requestCode) {
		case 13:// 微博网页版分享
			// For code 13, data must be non-null; a share opens only if the parsed token's session
			// is valid.
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(data.getExtras());
			if (accessToken.isSessionValid()) {
				WeiboInfo weiboInfo = new WeiboInfo();
				weiboInfo.initByAccessToken(accessToken);
				openActShare(weiboInfo);
			}
			break;
		// After a successful login the favourite flag is re-queried, because the icon still shows
		// the logged-out state.
		case 10:
			getMyFav();
			break;
		case 26:
			// Login that started from clickOrder refreshes the favourite flag, then continues to
			// the order screen if a user now exists.
			getMyFav();
			boolean hasMe = MeManager.getInstance(getContext()).hasMe();
			if (hasMe) {
				Intent intent = new Intent(getApplicationContext(), ActOrderSitter.class);
				intent.putExtra("shop", shop);
				openAct(intent);
			}
			break;
		}
	}

	private void getMyFav() {
		new UserAPI(getContext()).isMyFav(shop.getShopId(), "shop", getHttpCallBack());
	}
}
