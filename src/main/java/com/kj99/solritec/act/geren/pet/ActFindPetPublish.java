/*
 * Android screen that collects a pet listing and publishes it: up to five photos, a pet type, an
 * address, contact details, a title and a description. Each photo, picked from the gallery or
 * taken with the camera, reaches onActivityResult, is shrunk and uploaded at once by dealImage,
 * and tsUpload stores the server's JSON reply with the file in imgFiles. ImageAdapter lays out an
 * add tile plus those images three per page in a ViewPager. The address comes from the LocManager
 * callback or from the map screen. clickSubmit checks the fields in order and sends them, with
 * pic_data built from the stored upload replies, and tsSaveFind closes the screen on success.
 */
package com.kj99.solritec.act.geren.pet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.ImageAPI;
import com.kj99.solritec.api.PetAPI;
import com.kj99.solritec.bean.BgLocation;
import com.kj99.solritec.bean.CheckGroup;
import com.kj99.solritec.bean.UploadFile;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.manager.LocManager;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.image.ImageUtils;
import com.kj99.core.ui.BaseAct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActFindPetPublish extends BaseAct implements LocManager.LocCallBack {

	/**
	 * Prefix shown before the address in locationTv; only addrStr, not this text, is tested by
	 * clickSubmit.
	 */
	private String locPre = "领养地址:";
	private String addrStr = "";
	private AlertDialog dialog;
	/**
	 * Created lazily by getImgFiles; index 0 is the most recently uploaded image, and each entry
	 * pairs a local file with its upload reply.
	 */
	private ArrayList<UploadFile> imgFiles;
	private ViewPager viewPager;
	private CheckGroup typeGroup;
	private ImageAdapter adapter;
	private boolean isUpload = false;
	/**
	 * Source of every location parameter sent on submit; set by callBack or by the map screen's
	 * result.
	 */
	private BgLocation bgLoc;
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Request codes told apart in onActivityResult, which also handles codes 25 and 18.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 0;
	private static final int CAMERA_WITH_DATA = 1;
	/**
	 * Camera target file or picked file, replaced by its thumbnail in dealImage; tsUpload matches
	 * list entries against this path.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Flipped by a long press on any image; each redraw shows or hides every delete button from
	 * it.
	 */
	private boolean isDelete = false;

	@InjectView(R.id.catIb)
	private ImageView catIb;
	@InjectView(R.id.picLl)
	private LinearLayout picLl;
	@InjectView(R.id.dogIb)
	private ImageView dogIb;
	@InjectView(R.id.otherIb)
	private ImageView otherIb;
	@InjectView(R.id.locationTv)
	private TextView locationTv;
	@InjectView(R.id.nameTv)
	private EditText nameTv;
	@InjectView(R.id.phoneTv)
	private EditText phoneTv;
	@InjectView(R.id.titleEt)
	private EditText titleEt;
	@InjectView(R.id.infoEt)
	private EditText infoEt;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_find_pet_publish);

		initPicture();
		// Check indexes 0, 1 and 2 are cat, dog and other, matching clickCat, clickDog,
		// clickOtherType and the pet_type mapping in clickSubmit.
		typeGroup = new CheckGroup(0, R.drawable.icon_check,
				R.drawable.icon_uncheck, catIb, dogIb, otherIb);

		LocManager lm = LocManager.getInstance(getContext());
		// The result arrives in callBack, which fills the address.
		lm.startLocation(this);

		MeManager mm = MeManager.getInstance(getContext());
		// Pre-fills contact fields from the signed-in user and puts the cursor at the end of each.
		if (mm.hasMe()) {
			Me me = mm.getMe();
			String name = me.getName();
			if (StrUtils.isNotBlank(name)) {
				setText(nameTv, name);
				nameTv.setSelection(name.length());
			}
			String mobile = me.getMobile();
			if (StrUtils.isNotBlank(mobile)) {
				setText(phoneTv, mobile);
				phoneTv.setSelection(mobile.length());
			}
		}
	}

	@Override
	public void callBack(BgLocation loc) {
		bgLoc = loc;
		String addStr = loc.getAddStr();
		setLocationTv(addStr);
	}

	/**
	 * Shared by the location callback and the map result so the shown text and addrStr stay in
	 * step.
	 */
	private void setLocationTv(String str) {
		addrStr = str;
		setText(locationTv, locPre + addrStr);
	}

	@ClickMethod(R.id.picIv)
	protected void clickPic(View v) {
		ArrayList<UploadFile> imgFs = getImgFiles();
		// With five images the picker is not offered.
		if (imgFs.size() < 5) {
			new AlertDialog.Builder(getActivity()).setTitle("选择相片").setItems(
					new String[] { "从相册选取", "拍照" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								getPicFromContent();
								break;
							case 1:
								getPicFromCapture();
								break;
							}
						}
					}).setNegativeButton("取消", null).show();
		} else {
			toast("只能上传5张");
		}
		// Every tap on the add tile leaves delete mode, and the redraw hides the delete
		// buttons.
		isDelete = false;
		adapter.notifyDataSetChanged();
	}

	private void getPicFromContent() {
		// If no app can take the intent, the exception is dropped and nothing happens.
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
		}
	}

	protected Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	private void getPicFromCapture() {
		// 判断是否存在sd卡
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();
			// The name has one-second resolution, "IMG_" plus date and time digits plus ".jpg", so
			// two shots in the same second map to the same file.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to this file, so the CAMERA_WITH_DATA branch reads
			// mCurrentPhotoFile instead of the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				if (intent != null) {
					Uri originalUri = intent.getData();
					Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
					// Without a cursor, a row or a file path the pick is ignored like a cancelled one.
					String filepath = cursor != null && cursor.moveToFirst() ? getCursorString(cursor, MediaStore.Images.Media.DATA) : null;
					if (cursor != null) {
						cursor.close();
					}
					if (filepath != null) {
						mCurrentPhotoFile = new File(filepath);
						dealImage();
					}
				}
				break;
			case CAMERA_WITH_DATA:
				dealImage();
				break;
			// Result of clickMap: the map screen hands back a "loc" extra that replaces bgLoc and
			// the shown address.
			case 25:
				bgLoc = (BgLocation) intent.getSerializableExtra("loc");
				setLocationTv(bgLoc.getAddStr());
				break;
			// A result under code 18 overwrites both contact fields with its name and phone
			// extras.
			case 18:
				String name = intent.getStringExtra("name");
				String phone = intent.getStringExtra("phone");
				setText(nameTv, name);
				setText(phoneTv, phone);
				break;
			}
		}
	}

	private void dealImage() {
		// After this the field holds the thumbnail, which is the path tsUpload later compares.
		mCurrentPhotoFile = ImageUtils.getThumbUploadFile(getContext(), mCurrentPhotoFile);
		// The dialog stays up until tsUpload dismisses it.
		dialog = getAlertDialog();

		ImageAPI fapi = new ImageAPI(getContext());
		fapi.upload(mCurrentPhotoFile, getHttpCallBack());
	}

	protected String getCursorString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		// getColumnIndex gives -1 for a missing column, which becomes null here.
		return index < 0 ? null : cursor.getString(index);
	}

	@HttpMethod(20)
	protected void tsUpload(HttpTask task) {
		// Reset on each reply; stays false when there is no current file or the reply fails to
		// parse or reports failure.
		isUpload = false;
		JSONObject uploadJo = null;
		if (mCurrentPhotoFile != null) {
			try {
				uploadJo = new JSONObject(task.getJson());
				isUpload = backResult(uploadJo);
			} catch (Exception e) {
				exception(task, e);
			}
		}

		if (isUpload) {
			ArrayList<UploadFile> imgFs = getImgFiles();
			// An entry with the same path is removed before re-adding, so re-uploading A in [B, A]
			// gives [A, B] rather than a duplicate.
			int index = -1;
			for (int i = 0; i < imgFs.size(); i++) {
				String pathStr = imgFs.get(i).getFile().getAbsolutePath();
				if (pathStr.equals(mCurrentPhotoFile.getAbsolutePath())) {
					index = i;
				}
			}
			if (index >= 0) {
				imgFs.remove(index);
			}
			imgFs.add(0, new UploadFile(mCurrentPhotoFile, uploadJo));
			log("imgFs.size():" + imgFs.size());
			adapter.notifyDataSetChanged();
		} else {
			toast("图片加载失败了");
		}

		// Dismissed on success and on failure alike.
		dialogCancel(dialog);
	}

	private ArrayList<UploadFile> getImgFiles() {
		if (imgFiles == null) {
			imgFiles = new ArrayList<UploadFile>();
		}
		return imgFiles;
	}

	private void initPicture() {
		viewPager = new ViewPager(this);
		// A 624 by 180 base size, scaled through adjustSize.
		LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(adjustSize(624), adjustSize(180));
		picLl.addView(viewPager, ivLp);
		adapter = new ImageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@ClickMethod(R.id.deleteIb)
	protected void clickDeletePic(View v) {
		// The tag is position*3+slot from instantiateItem, minus one for the add tile; the first
		// slot of page two has tag 3 and removes index 2.
		int num = (Integer) v.getTag() - 1;
		ArrayList<UploadFile> imgFs = getImgFiles();
		// Skips a tag that no longer fits after the list has shrunk.
		if (num < imgFs.size()) {
			imgFs.remove(num);
			adapter.notifyDataSetChanged();
		}
	}

	@ClickMethod(R.id.catLl)
	protected void clickCat(View v) {
		typeGroup.check(0);
	}

	@ClickMethod(R.id.dogLl)
	protected void clickDog(View v) {
		typeGroup.check(1);
	}

	@ClickMethod(R.id.otherTypeLl)
	protected void clickOtherType(View v) {
		typeGroup.check(2);
	}

	@ClickMethod(R.id.locationTv)
	protected void clickMap(View v) {
		Intent intent = new Intent(getContext(), ActPublishMap.class);
		intent.putExtra("loc", bgLoc);
		openActForResult(intent, 25);
	}
	
	public void clickReturn(View v) {
		closeAct();
	}

	public void clickSubmit(View v) {
		// Checks run in this order and the first failure toasts and returns, so only one message
		// shows at a time.
		ArrayList<UploadFile> imgFs = getImgFiles();

		if (imgFs.size() <= 0) {
			toast("还没有有添加图片~");
			return;
		}

		int typeIndex = typeGroup.getCheckIndex();
		if (typeIndex < 0) {
			toast("还没有选择宠物的类型~");
			return;
		}

		if (StrUtils.isEmpty(addrStr)) {
			toast("还没有填写领养地址~");
			return;
		}

		String phoneStr = phoneTv.getText().toString();
		String nameStr = nameTv.getText().toString();
		if (StrUtils.isEmpty(nameStr) || StrUtils.isEmpty(phoneStr)) {
			toast("联系人信息不完整~");
			return;
		}

		String title = titleEt.getText().toString();
		if (StrUtils.isEmpty(title)) {
			toast("还没有填写标题~");
			return;
		}

		String info = infoEt.getText().toString();
		if (StrUtils.isEmpty(info)) {
			toast("还没有填写简介~");
			return;
		}

		PetAPI api = new PetAPI(getContext());
		HttpParam hp = api.getHttpParam();
		hp.add("city", bgLoc.getCity());
		hp.add("province", bgLoc.getProvince());
		hp.add("district", bgLoc.getDistrict());
		hp.add("location", bgLoc.getAddStr());
		hp.add("addr", bgLoc.getAddStr());
		// Sent as "longitude,latitude".
		hp.add("loc", bgLoc.getLongitude() + "," + bgLoc.getLatitude());

		hp.add("pet_type", (typeIndex == 0 ? "cat" : typeIndex == 1 ? "dog" : "other"));
		hp.add("type", "pet");
		hp.add("linkman", nameStr);
		hp.add("tel", phoneStr);
		hp.add("title", title);
		hp.add("content", info);

		// Upload replies in list order, newest image first.
		JSONArray ja = new JSONArray();
		for (int i = 0; i < imgFs.size(); i++) {
			UploadFile uf = imgFs.get(i);
			JSONObject uploadJo = uf.getUploadJo();
			ja.put(uploadJo);
		}
		hp.add("pic_data", ja.toString());

		dialog = getAlertDialog();

		api.SaveFind(hp, getHttpCallBack());
	}

	@HttpMethod(50)
	protected void tsSaveFind(HttpTask task) {
		String json = task.getJson();
		// Success closes the screen without dismissing the dialog; a failed result or a parse
		// error toasts and dismisses it.
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				toast("发布成功");
				closeAct();
				return;
			}
		} catch (JSONException e) {
			exception(task, e);
		}
		toast("发布失败了");
		dialogCancel(dialog);
	}

	public class ImageAdapter extends PagerAdapter {
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged, so list
			// changes and delete mode show at once.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {

			ArrayList<UploadFile> imgFs = getImgFiles();
			// Tiles are images plus the add tile, rounded up to pages of three: 5 images give 6
			// tiles and 2 pages, and none give 1 page.
			int count = imgFs.size() + 1;
			return count % 3 == 0 ? count / 3 : count / 3 + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout view = (LinearLayout) inflate(R.layout.a_act_lingyang_publish_pic);
			ArrayList<UploadFile> imgFs = getImgFiles();
			for (int i = 0; i < 3; i++) {
				View picRl = view.getChildAt(i);
				ImageView picIv = findImageViewById(R.id.picIv, picRl);
				ImageButton deleteIb = findImageButtonById(R.id.deleteIb, picRl);
				int num = position * 3 + i;
				// Only the first slot of the first page is the add tile, and its clicks reach
				// clickPic through the picIv id.
				if (num == 0) {
					viewShow(picRl);
					viewGone(deleteIb);
					setImageViewBg(picIv, R.drawable.icon_publish_add_pic);
					picIv.setTag(num);
					setClick(picIv);
				} else {
					if ((num - 1) < imgFs.size()) {
						final File file = imgFs.get(num - 1).getFile();
						// A file missing on disk hides its slot but still counts toward getCount
						// and the five-image limit.
						if (file != null && file.exists()) {
							viewShow(picRl);
							String path = file.getAbsolutePath();
							setImageViewBg(picIv, path, R.drawable.default_avatar_pet);
							picIv.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									isDelete = !isDelete;
									adapter.notifyDataSetChanged();
									return false;
								}
							});
							viewVisible(deleteIb, isDelete);
							// Read by clickDeletePic to find which entry to remove.
							deleteIb.setTag(num);
							setClick(deleteIb);
						} else {
							viewGone(picRl);
						}
					} else {
						viewGone(picRl);
					}
				}
			}
			// destroyItem finds the page again by this position tag.
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}
}
