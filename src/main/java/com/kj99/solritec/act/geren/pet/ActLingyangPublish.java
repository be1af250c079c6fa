/*
 * Screen for composing a pet adoption post. Each picture picked from the gallery or taken with the
 * camera is shrunk and uploaded at once, and the server's JSON reply is kept with the file in
 * imgFiles. Pet type, gender and fee are chosen in three CheckGroups. The address comes from
 * LocManager or from the map screen, and the contact fields are prefilled from MeManager. Submit
 * checks every field, then sends the upload replies as pic_data through UserAPI.saveLingyang.
 * Replies come back in the @HttpMethod handlers, which close the shared dialog opened when each
 * request starts.
 */
package com.kj99.solritec.act.geren.pet;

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
import com.kj99.solritec.api.UserAPI;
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

/**
 * 发布领养
 */
public class ActLingyangPublish extends BaseAct implements LocManager.LocCallBack{
	
	@InjectView(R.id.picLl)private LinearLayout picLl;
	@InjectView(R.id.catIb)private ImageView catIb;
	@InjectView(R.id.dogIb)private ImageView dogIb;
	@InjectView(R.id.otherIb)private ImageView otherIb;
	@InjectView(R.id.boyIb)private ImageView boyIb;
	@InjectView(R.id.girlIb)private ImageView girlIb;
	@InjectView(R.id.freeBt)private ImageView freeBt;
	@InjectView(R.id.needMoneyBt)private ImageView needMoneyBt;
	@InjectView(R.id.locationTv)private TextView locationTv;
	@InjectView(R.id.nameTv)private EditText nameTv;
	@InjectView(R.id.phoneTv)private EditText phoneTv;
	@InjectView(R.id.titleEt)private EditText titleEt;
	@InjectView(R.id.infoEt)private EditText infoEt;
	
	/**
	 * Indexes follow the views given at construction: type 0 cat, 1 dog, 2 other; gender 0 girl, 1
	 * boy; fee 0 free, 1 paid. clickSubmit sends these indexes or maps them, so changing the view
	 * order changes what is posted.
	 */
	private CheckGroup typeGroup,genderGroup,freeGroup;
	private ViewPager viewPager;
	private ImageAdapter adapter;
	/**
	 * Shown before the address in locationTv; addrStr keeps the bare address that clickSubmit
	 * checks for emptiness.
	 */
	private String locPre = "领养地址:";
	private String addrStr = "";
	private boolean isUpload = false;
	/**
	 * Set by callBack or by the map screen result, always together with addrStr, so a non-empty
	 * addrStr means clickSubmit can read city, province and coordinates from it.
	 */
	private BgLocation bgLoc;
	/**
	 * Shared by every thumbnail: when true all delete buttons show. A long press toggles it and
	 * clicking the add slot clears it.
	 */
	private boolean isDelete = false;
	/**
	 * Shown while an upload or save request is pending and closed by the matching response
	 * handler.
	 */
	private AlertDialog dialog;
	
