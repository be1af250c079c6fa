/*
 * Shows one pet's profile and its paged photo album in a pull-to-refresh list, first from the
 * locally cached pet and then from server pages. The adapter puts a profile row first, album rows
 * next and a load-more row last. The load-more row and pull-to-refresh both call getPics, and
 * tsPetDetail reads a detail reply: it either replaces the shared albums list (when lastId is -1)
 * or appends to it, then moves lastId forward. Likes and returns from the edit screen update the
 * user's cached pet list and set isChange, so leaving the screen hands the pet's index back to the
 * caller.
 */
package com.kj99.solritec.act.geren.pet;

import android.annotation.SuppressLint;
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

import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.core.utils.a.SDCardUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.PetAPI;
import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.Album;
import com.kj99.solritec.bean.Pet;
import com.kj99.solritec.cache.CachePet;
import com.kj99.solritec.cache.CachePets;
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

public class ActPetDetail extends BaseAct implements HeadListView.OnRefreshListener {

	/**
	 * Built only when a valid pet id arrives; otherwise the activity closes before it is set.
	 */
	private AdapPetDetail petAdap;
	private MoreView moreView;
	/**
	 * Cleared when a page comes back empty or the server reports failure, which stops the
	 * load-more row from asking for more.
	 */
	private boolean hasMore = true;
	/**
	 * Paging cursor sent with each request: the incId of the last album held, or -1 to ask for the
	 * first page and replace the list.
	 */
	private long lastId = -1;
	private Pet pet;
	private long petId;

	@InjectView(R.id.hlv)
	private HeadListView hlv;

	/**
	 * Shared by the adapter, the click handlers and both reply methods; it stays null until a
	 * cached or loaded pet supplies it.
	 */
	private ArrayList<Album> albums;
	private CachePet cachePet;
	/**
	 * Points at the count view of the most recently built profile row, so like taps can update the
	 * visible number without rebuilding the list.
	 */
	private TextView likeNumTv;

	/**
	 * Set by changePetCache; decides whether leaving returns RESULT_OK with the pet index.
	 */
	private boolean isChange = false;

