/*
 * Screen for publishing a pet adoption post: it collects photos, pet type, address, contact
 * details, title and description, then submits them in one request. Each photo is shrunk and
 * uploaded as soon as it is picked or taken, and the server's JSON reply is kept with the file in
 * imgFiles. At submit time those stored replies are sent as pic_data rather than the files
 * themselves. The address comes from the location callback or from the map screen, and both paths
 * set bgLoc and addrStr, which submit reads. A ViewPager shows the photos three per page behind a
 * fixed "add" tile.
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
import org.json.JSONObject;

public class ActRenlingPublish extends BaseAct implements
		LocManager.LocCallBack {
	@InjectView(R.id.picLl)
	private LinearLayout picLl;
	@InjectView(R.id.dogIb)
	private ImageView dogIb;
	@InjectView(R.id.catIb)
	private ImageView catIb;
	@InjectView(R.id.otherIb)
	private ImageView otherIb;
	@InjectView(R.id.titleEt)
	private EditText titleEt;
	@InjectView(R.id.nameTv)
	private EditText nameTv;
	@InjectView(R.id.locationTv)
	private TextView locationTv;

	@InjectView(R.id.phoneTv)
	private EditText phoneTv;

	@InjectView(R.id.infoEt)
	private EditText infoEt;
	private ViewPager viewPager;
	private ImageAdapter adapter;
	/**
	 * Uploaded photos, newest first, each paired with its upload reply; created lazily by
	 * getImgFiles so adapter callbacks never see null.
	 */
	private ArrayList<UploadFile> imgFiles;
	private AlertDialog dialog;
	private CheckGroup typeGroup;
	/**
	 * Last known location; its city, district, address and coordinates are sent on submit.
	 */
	private BgLocation bgLoc;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_renling_publish);
		initPicture();

		// The views are passed in cat, dog, other order, matching the indices 0, 1 and 2 used by
		// the click handlers and by the pet_type mapping in clickSubmit.
		typeGroup = new CheckGroup(0, R.drawable.icon_check,
				R.drawable.icon_uncheck, catIb, dogIb, otherIb);
		LocManager.getInstance(getContext()).startLocation(this);

		// 设置用户信息
		MeManager meManager = MeManager.getInstance(getContext());
		// Prefills contact fields from the stored user, placing the cursor after the text so the
		// user can keep typing.
		if (meManager.hasMe()) {
			Me me = meManager.getMe();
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
	public void callBack(BgLocation location) {
		bgLoc = location;
		String addStr = location.getAddStr();
		setLocationTv(addStr);
	}

	/**
	 * addrStr holds the bare address without the label prefix, so submit can check for an empty
	 * address.
	 */
	private String locPre = "领养地址:";
	private String addrStr = "";

	private void setLocationTv(String str) {
		addrStr = str;
		setText(locationTv, locPre + addrStr);
	}

	@ClickMethod(R.id.picIv)
	protected void clickPic(View view) {
		ArrayList<UploadFile> imgFs = getImgFiles();
		// Five photos at most; the add tile still shows, but picking is refused here.
		if (imgFs.size() < 5) {
			new AlertDialog.Builder(getActivity()).setTitle("选择相片")
					.setItems(new String[] { "从相册选取", "拍照" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Dialog item positions line up with the request-code
									// constants: item 0 is the album and item 1 is the camera.
									switch (which) {
									case PHOTO_PICKED_WITH_DATA:
										getPicFromContent();
										break;
									case CAMERA_WITH_DATA:
										getPicFromCapture();
										break;
									}
								}
							}).setNegativeButton("取消", null).show();
		} else {
			toast("只能上传5张");
		}
		// Any tap on the add tile leaves delete mode; notifyDataSetChanged rebuilds pages because
		// getItemPosition returns POSITION_NONE.
		isDelete = false;
		adapter.notifyDataSetChanged();

	}

	/** 相机拍照标记 */
	private static final int CAMERA_WITH_DATA = 1;
	/** 相册获取标记 */
	private static final int PHOTO_PICKED_WITH_DATA = 0;
	/** 照片保存路径 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/** 当前要上传的图片文件 */
	private File mCurrentPhotoFile;

	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);// 从相册获取
		} catch (Exception e) {

		}
	}

	/**
	 * 获取从相册选取图片的Intent
	 */
	protected Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	/** 从照相机获取 */
	private void getPicFromCapture() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();// 创建照片的存储目录
			// The camera writes straight into this file, so onActivityResult has no image data to
			// read for CAMERA_WITH_DATA and relies on this field instead.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Quoted IMG is literal, followed by date and time to the second, so two captures within
		// the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Fills both contact fields from the name and phone extras of the returned intent.
			case 18:
				String name = data
						.getStringExtra("name");
				String phone = data
						.getStringExtra("phone");
				setText(nameTv, name);
				setText(phoneTv, phone);
				break;
			// Result of the map screen opened by clickMap; replaces the location used for submit.
			case 25:
				bgLoc = (BgLocation) data
						.getSerializableExtra("loc");
				setLocationTv(bgLoc.getAddStr());
				break;
			case CAMERA_WITH_DATA:// 拍照
				dealImage();
				break;
			case PHOTO_PICKED_WITH_DATA:// 图库选图
				if (data != null) {
					Uri originalUri = data.getData(); // 获得图片的uri
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column.
					Cursor cursor = getContentResolver().query(originalUri,
							null, null, null, null);
					// Without a cursor, a row or a file path the pick is ignored like a cancelled one.
					String path = cursor != null && cursor.moveToFirst() ? getCursorString(cursor,
							MediaStore.Images.Media.DATA) : null; // 照片的路径
					if (cursor != null) {
						cursor.close();
					}
					if (path != null) {
						mCurrentPhotoFile = new File(path);
						dealImage();
					}
				}
				break;
			}
		}
	}

	private void dealImage() {
		// Upload sends the thumbnail, so mCurrentPhotoFile now names the thumbnail; tsUpload
		// matches list entries against this path.
		mCurrentPhotoFile = ImageUtils.getThumbUploadFile(getContext(), mCurrentPhotoFile);
		// The dialog stays up until tsUpload runs dialogCancel when the reply arrives.
		dialog = getAlertDialog();
		ImageAPI api = new ImageAPI(getContext());
		api.upload(mCurrentPhotoFile, getHttpCallBack());
	}

	protected String getCursorString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		// Returns null when the cursor has no such column, which the caller treats as a failed
		// pick.
		return index < 0 ? null : cursor.getString(index);
	}

	private boolean isUpload = false;

	@HttpMethod(20)
	protected void tsUpload(HttpTask task) {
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
			int index = -1;
			for (int i = 0; i < imgFs.size(); i++) {
				UploadFile uploadFile = imgFs.get(i);
				String pathStr = uploadFile.getFile().getAbsolutePath();
				if (pathStr.equals(mCurrentPhotoFile.getAbsolutePath())) {
					index = i;
				}
			}
			if (index >= 0) {
				imgFs.remove(index);
			}
			// Inserting at index 0 keeps newest-first order, which is also the order of pic_data
			// on submit.
			imgFs.add(0, new UploadFile(mCurrentPhotoFile, uploadJo));
			log("imgFs.size():" + imgFs.size());
			adapter.notifyDataSetChanged();
		} else {
			toast("图片加载失败了");
		}
		dialogCancel(dialog);

	}

	private ArrayList<UploadFile> getImgFiles() {
		if (imgFiles == null) {
			imgFiles = new ArrayList<UploadFile>();
		}
		return imgFiles;
	}

	private void initPicture() {
		// 图片上传
		viewPager = new ViewPager(this);
		LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
				adjustSize(624), adjustSize(180));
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

	public class ImageAdapter extends PagerAdapter {
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page rebuild on notifyDataSetChanged, so added, removed or
			// delete-mode changes always redraw.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			ArrayList<UploadFile> imgFs = getImgFiles();
			int count = imgFs.size() + 1;
			if (count % 3 == 0) {
				return count / 3;
			} else {
				return count / 3 + 1;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LinearLayout view = (LinearLayout) inflate(R.layout.a_act_lingyang_publish_pic);
			ArrayList<UploadFile> imgFs = getImgFiles();
			for (int i = 0; i < 3; i++) {
				final View picRl = view.getChildAt(i);
				final ImageView picIv = findImageViewById(R.id.picIv, picRl);
				final ImageButton deleteIb = findImageButtonById(
						R.id.deleteIb, picRl);

				// Slot 0 is the add tile, and slot num shows photo num - 1. On page 1, i = 2 gives
				// slot 5, which is photo index 4.
				int num = position * 3 + i;

				if (num == 0) {
					viewShow(picRl);
					viewGone(deleteIb);
					setImageViewBg(picIv, R.drawable.icon_publish_add_pic);
					picIv.setTag(num);
					setClick(picIv);
				} else {
					if (num - 1 < imgFs.size()) {
						File file = imgFs.get(num - 1).getFile();
						if (file != null && file.exists()) {
							viewShow(picRl);
							String path = file.getAbsolutePath();
							setImageViewBg(picIv, path,
									R.drawable.default_avatar_pet);
							picIv.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									// Long-pressing any photo toggles delete buttons on all
									// photos; the rebuild applies the new isDelete value.
									isDelete = !isDelete;
									adapter.notifyDataSetChanged();
									return false;
								}
							});
							viewVisible(deleteIb, isDelete);
							// The tag holds the slot number, not the list index; clickDeletePic
							// subtracts one.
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
			// The page is tagged with its position so destroyItem can find it in the container.
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}

	private boolean isDelete = false;

	@ClickMethod(R.id.deleteIb)
	protected void clickDeletePic(View view) {
		// Converts the slot tag back to a list index, since slot 0 is the add tile.
		int num = (Integer) view.getTag() - 1;
		ArrayList<UploadFile> imgFs = getImgFiles();
		if (num < imgFs.size()) {
			imgFs.remove(num);
			adapter.notifyDataSetChanged();
		}
	}

	@ClickMethod(R.id.catIb)
	protected void clickCat(View view) {
		typeGroup.check(0);
	}

	@ClickMethod(R.id.dogIb)
	protected void clickDog(View view) {
		typeGroup.check(1);
	}

	@ClickMethod(R.id.otherIb)
	protected void clickOtherType(View view) {
		typeGroup.check(2);
	}

	@ClickMethod(R.id.recordLl)
	protected void clickMap(View view) {
		Intent intent = new Intent(getContext(), ActPublishMap.class);
		// Passes the current location to the map screen; the chosen one returns under request code
		// 25.
		intent.putExtra("loc", bgLoc);
		openActForResult(intent, 25);
	}

	public void clickReturn(View view) {
		closeAct();
	}

	/** 提交 */
	public void clickSubmit(View view) {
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
		PetAPI petAPI = new PetAPI(getContext());
		HttpParam hp = petAPI.getHttpParam();
		hp.add("city", bgLoc.getCity());
		hp.add("province", bgLoc.getProvince());
		hp.add("district", bgLoc.getDistrict());
		hp.add("location", bgLoc.getAddStr());
		hp.add("addr", bgLoc.getAddStr());
		// Coordinates go as one string, longitude first and latitude second.
		hp.add("loc", bgLoc.getLongitude() + "," + bgLoc.getLatitude());
		hp.add("pet_type", typeIndex == 0 ? "cat" : (typeIndex == 1 ? "dog" : "other"));
		hp.add("type", "owner");
		hp.add("linkman", nameStr);
		hp.add("tel", phoneStr);
		hp.add("title", title);
		hp.add("content", info);
		JSONArray ja = new JSONArray();
		// Sends the stored upload reply of each photo rather than the file, in list order.
		for (int i = 0; i < imgFs.size(); i++) {
			UploadFile uf = imgFs.get(i);
			JSONObject uploadJo = uf.getUploadJo();
			ja.put(uploadJo);
		}
		hp.add("pic_data", ja.toString());
		dialog = getAlertDialog();
		petAPI.SaveFind(hp, getHttpCallBack());
	}

	@HttpMethod(50)
	protected void tsSaveFind(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if(backResult(jo)){
				toast("发布成功");
				closeAct();
				return;
			}
		} catch (Exception e) {
			exception(task, e);
		}
		toast("发布失败了");
		dialogCancel(dialog);
	}
}