	private static final int CAMERA_WITH_DATA = 1;
    private static final int PHOTO_PICKED_WITH_DATA = 0;
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Target of the current capture or pick; dealImage replaces it with the thumbnail file, and
     * tsUpload matches list entries against that path.
     */
    private File mCurrentPhotoFile;
    private ArrayList<UploadFile> imgFiles;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_lingyang_publish);
		
		initPicture();
		
		typeGroup = new CheckGroup(0,R.drawable.icon_check,R.drawable.icon_uncheck,catIb,dogIb,otherIb);
		genderGroup = new CheckGroup(0,R.drawable.icon_check,R.drawable.icon_uncheck,girlIb,boyIb);
		freeGroup = new CheckGroup(0,R.drawable.icon_check,R.drawable.icon_uncheck,freeBt,needMoneyBt);
		
		// The first fix arrives through callBack and fills the address label.
		LocManager.getInstance(getContext()).startLocation(this);
		
		MeManager meManager = MeManager.getInstance(getContext());
		if(meManager.hasMe()) {
			Me me = meManager.getMe();
			String name = me.getName();
			if(StrUtils.isNotBlank(name)) {
				setText(nameTv,name);
				// Puts the cursor after the prefilled text.
				nameTv.setSelection(name.length());
			}
			
			String mobile = me.getMobile();
			if(StrUtils.isNotBlank(mobile)) {
				setText(phoneTv,mobile);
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
	
	private void setLocationTv(String loc) {
		addrStr = loc;
		setText(locationTv,locPre+addrStr);
	}
	
	/**
	 * Only the add slot gets this click; the chooser opens while fewer than five pictures are
	 * held.
	 */
	@ClickMethod(R.id.picIv)
	protected void clickPic(View v) {
		ArrayList<UploadFile> imgFs = getImgFiles();
		if(imgFs.size()<5) {
			new AlertDialog.Builder(getActivity()).setTitle("选择相片")
			.setItems(new String[]{"从相册选取","拍照"}, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								getPicFromContent();
								break;
							case 1:
								getPicFromCapture();
								break;
							default:
								break;
							}
						}
					}).setNegativeButton("取消", null).show();
		} else {
			toast("只能上传5张");
		}
			// Runs in both branches, so opening the chooser or hitting the limit also hides all
			// delete buttons.
			isDelete = false;
			adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * If no app can handle the intent, the exception is swallowed and nothing happens.
	 */
	private void getPicFromContent() {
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
	
	/**
	 * The camera writes straight to mCurrentPhotoFile, so the CAMERA_WITH_DATA result carries no
	 * data and dealImage reads the path set here.
	 */
	private void getPicFromCapture() {
        // 判断是否挂载了SD卡
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR.mkdir();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } else {
        	toast("没有sd卡");
        }
    }
	
	private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, giving names like IMG_yyyyMMdd_HHmmss.jpg at one-second
        // resolution.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so mCurrentPhotoFile is not uploaded.
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				if(data!=null) {
					Uri originalUri = data.getData();
					Cursor cursor = getContentResolver().query(originalUri, null, null,null, null);
					// The gallery result is turned into a file path through the media DATA column.
					// Without a cursor, a row or that path the pick is ignored like a cancelled one.
					String path = cursor != null && cursor.moveToFirst() ? getCursorString(cursor,MediaStore.MediaColumns.DATA) : null;
					if(cursor != null) cursor.close();
					if(path != null) {
						mCurrentPhotoFile = new File(path);
						dealImage();
					}
				}
				break;
			case CAMERA_WITH_DATA:
				dealImage();
				break;
			// Fills the contact fields from the name and phone extras of the returned intent.
			case 18:
				String name = data.getStringExtra("name");
				String phone = data.getStringExtra("phone");
				setText(nameTv,name);
				setText(phoneTv,phone);
				break;
			// Result of clickMap: the map screen returns the chosen BgLocation under "loc", and it
			// replaces the located one.
			case 25:
				bgLoc = (BgLocation)data.getSerializableExtra("loc");
				setLocationTv(bgLoc.getAddStr());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The upload answer is handled in tsUpload, which also closes the dialog opened here.
	 */
	private void dealImage() {
		mCurrentPhotoFile = ImageUtils.getThumbUploadFile(getContext(), mCurrentPhotoFile);
		dialog = getAlertDialog();
		new ImageAPI(getContext()).upload(mCurrentPhotoFile, getHttpCallBack());
	}
	
    protected String getCursorString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // Returns null when the provider has no such column, so the pick is then dropped.
        return index < 0 ? null : cursor.getString(index);
    }
	
	@HttpMethod(20)
	protected void tsUpload(HttpTask task) {
		isUpload =false;
		JSONObject uploadJo = null;
		if (mCurrentPhotoFile != null) {
			try {
				 uploadJo = new JSONObject(task.getJson());
				isUpload = backResult(uploadJo);
			} catch (Exception e) {
				exception(task, e);
			}
		}
	if(isUpload) {
			ArrayList<UploadFile> imgFs = getImgFiles();
			int index = -1;
			for(int i=0;i<imgFs.size();i++) {
				UploadFile uploadFile = imgFs.get(i);
				String pathStr = uploadFile.getFile().getAbsolutePath();
				if(pathStr.equals(mCurrentPhotoFile.getAbsolutePath())) {
					index = i;
				}
			}
			if(index>=0) {
				imgFs.remove(index);
			}
			imgFs.add(0,new UploadFile(mCurrentPhotoFile, uploadJo));
			adapter.notifyDataSetChanged();
		} else {
			toast("图片加载失败了");
		}
		dialogCancel(dialog);
	}
	
	private ArrayList<UploadFile> getImgFiles() {
		if(imgFiles==null) {
			imgFiles = new ArrayList<UploadFile>();
		}
		return imgFiles;
	}
	
	private void initPicture() {
		// The 624 by 180 size goes through adjustSize before use.
		int w = adjustSize(624);
		int h = adjustSize(180);
		viewPager = new ViewPager(this);
		LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(w, h);
		picLl.addView(viewPager,ivLp);
		adapter = new  ImageAdapter();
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
	
	/**
	 * The tag is the slot number, and slot 0 is the add button, so tag 2 removes imgFiles[1]. The
	 * size check ignores tags past the end of the list.
	 */
	@ClickMethod(R.id.deleteIb)
	protected void clickDeletePic(View v) {
		int num = (Integer)v.getTag()-1;
		ArrayList<UploadFile> imgFs = getImgFiles();
		if(num<imgFs.size()) {
			imgFs.remove(num);
			adapter.notifyDataSetChanged();
		}
	}
	
	@ClickMethod(R.id.catIb)
	protected void clickCat(View v) {
		typeGroup.check(0);
	}
	
	@ClickMethod(R.id.dogIb)
	protected void clickDog(View v) {
		typeGroup.check(1);
	}
	
	@ClickMethod(R.id.otherIb)
	protected void clickOtherType(View v) {
		typeGroup.check(2);
	}
	
	@ClickMethod(R.id.boyIb)
	protected void clickBoy(View v) {
		genderGroup.check(1);
	}
	
	@ClickMethod(R.id.girlIb)
	protected void clickGirl(View v) {
		genderGroup.check(0);
	}
	
	@ClickMethod(R.id.freeBt)
	protected void clickFree(View v) {
		freeGroup.check(0);
	}
	
	@ClickMethod(R.id.needMoneyBt)
	protected void clickNeedMoney(View v) {
		freeGroup.check(1);
	}
	
	@ClickMethod(R.id.mapIv)
	protected void clickMap(View v) {
		Intent intent = new Intent(getContext(),ActPublishMap.class);
		intent.putExtra("loc", bgLoc);
		// Request code 25 is handled in onActivityResult, which takes the picked location.
		openActForResult(intent, 25);
	}
	
	public void clickReturn(View v) {
		closeAct();
	}
	
	/**
	 * Checks run in order and the first missing item shows a toast and stops: pictures, type,
	 * gender, fee, address, contact, title, description.
	 */
	public void clickSubmit(View v) {
		ArrayList<UploadFile> imgFs = getImgFiles();
		if(imgFs.size()<=0) {
			toast("还没有有添加图片~");
			return;
		}
		int typeIndex = typeGroup.getCheckIndex();
		if(typeIndex<0) {
			toast("还没有选择宠物的类型~");
			return;
		}
		int genderIndex = genderGroup.getCheckIndex();
		if(genderIndex<0) {
			toast("还没有选择宠物的性别~");
			return;
		}
		int freeIndex = freeGroup.getCheckIndex();
		if(freeIndex<0) {
			toast("还没有选择是否收费~");
			return;
		}
		if(StrUtils.isEmpty(addrStr)) {
			toast("还没有填写领养地址~");
			return;
		}
		String phoneStr = phoneTv.getText().toString();
		String nameStr = nameTv.getText().toString();
		if(StrUtils.isEmpty(nameStr)||StrUtils.isEmpty(phoneStr)) {
			toast("联系人信息不完整~");
			return;
		}
		String title = titleEt.getText().toString();
		if(StrUtils.isEmpty(title)) {
			toast("还没有填写标题~");
			return;
		}
		String info = infoEt.getText().toString();
		if(StrUtils.isEmpty(info)) {
			toast("还没有填写简介~");
			return;
		}
		UserAPI userAPI = new UserAPI(getContext());
		HttpParam hp = userAPI.getHttpParam();
		hp.add("city", bgLoc.getCity());
		hp.add("province", bgLoc.getProvince());
		hp.add("district", bgLoc.getDistrict());
		hp.add("location", bgLoc.getAddStr());
		hp.add("addr", bgLoc.getAddStr());
		// Sent as "longitude,latitude"; location and addr both carry the same address text.
		hp.add("loc", bgLoc.getLongitude()+","+bgLoc.getLatitude());
		hp.add("pet_type", typeIndex==0?"cat":(typeIndex==1?"dog":"other"));
		// Gender and fee are sent as their group indexes, 0 or 1.
		hp.add("pet_gender", genderIndex+"");
		hp.add("is_free", freeIndex+"");
		hp.add("linkman", nameStr);
		hp.add("tel", phoneStr);
		hp.add("title", title);
		hp.add("content", info);
		// pic_data is the list of server upload replies in list order, newest first, not the local
		// files.
		JSONArray ja = new JSONArray();
		for(int i=0;i<imgFs.size();i++) {
			UploadFile uf = imgFs.get(i);
			JSONObject uploadJo = uf.getUploadJo();
			ja.put(uploadJo);
		}
		hp.add("pic_data", ja.toString());
		dialog = getAlertDialog();
		userAPI.saveLingyang(hp, getHttpCallBack());
	}
	
	@HttpMethod(49)
	protected void tsSaveLingYang(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if(backResult(jo)) {
				toast("发布成功");
				closeActForResultOk();
				return;
			}
		} catch (JSONException e) {
			exception(task, e);
		}
		toast("发布失败了");
		dialogCancel(dialog);
	}
	
	
	/**
	 * Each page holds three slots. Slot 0 is the add button and slot k shows imgFiles[k-1].
	 */
	public class ImageAdapter extends PagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how
			// list changes and the isDelete flag reach the screen.
			return POSITION_NONE;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			ArrayList<UploadFile> imgFs = getImgFiles();
			// Pages are (n + 1) / 3 rounded up for n pictures: 4 pictures make 5 slots and 2
			// pages, 5 pictures make 6 slots and still 2 pages.
			int count = imgFs.size()+1;
			return count%3==0?count/3:(count/3+1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout view = (LinearLayout)inflate(R.layout.a_act_lingyang_publish_pic);
			ArrayList<UploadFile> imgFs = getImgFiles();
			for(int i=0;i<3;i++) {
				View picRl = view.getChildAt(i);
				ImageView picIv = findImageViewById(R.id.picIv,picRl);
				ImageButton deleteIb = findImageButtonById(R.id.deleteIb,picRl);
				
				int num = position*3+i;
				if(num==0) {
					viewShow(picRl);
					viewGone(deleteIb);
					setImageViewBg(picIv,R.drawable.icon_publish_add_pic);
					picIv.setTag(num);
					setClick(picIv);//点击添加图片
				} else if((num-1)<imgFs.size()) {
					File file = imgFs.get(num-1).getFile();
					// A picture whose file is gone hides its slot but stays in the list and is
					// still posted.
					if(file!=null&&file.exists()) {
						viewShow(picRl);
						String path = file.getAbsolutePath();
						setImageViewBg(picIv,path,R.drawable.default_avatar_pet);
						picIv.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Toggles delete mode for all thumbnails at once. Returning false
								// leaves the event unconsumed.
								isDelete = !isDelete;
								adapter.notifyDataSetChanged();
								return false;
							}
						});
						
						viewVisible(deleteIb,isDelete);
						deleteIb.setTag(num);
						setClick(deleteIb);
					} else {
						viewGone(picRl);
					}
				} else {
					viewGone(picRl);
				}
			}
			
			// destroyItem finds this page again by this position tag.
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
