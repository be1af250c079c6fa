/*
 * Shows one pet's profile and photo album in a pull-to-refresh list. The pet is read from the
 * local CachePet when the intent carries a positive id, and pages of photos then come from PetAPI
 * into tsPetDetail, which replaces or appends to the album list and refreshes the adapter. The
 * adapter draws the profile header at position 0, one row per album photo, and a load-more footer
 * last; the footer's callback requests the page after lastId. Likes on the pet or on a photo are
 * recorded in CachePet, raise the cached like count and set isChange, so leaving the screen
 * returns the pet index as a result. A long press on a photo offers to save it to the SD card.
 */
package com.kj99.solritec.act.geren.pet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solritec.core.utils.DialogUtils;
import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.core.utils.a.SDCardUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.act.msg.ActMessage;
import com.kj99.solritec.act.passport.ActLogin;
import com.kj99.solritec.api.PetAPI;
import com.kj99.solritec.bean.Album;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.solritec.bean.Pet;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.cache.CachePet;
import com.kj99.solritec.manager.MeManager;
import com.kj99.solritec.view.CircularImageNew;
import com.kj99.solritec.view.HeadListView;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.image.ImageUtils;
import com.kj99.core.jiekou.MoreView;
import com.kj99.core.jiekou.sub.BgMoreView;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAct;
import com.kj99.core.ui.BaseAdap;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velbetix.demo.image.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActNeighborhoodDetail extends BaseAct implements HeadListView.OnRefreshListener {
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	/**
	 * Read from the intent; a value of zero or below closes the screen in onCreate.
	 */
	private long petId;
	private Pet pet;
	private ArrayList<Album> albums;
	private AdapNeighborhoodDetail petAdap;
	private MoreView moreView;
	/**
	 * Read by the footer through getHasMore; set false when a page comes back empty or the server
	 * reports failure.
	 */
	private boolean hasMore = true;
	/**
	 * Paging cursor: the incId of the last loaded album, sent with each request; -1 asks for the
	 * first page.
	 */
	private long lastId;
	/**
	 * Reassigned every time the header row is built, so the like handlers can update the shown
	 * count without redrawing the list.
	 */
	public TextView likeNumTv;
	private CachePet cachePet;
	/**
	 * Set only after a local like; decides whether leaving sends an OK result carrying petIndex.
	 */
	private boolean isChange;
	private int petIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_neighborhood_detail);
		Intent intent = getIntent();
		// A missing extra gives -1, which fails the petId > 0 check and takes the error branch
		// that toasts and closes.
		petId = intent.getLongExtra("pet_id", -1);
		petIndex = intent.getIntExtra("pet_index", -1);
		if (petId > 0) {
			// onCreate reads only the cache and sends no request itself; on a cache miss, pet and
			// albums stay null and the first data comes from onRefresh or the footer's moreItem.
			pet = new CachePet(getContext()).getPet(petId);
			boolean hasPet = pet == null ? false : true;
			if (hasPet) {
				albums = pet.getAlbums();
				// Seeds the cursor with the last cached album's incId, so a load-more continues
				// after the cached photos; -1 when collectionNoItem reports no albums.
				lastId = collectionNoItem(albums) ? -1 : albums.get(albums
						.size() - 1).getIncId();
			}
			moreView = new BgMoreView() {

				@Override
				public boolean getHasMore() {
					return ActNeighborhoodDetail.this.hasMore;
				}

				@Override
				public void moreItem() {
					ActNeighborhoodDetail.this.getPics();
				}

				@Override
				public Context getContext() {
					return ActNeighborhoodDetail.this.getApplicationContext();
				}
			};
			petAdap = new AdapNeighborhoodDetail();
			hlv.setAdapter(petAdap);
			hlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					try {
						// Header and footer rows give null or throw here, and the try block then
						// ends without showing a dialog.
						final Album album = (Album) hlv.getItemAtPosition(position);
						if (album != null) {
							new AlertDialog.Builder(getActivity())
									.setTitle("操作")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setItems(
											new String[] { "保存照片到手机" },
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														final int which) {
													// The dialog lists a single item, so only index 0
													// has an action.
													switch (which) {

													case 0:
														savePic(album.getSrc());
														break;
													}
												}
											}).setNegativeButton("取消", null)
									.show();
						}
					} catch (Exception e) {
						exception(e);
					}
					// Returning true consumes the long press, so the item click listener does not
					// also fire.
					return true;
				}
			});
			hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// The list position minus two selects the album; any out-of-range index or
						// null list throws and is swallowed, so the tap does nothing. The URL
						// loses its "420_7" text and is opened in the pager as a one-element
						// array.
						String url = albums.get(position - 2)
								.getSrc().replace("420_7", "");
						Intent intent = new Intent(getApplicationContext(),
								ImagePagerActivity.class);
						intent.putExtra("image_urls", new String[] { url });
						openAct(intent);
					} catch (Exception e) {
					}
				}
			});
			hlv.setonRefreshListener(this);
		} else {
			toast("出现错误");
			closeAct();
		}
	}

	private void savePic(String src) {
		try {
			final String path = SDCardUtils.getSdCardAbsolutePath()
					+ "/solritec/solritec_image/";
			// The local name is the last URL segment without "_640x420_7", e.g.
			// ".../ab_640x420_7.jpg" becomes "ab.jpg". The download URL drops the same marker, so
			// the exists check matches earlier saves.
			final String imagePath = path
					+ src.substring(src.lastIndexOf("/") + 1).replace("_640x420_7",
							"");
			File file = new File(imagePath);
			// An existing file is reported as already saved and no download starts.
			if (file != null && file.exists()) {
				toast("保存成功。文件路径:" + imagePath);
			} else {
				log("下载");
				HttpUtils http = new HttpUtils();
				// The download runs asynchronously; the toast and media scan happen only in
				// onSuccess.
				http.download(src.replace("_640x420_7", ""), imagePath, true, true,
						new RequestCallBack<File>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								toast("保存成功。文件路径:" + imagePath);
								// Asks the media scanner to pick up the new file.
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
												.fromFile(file)));
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								exception(error);
								toast("保存失败了");
							}
						});
			}
		} catch (Exception e) {
			// A null src or any failure while building the path or starting the download lands
			// here with the failure toast.
			exception(e);
			toast("保存失败了");
		}
	}

	/**
	 * hasMore follows whether the page was non-empty. For example, a page of 3 albums whose last
	 * incId is 57 sets lastId to 57; an empty page leaves lastId unchanged and the footer stops
	 * asking.
	 */
	private void updateLastId(ArrayList<Album> albums) {
		hasMore = albums == null || albums.size() <= 0 ? false : true;
		if (hasMore)
			lastId = albums.get(albums.size() - 1).getIncId();
	}

	@Override
	public void onRefresh() {
		// Resetting to -1 makes tsPetDetail treat the reply as a first page and replace the album
		// list rather than append to it.
		lastId = -1;
		getPics();
	}

	/** 获取照片列表 */
	private void getPics() {
		// Requests the page after lastId through the shared HTTP callback; the list is updated
		// when the reply arrives.
		new PetAPI(getContext()).getPetDetail(petId, lastId, getHttpCallBack());
	}

	@HttpMethod(19)
	protected void tsPetDetail(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				JSONObject backData = backDataArray(jo).getJSONObject(0);
				Pet pet = JsonUtils.jsonObjectToBean(Pet.class, backData);
				if (albums == null || lastId < 0) {
					this.pet = pet;
					albums = pet.getAlbums();
					new CachePet(getContext()).cachePet(this.pet, petId);
				} else {
					try {
						// A page whose album list is null throws here; the error is logged and the
						// list keeps its previous contents.
						albums.addAll(pet.getAlbums());
					} catch (Exception e) {
						exception(e);
					}
				}
				updateLastId(pet.getAlbums());
			} else {
				// A failed result stops further paging through the footer.
				hasMore = false;
			}
		} catch (Exception e) {
			exception(task, e);
		}
		// 数据处理
		petAdap.notifyDataSetChanged();
		hlv.onRefreshComplete();
	}

	/**
	 * Created on first use and shared by the like handlers and the adapter.
	 */
	private CachePet getCachePet() {
		if (cachePet == null) {
			cachePet = new CachePet(getContext());
		}
		return cachePet;
	}

	@ClickMethod(R.id.likeNumLl)
	protected void clickLikeNumLl(View view) {
		CachePet cachePet = getCachePet();
		// Likes are limited once per pet by the local cache only; the count is raised and cached
		// before the server answers. Until the pet is loaded a tap does nothing.
		boolean isZan = cachePet.getPetZan(petId);
		if (isZan) {
			toast("已经赞过了");
		} else if (pet != null) {
			toast("赞+1");
			// A photo id of -1 marks a like on the pet itself; clickZan passes the photo's id
			// instead.
			new PetAPI(getContext()).diggPet(petId, -1, getHttpCallBack());
			cachePet.cachePetZanTime(petId);
			pet.setLikeNum(pet.getLikeNum() + 1);
			cachePet.cachePet(pet, petId);
			if (likeNumTv != null) {
				setText(likeNumTv, pet.getLikeNum());
			}
			changePetCache();
		}

	}

	private void changePetCache() {
		isChange = true;
	}

	@ClickMethod(R.id.zanLl)
	protected void clickZan(View view) {
		// The tag is the album id the adapter stored on this row's like layout.
		long picId = (Long) view.getTag();
		CachePet cachePet = getCachePet();
		boolean isZan = cachePet.getPicZan(picId);
		if (isZan) {
			toast("已经赞过了");
		} else {
			toast("赞+1");
			new PetAPI(getContext()).diggPet(petId, picId, getHttpCallBack());
			cachePet.cachePicZanTime(picId);
			// A photo like also raises the pet's total like count and rewrites the cached pet.
			pet.setLikeNum(pet.getLikeNum() + 1);
			cachePet.cachePet(pet, petId);
			// The icon changes at once; when the row is rebound, the adapter derives the same
			// state from getPicZan.
			ImageView zanIv = findImageViewById(R.id.zanIv, view);
			setImageViewBg(zanIv, R.drawable.icon_zan_press);
			if (likeNumTv != null) {
				setText(likeNumTv, pet.getLikeNum());
			}
			changePetCache();
		}
	}

	@ClickMethod(R.id.editLl)
	protected void clickMsg(View view) {
		MeManager meManager = MeManager.getInstance(getContext());
		boolean hasMe = meManager.hasMe();
		if (!hasMe) {
			// Without a logged-in user the login screen opens with request code 10 and no message
			// is started.
			openActForResult(ActLogin.class, 10);
		} else if (pet != null) {
			Me me = meManager.getMe();
			// The user cannot message the pet's own owner.
			if (me.getId() == pet.getOwnerUid()) {
				toast("不能给自己发站内信~~");
			} else {
				Intent intent = new Intent(getContext(), ActMessage.class);
				Dialogue dialogue = new Dialogue();
				dialogue.setTo(pet.getOwnerUid());
				dialogue.setFrom(me.getId());
				dialogue.setToAvatar(pet.getOwnerAvatar());
				dialogue.setFromAvatar(me.getAvatar());
				dialogue.setToName(pet.getOwnerName());
				dialogue.setFromName(me.getName());
				dialogue.setShopId(-1);
				dialogue.setUid(pet.getOwnerUid());
				// The dialogue id is derived from the two user ids by DialogUtils.
				dialogue.setId(DialogUtils.getDialogIdByU2U(pet.getOwnerUid(),
						me.getId()));
				intent.putExtra("dialog", dialogue);
				openAct(intent);
			}
		}
	}

	public void clickReturn(View view) {
		// The pet index is returned only when a like changed the pet, so the caller can refresh
		// that one entry.
		if (isChange) {
			Intent intent = new Intent();
			intent.putExtra("pet_index", petIndex);
			closeActForResultOk(intent);
		} else {
			closeAct();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown = true;
		switch (keyCode) {
		// Hardware back goes through clickReturn, so it returns the same result as the on-screen
		// return button.
		case KeyEvent.KEYCODE_BACK:
			clickReturn(null);
			break;

		default:
			isDown = super.onKeyDown(keyCode, event);
			break;
		}
		return isDown;
	}

	private class AdapNeighborhoodDetail extends BaseAdap {
		private ViewGroup.MarginLayoutParams layoutParams;
		private ViewHandler vh;

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			// Two extra rows hold the header and the footer. For example, 5 albums give 7 rows:
			// header at 0, photos at 1 to 5, footer at 6.
			return (albums == null ? 0 : albums.size()) + 2;
		}

		@Override
		public Object getItem(int position) {
			try {
				// Position 1 maps to album 0; header or footer positions throw or go out of range,
				// are logged and yield null.
				return albums.get(position - 1);
			} catch (Exception e) {
				exception(e);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The footer check comes first, so with no albums (count 2) position 1 is the footer.
			if (position == getCount() - 1) {
				convertView = moreView.moreView();
			} else if (position == 0) {// 头部信息
				// The header is inflated fresh each time instead of being recycled, and it rebinds
				// likeNumTv and the click handlers.
				convertView = inflate(R.layout.a_act_pet_detail_info);
				CircularImageNew petAvatarCiv = (CircularImageNew) convertView
						.findViewById(R.id.petAvatarCiv);
				TextView petNameTv = findTextViewById(R.id.petNameTv,
						convertView);
				ImageView petGenderIv = findImageViewById(R.id.petGenderIv, convertView);
				ImageView petTypeIv = findImageViewById(R.id.petTypeIv, convertView);
				TextView petGenderTv = findTextViewById(R.id.petGenderTv, convertView);
				TextView petTypeTv = findTextViewById(R.id.petTypeTv, convertView);
				TextView petBirthdayTv = findTextViewById(R.id.petBirthdayTv, convertView);
				ImageView iconIv = findImageViewById(R.id.iconIv, convertView);
				likeNumTv = findTextViewById(R.id.likeNumTv, convertView);
				LinearLayout likeNumLl = findLinearLayoutById(R.id.likeNumLl, convertView);
				LinearLayout editLl = findLinearLayoutById(R.id.editLl, convertView);
				TextView messageTv = findTextViewById(R.id.messageTv, convertView);
				ActNeighborhoodDetail.this.setClick(editLl);
				setImageViewBg(iconIv, R.drawable.icon_message_white);
				if (pet != null) {
					// 设置养宠宠信息
					ImageUtils.setImageViewBg(getContext(), petAvatarCiv,
							pet.getPetAvatar(), R.drawable.default_avatar_pet,
							AppConfigs.getImageFileDir(getContext()));
					setText(petNameTv, pet.getPetName());
					boolean isBoy = pet.getPetGender().equals("1") ? true : false;// 1男
					setImageViewBg(petGenderIv, isBoy ? R.drawable.icon_pet_boy : R.drawable.icon_pet_girl);
					setText(petGenderTv, isBoy ? "小正太" : "小萝莉");
					boolean isCat = pet.getPetType().equals("cat") ? true : false;
					setImageViewBg(petTypeIv, isCat? R.drawable.icon_pet_cat: R.drawable.icon_pet_dog);
					setText(petTypeTv, (isCat? "喵星人":"汪星人")+"("+pet.getPetVarieties()+")");
					setText(petBirthdayTv, pet.getPetBirthday());
					setText(likeNumTv, pet.getLikeNum());
					viewShow(messageTv);
					setText(messageTv, "联系小主");
				}
				ActNeighborhoodDetail.this.setClick(likeNumLl);
			} else {
				// A recycled view is reused only if it has a picIv and a holder tag, so a header
				// or footer view is never bound as a photo row.
				boolean hasCache = false;
				if (convertView != null) {
					View picView = convertView.findViewById(R.id.picIv);
					if (picView != null) {
						Object tag = convertView.getTag();
						if (tag != null) {
							hasCache = true;
							vh = (ViewHandler) tag;
						}
					}
				}
				if (!hasCache) {
					convertView = inflate(R.layout.a_act_pet_detail_pic);
					vh = new ViewHandler();
					vh.picIv = (ImageView) convertView.findViewById(R.id.picIv);
					vh.dateTv = findTextViewById(R.id.dateTv, convertView);
					vh.titleTv = findTextViewById(R.id.titleTv, convertView);
					vh.zanIv = findImageViewById(R.id.zanIv, convertView);
					vh.zanLl = findLinearLayoutById(R.id.zanLl, convertView);
					convertView.setTag(vh);
				}
				Album album = albums
						.get(position - 1);
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) vh.picIv
						.getLayoutParams();
				// The picture is sized 624 by 410 through adjustSize before the image loads into
				// it.
				lp.width = adjustSize(624);
				lp.height = adjustSize(410);
				vh.picIv.setLayoutParams(lp);
				vh.picIv.setBackgroundColor(ActNeighborhoodDetail.this.getResources().getColor(
						R.color.base_orange));
				ImageUtils.setImageViewBg(getContext(), vh.picIv,
						album.getSrc(), R.drawable.default_avatar_pet,
						AppConfigs.getImageFileDir(getContext()), 624);
				setText(vh.titleTv, album.getTitle());
				long addTime = album.getAddTime();
				setText(vh.dateTv,
						DateUtils.getFormatStr("yyyy.MM.dd", addTime * 1000));
				boolean isZan = getCachePet().getPicZan(album.getId());
				setImageViewBg(vh.zanIv, isZan ? R.drawable.icon_zan_press
						: R.drawable.icon_zan_unpress);
				// clickZan reads this album id back from the tag when the like layout is tapped.
				vh.zanLl.setTag(album.getId());
				ActNeighborhoodDetail.this.setClick(vh.zanLl);
			}
			return convertView;
		}

	}

	/**
	 * Holds a photo row's child views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHandler {
		public ImageView picIv;
		public TextView titleTv;
		public TextView dateTv;
		public RelativeLayout titleRl;
		public ImageView zanIv;
		public LinearLayout zanLl;
	}

}