	private int petIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_pet_detail);

		Intent intent = getIntent();

		// A missing extra gives -1, which fails the petId > 0 check below and closes the screen.
		petId = intent.getLongExtra("pet_id", -1);

		petIndex = intent.getIntExtra("pet_index", -1);
		if (petId > 0) {
			CachePet cp = new CachePet(getContext());

			pet = cp.getPet(petId);

			boolean exists = pet != null;
			if (exists) {
				albums = pet.getAlbums();
				// Starts paging after the cached albums, so the first load-more asks for what
				// follows them; with no cached albums the cursor stays -1.
				lastId = collectionNoItem(albums) ? -1 : albums.get(albums
						.size() - 1).getIncId();
			}

			moreView = new BgMoreView() {

				@Override
				public boolean getHasMore() {
					return hasMore;
				}

				@Override
				public void moreItem() {
					getPics();
				}

				@Override
				public Context getContext() {
					return getApplicationContext();
				}
			};
			petAdap = new AdapPetDetail();
			hlv.setAdapter(petAdap);

			// Long press offers to save or delete the photo; returning true consumes the press.
			hlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {

						final Album album = (Album) hlv
								.getItemAtPosition(position);
						// Null for the profile and load-more rows, because getItem throws there
						// and returns null, so those rows show no dialog.
						if (album != null) {
							new AlertDialog.Builder(getActivity())
									.setTitle("操作")
									.setIcon(
											android.R.drawable.ic_dialog_info)
									.setItems(
											new String[] { "保存照片到手机", "删除" },
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													// Choice index follows the item array: 0 saves the
													// photo, 1 deletes it.
													case 0:
														savePic(album.getSrc());
														break;
													case 1:
														delectAlbum(album);

														break;

													default:
														break;
													}
												}

											})
									.setNegativeButton("取消",
											null).show();
						}

					} catch (Exception e) {
						exception(e);
					}

					return true;
				}
			});
			hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {
						// The list position is two greater than the album index, while the adapter
						// itself places albums only one row after the profile row. Removing
						// "420_7" turns "a_640x420_7.jpg" into "a_640x.jpg" before the single URL
						// is passed to the pager.
						String url = albums.get(position - 2).getSrc()
								.replace("420_7", "");
						Intent intent = new Intent(getApplicationContext(),
								ImagePagerActivity.class);
						String[] urls = { url };
						intent.putExtra("image_urls", urls);
						openAct(intent);
					} catch (Exception e) {
						exception(e);
					}
				}
			});
			hlv.setonRefreshListener(this);
		} else {
			toast("出现错误");
			closeAct();
		}
	}

	/**
	 * Writes the current pet into the signed-in user's cached pet list. Every entry whose id
	 * matches petId is overwritten via copy, and the list is cached again. Without a signed-in
	 * user nothing is written and isChange stays false.
	 */
	private void changePetCache() {
		try {
			MeManager meM = MeManager.getInstance(getContext());
			if (meM.hasMe()) {
				CachePets cp = new CachePets(getContext());
				long mid = meM.getMe().getId();
				ArrayList<Pet> pets = cp.getPets(meM.getMe().getId());
				for (Pet cachedPet : pets) {
					if (cachedPet.getId() == petId) {
						cachedPet.copy(pet);
					}
				}
				cp.cachePets(pets, mid);
				isChange = true;
			}

		} catch (Exception e) {
			exception(e);
		}

	}

	/**
	 * Only sends the request; the list and cache change once a successful delete reply arrives.
	 */
	private void delectAlbum(final Album album) {
		UserAPI uapi = new UserAPI(getContext());
		uapi.deletePetPic(album.getId(), petId, getHttpCallBack());
	}

	@SuppressWarnings("static-access")
	@HttpMethod(32)
	protected void tsDeletePetPic(HttpTask task) {
		String msg = "";
		boolean isSucess = false;
		try {
			JSONObject jo = new JSONObject(task.getJson());
			isSucess = backResult(jo);
			if (isSucess) {
				msg = "删除成功";
			} else {
				msg = backMessage(jo);
			}

		} catch (Exception e) {
			msg = "删除失败";
			exception(task, e);
		}
		if (isSucess) {
			long picId = (Long) task.getParam().getValue("id");
			int index = -1;
			for (int i = 0; i < albums.size(); i++) {
				Album album = albums.get(i);
				long id = album.getId();
				if (id == picId) {
					index = i;
					break;
				}
			}
			if (index >= 0 && index < albums.size()) {
				albums.remove(index);
				petAdap.notifyDataSetChanged();
			}
			pet.setAlbums(albums);
			CachePet cp = new CachePet(getContext());
			cp.cachePet(pet, petId);
		}
		toast(msg);
	}

	@SuppressLint("SdCardPath")
	private void savePic(final String src) {
		try {

			final String path = SDCardUtils.getSdCardAbsolutePath()
					+ "/solritec/solritec_image/";
			// The file name is the last path segment with the size suffix removed:
			// ".../abc_640x420_7.jpg" is saved as ".../solritec/solritec_image/abc.jpg".
			final String imagePath = path
					+ src.substring(src.lastIndexOf("/") + 1).replace(
							"_640x420_7", "");
			File file = new File(imagePath);

			// An already saved copy is reported as saved without downloading again.
			if ((file != null) && file.exists()) {
				toast("保存成功。文件路径:" + imagePath);
			} else {
				log("下载");
				HttpUtils http = new HttpUtils();
				// Downloads the URL with the same size suffix removed, so the stored file matches
				// the stripped name built above.
				http.download(src.replace("_640x420_7", ""),
						imagePath, true, true, new RequestCallBack<File>() {

							@Override
							public void onStart() {
								
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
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
			exception(e);
			toast("保存失败了");
		}
	}

	/**
	 * Row layout: 0 is the profile, 1..n are albums at index position - 1, and count - 1 is the
	 * load-more view. For example, 3 albums give a count of 5, albums at rows 1 to 3, and
	 * load-more at row 4.
	 */
	private class AdapPetDetail extends BaseAdap {

		/**
		 * Reused across getView calls; each album row reassigns it before use.
		 */
		private ViewHandler vh;

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			return (albums == null ? 0 : albums.size()) + 2;
		}

		@Override
		public Object getItem(int position) {
			try {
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
			View view;

			// Checked before position 0, so with no albums (count 2) row 1 is the load-more view.
			if (position == getCount() - 1) {
				view = moreView.moreView();
			} else {
				if (position == 0) {// 信息
					// Inflated fresh on every call and never taken from convertView, so each draw
					// refreshes likeNumTv and the click bindings.
					view = inflate(R.layout.a_act_pet_detail_info);

					CircularImageNew petAvatarCiv = (CircularImageNew) view
							.findViewById(R.id.petAvatarCiv);
					TextView petNameTv = findTextViewById(R.id.petNameTv, view);
					ImageView petGenderIv = findImageViewById(R.id.petGenderIv,
							view);
					ImageView petTypeIv = findImageViewById(R.id.petTypeIv,
							view);
					TextView petGenderTv = findTextViewById(R.id.petGenderTv,
							view);
					TextView petTypeTv = findTextViewById(R.id.petTypeTv, view);
					TextView petBirthdayTv = findTextViewById(
							R.id.petBirthdayTv, view);
					likeNumTv = findTextViewById(R.id.likeNumTv, view);
					LinearLayout likeNumLl = findLinearLayoutById(
							R.id.likeNumLl, view);
					LinearLayout editLl = findLinearLayoutById(R.id.editLl,
							view);
					setClick(editLl);
					if (pet != null) {
						ImageUtils.setImageViewBg(getContext(),
								petAvatarCiv, pet.getPetAvatar(),
								R.drawable.default_avatar_pet, AppConfigs
										.getImageFileDir(getContext()));
						setText(petNameTv, pet.getPetName());
						// Gender "1" selects the boy icon and label; any other value selects the
						// girl ones.
						boolean isBoy = pet.getPetGender().equals("1");
						setImageViewBg(petGenderIv, isBoy ? R.drawable.icon_pet_boy
								: R.drawable.icon_pet_girl);
						setText(petGenderTv, isBoy ? "小正太" : "小萝莉");

						// Type "cat" selects the cat icon and label; any other value falls back to
						// dog.
						boolean isCat = pet.getPetType().equals("cat");

						setImageViewBg(petTypeIv,
								isCat ? R.drawable.icon_pet_cat
										: R.drawable.icon_pet_dog);

						String typeS = (isCat ? "喵星人" : "汪星人") + "("
								+ pet.getPetVarieties() + ")";
						setText(petTypeTv, typeS);

						setText(petBirthdayTv, pet.getPetBirthday());

						setText(likeNumTv, pet.getLikeNum());
					}
					setClick(likeNumLl);
				} else {
					// A recycled view may be the profile or load-more row; only a view with picIv
					// and a holder tag is reused as a photo row.
					if (convertView == null || convertView.findViewById(R.id.picIv) == null || convertView.getTag() == null) {
						view = inflate(R.layout.a_act_pet_detail_pic);
						vh = new ViewHandler();
						vh.picIv = (ImageView) view.findViewById(R.id.picIv);
						vh.dateTv = findTextViewById(R.id.dateTv, view);
						vh.titleTv = findTextViewById(R.id.titleTv, view);
						vh.zanIv = findImageViewById(R.id.zanIv, view);
						vh.zanLl = findLinearLayoutById(R.id.zanLl, view);
						view.setTag(vh);
					} else {
						view = convertView;
						vh = (ViewHandler) view.getTag();
					}
					Album album = albums.get(position - 1);

					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) vh.picIv.getLayoutParams();
					lp.width = adjustSize(624);
					lp.height = adjustSize(410);
					vh.picIv.setLayoutParams(lp);
					vh.picIv.setBackgroundColor(getResources().getColor(R.color.base_orange));
					
					ImageUtils.setImageViewBg(getContext(), vh.picIv,
							album.getSrc(), R.drawable.default_avatar_pet,
							AppConfigs.getImageFileDir(getContext()), 624);

					setText(vh.titleTv, album.getTitle());

					long addTime = album.getAddTime();
					// addTime is in seconds, so it is multiplied by 1000 to give milliseconds.
					setText(vh.dateTv, DateUtils.getFormatStr("yyyy.MM.dd",
							addTime * 1000));

					boolean isZan = getCachePet().getPicZan(album.getId());

					setImageViewBg(vh.zanIv,
							isZan ? R.drawable.icon_zan_press
									: R.drawable.icon_zan_unpress);
					// clickZan reads this album id back from the tag to know which photo was
					// liked.
					vh.zanLl.setTag(album.getId());
					setClick(vh.zanLl);

				}
			}
			return view;
		}
	}

	private class ViewHandler {
		public ImageView picIv;
		public RelativeLayout titleRl;
		public TextView dateTv;
		public TextView titleTv;
		public ImageView zanIv;
		public LinearLayout zanLl;
	}

	/**
	 * An empty or null page ends paging and leaves lastId unchanged; otherwise the cursor moves to
	 * the last album of that page.
	 */
	private void updateLastId(ArrayList<Album> albums) {
		hasMore = albums != null && albums.size() > 0;
		if (hasMore) {
			lastId = albums.get(albums.size() - 1).getIncId();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting the cursor makes the next reply replace the list rather than append.
		lastId = -1;
		getPics();
	}

	private void getPics() {
		PetAPI api = new PetAPI(getContext());
		api.getPetDetail(petId, lastId, getHttpCallBack());
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	@HttpMethod(19)
	protected void tsPetDetail(HttpTask task) {

		String json = task.getJson();

		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				jo = backDataArray(jo).getJSONObject(0);

				Pet pet = JsonUtils.jsonObjectToBean(Pet.class, jo);
				if (albums == null || lastId < 0) {// 直接替换
					this.pet = pet;
					albums = pet.getAlbums();
					new CachePet(getContext()).cachePet(this.pet, petId);
				} else {
					try {
						albums.addAll(pet.getAlbums());
					} catch (Exception e) {
						exception(e);
					}
				}

				updateLastId(pet.getAlbums());

			} else {
				hasMore = false;
			}

		} catch (Exception e) {
			exception(task, e);
		}
		petAdap.notifyDataSetChanged();
		hlv.onRefreshComplete();
	}

	/**
	 * Created once on first use and shared by getView and the like handlers.
	 */
	private CachePet getCachePet() {
		if (cachePet == null) {
			cachePet = new CachePet(getContext());
		}
		return cachePet;
	}

	@ClickMethod(R.id.editLl)
	protected void clickEdit(View view) {
		Intent intent = new Intent(getContext(), ActAddPet.class);
		intent.putExtra("pet", pet);
		// Request code 21: an OK result reloads the pet and updates the cached pet list.
		openActForResult(intent, 21);
	}

	@ClickMethod(R.id.likeNumLl)
	protected void clickLikeNumLl(View view) {
		CachePet cp = getCachePet();
		// A pet can be liked once per cached like flag. The count is raised and cached locally as
		// soon as the request is sent, without waiting for the reply. Until the pet is loaded a
		// tap does nothing.
		boolean isZan = cp.getPetZan(petId);
		if (isZan) {
			toast("已经赞过了");
		} else if (pet != null) {

			toast("赞+1");
			PetAPI pa = new PetAPI(getContext());
			pa.diggPet(petId, -1, getHttpCallBack());
			cp.cachePetZanTime(petId);
			pet.setLikeNum(pet.getLikeNum() + 1);
			cp.cachePet(pet, petId);
			if (likeNumTv != null) {
				setText(likeNumTv, pet.getLikeNum());
			}

			// Pushes the new count into the user's cached pet list and marks the screen as
			// changed.
			changePetCache();
		}
	}

	@ClickMethod(R.id.zanLl)
	protected void clickZan(View view) {
		long picId = (Long) view.getTag();
		CachePet cp = getCachePet();
		boolean isZan = cp.getPicZan(picId);
		if (isZan) {
			toast("已经赞过了");
		} else {

			toast("赞+1");
			PetAPI pa = new PetAPI(getContext());
			pa.diggPet(petId, picId, getHttpCallBack());
			cp.cachePicZanTime(picId);
			pet.setLikeNum(pet.getLikeNum() + 1);
			cp.cachePet(pet, petId);

			// Searches inside the tapped layout, so it finds that row's own like icon.
			ImageView zanIv = findImageViewById(R.id.zanIv, view);
			setImageViewBg(zanIv, R.drawable.icon_zan_press);
			if (likeNumTv != null) {
				setText(likeNumTv, pet.getLikeNum());
			}

			changePetCache();
		}
	}

	/**
	 * With changes, returns RESULT_OK carrying the pet_index received at start so the caller can
	 * refresh that entry; otherwise just closes.
	 */
	public void clickReturn(View view) {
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
		// Back goes through clickReturn so the change result is delivered; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickReturn(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void clickTakePic(View v) {
		Intent intent = new Intent(getContext(), ActSendPic.class);
		intent.putExtra("pet_id", petId);
		// Request code 15: an OK result reloads the album from the first page.
		openActForResult(intent, 15);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 15:
				onRefresh();
				break;
			case 21:
				onRefresh();
				// Copies whatever pet is held at this moment into the user's cached list and sets
				// isChange.
				changePetCache();

				break;
			}
		}
	}
}
