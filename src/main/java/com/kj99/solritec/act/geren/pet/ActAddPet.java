/*
 * Runs a screen that adds a new pet, or edits the one passed in the "pet" intent extra. Click
 * handlers keep the form in three index fields: typeIndex (0 cat, 1 dog), genderIndex (1 male, 0
 * female) and sizeIndex (into size[]). Birthday and variety are read back from the text views,
 * which the wheel pickers fill in, and each picker is built the first time it opens. For the
 * avatar, a camera shot is sent to a crop screen, or a gallery pick is cropped in place; the
 * cropped bitmap is saved to myAvatar.jpg and uploaded, and tsUpload keeps the returned src in
 * avatarSrc. clickSave checks the form and builds the request parameters, then sends addPet only
 * after a location fix; tsAddPet handles the reply and closes the screen.
 */
package com.kj99.solritec.act.geren.pet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.DateUtilsNew;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.ImageAPI;
import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.BgLocation;
import com.kj99.solritec.bean.Pet;
import com.kj99.solritec.manager.LocManager;
import com.kj99.solritec.view.CircularImageNew;
import com.kj99.solritec.view.wheelview.ArrayWheelAdapter;
import com.kj99.solritec.view.wheelview.OnWheelChangedListener;
import com.kj99.solritec.view.wheelview.WheelView;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.image.ImageUtils;
import com.kj99.core.ui.BaseAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ActAddPet extends BaseAct {
	/**
	 * Request code for the camera capture; its result is passed on to the crop screen.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	/**
	 * Request code shared by the crop screen and the gallery pick, since both return the cropped
	 * bitmap inline.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	/**
	 * Folder the camera writes the full-size photo into, through EXTRA_OUTPUT.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private boolean isAvatar;
	@InjectView(R.id.wheelDateLl)
	private LinearLayout wheelDateLl;
	@InjectView(R.id.petAvatarCiv)
	private CircularImageNew petAvatarCiv;
	@InjectView(R.id.sizeRl)
	private LinearLayout sizeRl;
	@InjectView(R.id.wheelDateTypeLl)
	private LinearLayout wheelDateTypeLl;
	
	private String imageUrl;
	@InjectView(R.id.typeWv)
	private WheelView typeWv;
	@InjectView(R.id.yearWv)
	private WheelView yearWv;
	@InjectView(R.id.monthWv)
	private WheelView monthWv;
	@InjectView(R.id.dayWv)
	private WheelView dayWv;
	@InjectView(R.id.boyIb)
	private TextView boyIb;
	@InjectView(R.id.smallIb)
	private TextView smallIb;
	@InjectView(R.id.middleIb)
	private TextView middleIb;
	@InjectView(R.id.largeIb)
	private TextView largeIb;
	@InjectView(R.id.girlIb)
	private TextView girlIb;
	@InjectView(R.id.dogIb)
	private TextView dogIb;
	@InjectView(R.id.catIb)
	private TextView catIb;
	/**
	 * Server path of the uploaded avatar. It stays null until an upload response succeeds, and
	 * clickSave sends it as pet_avatar only when it is not blank.
	 */
	private String avatarSrc;  
	/**
	 * sizeIndex is an index into both size[] and ibs[], so it must stay between 0 and 2.
	 */
	private int sizeIndex = 0;
	private int typeIndex = 1;
	private int genderIndex = 1;
	@InjectView(R.id.nameEt)
	private EditText nameEt;
	private AlertDialog alertDialog;
	@InjectView(R.id.register_bt_register)
	private Button register_bt_register;
	private int visibleItems = 5;
	@InjectView(R.id.birthdayTv)
	private TextView birthdayTv;
	private boolean initBirthTv = false;

	@InjectView(R.id.typeTv)
	private TextView typeTv;
	@InjectView(R.id.titleTv)
	private TextView titleTv;

	// 初始化年月日
	private int initYearItem = 29;
	/**
	 * Month and day are replaced by today's date in initWheelDate. The year wheel starts at index
	 * initYearItem, and the day list is first built for that year.
	 */
	private int initMonthItem = 5;
	private int initDayItem = 14;

	/**
	 * Current wheel positions. The year listener rebuilds the day list only while currentMonthItem
	 * is 1, the one month index it treats as having a year-dependent day count.
	 */
	private int currentYearItem = initYearItem;
	private int currentMonthItem = initMonthItem;
	private int currentDayItem = initDayItem;
	private int initTypeItem = 0;
	private boolean isInitDate;// 日期控件是否初始化
	private boolean isInitTypeDate;// 猫狗控件是否初始化
	private Pet pet;
	private boolean isCat;
	/**
	 * Size buttons in the same order as size[], so button i stands for size[i].
	 */
	private TextView[] ibs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_add_pet);
		// Built before initPet runs, because clickCat and clickSize loop over this array.
		ibs = new TextView[] { smallIb, middleIb, largeIb };
		// A null extra means add mode. Otherwise initPet fills the form from this pet, and
		// clickSave sends only the fields that differ from it.
		pet = (Pet) getIntent().getSerializableExtra("pet");
		if (pet != null) {
			initPet();
		}
		// Tapping the name field closes both picker panels.
		nameEt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewGone(wheelDateLl);
				viewGone(wheelDateTypeLl);
			}
		});
	}

	/**
	 * Cat varieties for typeWv. Entry 0 becomes typeTv's default text when the picker is first
	 * built.
	 */
	private String[] catsType = new String[] { "混血儿", "布偶猫", "伯曼猫", "波斯猫",
			"巴厘猫", "金吉拉", "拉邦猫", "美国卷耳猫", "缅因猫", "挪威森林猫", "内华达猫", "索马里猫",
			"塞尔凯克卷毛猫", "山东狮子猫", "土耳其梵猫", "土耳其安哥拉猫", "威尔士猫", "喜玛拉雅猫", "西伯利亚猫",
			"暹罗猫", "埃及猫", "奥西猫", "阿比西尼亚猫", "波米拉猫", "东奇尼猫", "德文卷毛猫", "东方猫", "俄罗斯蓝猫",
			"哈瓦纳棕毛猫", "褴褛猫", "柯拉特猫", "柯尼斯卷毛猫", "卡尔特猫", "美国短尾猫", "美国硬毛猫", "孟买猫",
			"曼岛猫", "美国短毛猫", "缅甸猫", "曼切堪猫", "欧洲缅甸猫", "日本短尾猫", "苏格兰折耳猫", "新加坡猫",
			"雪鞋猫", "英国短毛猫", "异国猫", "重点色短毛猫", "中国狸花猫", "彼得秃猫", "加拿大无毛猫" };

	private String[] dogsType = new String[] { "混血儿", "贵宾", "泰迪", "比熊犬", "博美犬",
			"吉娃娃", "约克夏", "迷你贵宾", "迷你雪纳瑞", "西高地", "威尔士柯基", "法国斗牛", "巴哥犬", "蝴蝶犬",
			"日本尖嘴", "北京犬", "玛尔济斯", "腊肠犬", "迷你品", "西施犬", "中型犬", "萨摩耶犬", "哈士奇",
			"松狮犬", "边境牧羊犬", "英国斗牛", "喜乐蒂", "标准贵宾", "标准雪纳瑞", "美国可卡", "牛头梗",
			"英国可卡", "柴犬", "沙皮犬", "比格犬", "巨型贵宾", "史宾格", "巴吉度", "大型犬", "金毛寻回犬",
			"阿拉斯加", "藏獒", "古牧", "拉布拉多犬", "大白熊", "德国牧羊犬", "苏牧", "罗威纳", "其它狗狗",
			"杜宾", "圣伯纳", "阿富汗", "秋田犬", "巨型雪纳瑞", "斑点狗", "灵缇", "拳师" };
	/**
	 * Size codes sent as pet_size, indexed by sizeIndex.
	 */
	private String[] size = new String[] { "s", "m", "l" };

	/**
	 * 初始化宠物信息
	 */
	private void initPet() {
		setText(titleTv, "编辑宠物");
		ImageUtils.setImageViewBg(getContext(), petAvatarCiv,
				pet.getPetAvatar(), R.drawable.default_avatar_pet,
				AppConfigs.getImageFileDir(getContext()));
		nameEt.setText(pet.getPetName());
		// typeIndex is set before each click call, so isChange is false inside them and typeTv
		// keeps the saved variety. clickCat forces size 0 and hides medium and large; for a dog,
		// clickSize then restores the saved size.
		if (pet.getPetType().equals("cat")) {
			typeIndex = 0;
			clickCat(null);
		} else {
			typeIndex = 1;
			clickDog(null);
			clickSize(pet.getPetSizeIndex());
		}
		
		// Only the string "1" counts as male; any other value highlights female.
		if(pet.getPetGender().equals("1")){
			boyIb.setBackgroundResource(R.drawable.bg_add_pet_check);  // 1为公，0为母
			girlIb.setBackgroundResource(R.drawable.bg_add_pet_uncheck);
		}else{
			boyIb.setBackgroundResource(R.drawable.bg_add_pet_uncheck);
			girlIb.setBackgroundResource(R.drawable.bg_add_pet_check);
		}
		// Shows the saved birthday and variety. getYmd still returns "--" until the date picker
		// has been opened.
		setText(birthdayTv, pet.getPetBirthday());
		setText(typeTv, pet.getPetVarieties());
		// Repeats the type mapping and sets genderIndex to match the button highlighted above.
		typeIndex = pet.getPetType().equals("cat") ? 0 : 1;
		genderIndex = pet.getPetGender().equals("1") ? 1 : 0;  // 1为公，0为母
		if(typeIndex==1){
			sizeIndex = pet.getPetSizeIndex();
		}
	}

	public void clickReturn(View view) {
		closeAct();
	}

	/**
	 * 点击了生日，显示日期选择
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.birthdayTv)
	protected void clickBirthday(View view) {
		inputHidden(nameEt);
		viewShow(wheelDateLl);
		viewGone(wheelDateTypeLl);
		// The date wheels are built on the first open only; later opens keep the user's last
		// position.
		if (isInitDate) {
		} else {
			isInitDate = !isInitDate;
			initWheelDate();
		}
	}

	/**
	 * 显示年月日
	 */
	private void initWheelDate() {
		// Calendar.MONTH is already zero-based, and DAY_OF_MONTH minus 1 turns the day into a
		// wheel index. For example, the 15th of the third month gives month 2 and day 14.
		Calendar calendar = Calendar.getInstance();
		initMonthItem = calendar.get(Calendar.MONTH);
		initDayItem = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		yearWv.setVisibleItems(visibleItems);
		monthWv.setVisibleItems(visibleItems);
		dayWv.setVisibleItems(visibleItems);
		String[] yearArray = DateUtilsNew.getYearArray();
		yearWv.setAdapter(new ArrayWheelAdapter<String>(yearArray));
		// If the year changes while month index 1 is shown, the day list is rebuilt for the new
		// year. A saved day index past its end is clamped: with 28 entries, index 28 becomes 27.
		yearWv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(currentMonthItem==1){
					String nowYear = getWvItem(yearWv);
					String[] dayArray = DateUtilsNew.getDayArray(nowYear, currentMonthItem);
					dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
					if (currentDayItem >= dayArray.length)
						currentDayItem = dayArray.length - 1;
					dayWv.setCurrentItem(currentDayItem);
				}
					
				currentYearItem = newValue;
				setBirthTv();
			}
		});
		yearWv.setCurrentItem(initYearItem);
		monthWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew
				.getMonthArray()));
		// Every month change rebuilds the day list for the year now shown and clamps the day index
		// in the same way.
		monthWv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String nowYear = getWvItem(yearWv);
				String[] dayArray = DateUtilsNew.getDayArray(nowYear, newValue);
				dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
				if (currentDayItem >= dayArray.length)
					currentDayItem = dayArray.length - 1;
				dayWv.setCurrentItem(currentDayItem);
				currentMonthItem = newValue;
				setBirthTv();
			}
		});
		monthWv.setCurrentItem(initMonthItem);
		
		// Starts the day list from the initYearItem year and today's month index.
		dayWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew.getDayArray(
				yearArray[initYearItem], initMonthItem)));
		dayWv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDayItem = newValue;
				setBirthTv();
			}
		});
		dayWv.setCurrentItem(initDayItem);
	}

	/**
	 * Shows the picked date, and in edit mode adds the original birthday in parentheses after
	 * "原:".
	 */
	private void setBirthTv() {
		if (!initBirthTv)
			initBirthTv = true;
		setText(birthdayTv, getYmd() + (pet == null ? "" : "(原:"+pet.getPetBirthday()+")"));
	}

	/**
	 * Each empty part gives "", so before the wheels exist the result is "--", which clickSave
	 * rejects for a new pet.
	 */
	private String getYmd() {
		return getWvItem(yearWv)+"-"+getWvItem(monthWv)+"-"+getWvItem(dayWv);
	}
	/**
	 * The same three parts as getYmd, with no separator.
	 */
	private String getUploadYmd() {
		return getWvItem(yearWv) + getWvItem(monthWv)
				+ getWvItem(dayWv);
	}

	/**
	 * Returns "" on any exception, such as a wheel that has no adapter yet, so callers never see
	 * an error from it.
	 */
	private String getWvItem(WheelView wv) {
		String item = "";
		try {
			item = wv.getAdapter().getItem(wv.getCurrentItem());
		} catch (Exception e) {
		}
		return item;
	}

	@ClickMethod(R.id.typeLl)
	protected void clickType(View view) {
		inputHidden(nameEt);
		if (typeIndex < 0) {
			toast("请先选择宠物的类型");
		} else {
			// Opens or closes the variety panel and always closes the date panel. The variety
			// wheel is built on its first open.
			viewShowOrHidden(wheelDateTypeLl);
			viewGone(wheelDateLl);
			if (isInitTypeDate) {
			} else {
				isInitTypeDate = !isInitTypeDate;
				initWheelTypeDate();
			}
		}
	}

	/**
	 * 设置品种
	 */
	private void setTypeWv() {
		// Loads the list that matches typeIndex and moves back to its first entry.
		typeWv.setAdapter(new ArrayWheelAdapter<String>(
						typeIndex == 0 ? catsType
								: dogsType));
		typeWv.setCurrentItem(0);
	}

	/**
	 * 显示品种选择
	 */
	private void initWheelTypeDate() {
		typeWv.setVisibleItems(visibleItems);
		String[] varieties = typeIndex == 0 ? catsType : dogsType;
		// The listener copies each newly selected variety into typeTv. After that, typeTv is set
		// to entry 0, so opening the picker replaces any earlier text, including a saved variety
		// in edit mode.
		typeWv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String type = getWvItem(typeWv);
				setText(typeTv,type);
			}
		});
		setTypeWv();
		setText(typeTv, varieties[0]);
	}

	@ClickMethod(R.id.petAvatarRl)
	protected void clickAvatar(View view) {
		wheelHidden();
		new AlertDialog.Builder(this)
				.setTitle("选择相片")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(new String[] { "拍照选取", "从相册选取" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Dialog item 0 starts the camera and item 1 the gallery; the
								// cancel button does nothing.
								switch (which) {
								case 0:
									getPicFromCapture();
									break;
								case 1:
									getPicFromContent();
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than resultOk(), such as a cancelled capture or pick, is ignored.
		if (resultCode == resultOk()) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// The camera wrote its image into mCurrentPhotoFile, which now goes to the crop
				// screen.
				doCropPhoto(mCurrentPhotoFile);
				break;
			case PHOTO_PICKED_WITH_DATA:
				// Both the crop intent and the pick intent ask for return-data, so the cropped
				// bitmap arrives inline in the "data" extra. A gallery that ignores that and returns
				// only an address is ignored like a cancelled pick.
				Bitmap myBitmap = data.getParcelableExtra("data");
				if (myBitmap == null) {
					break;
				}
				// JPEG at full quality, written to the fixed file name below.
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				int quality = 100;
				OutputStream stream = null;
				// mCurrentPhotoFile is repointed from the camera photo to myAvatar.jpg in the app
				// image folder, so each new avatar overwrites the last one.
				mCurrentPhotoFile = createFile(
						AppConfigs.getImageFileDir(getContext()),
						"myAvatar.jpg");
				try {
					if (mCurrentPhotoFile == null) {
						toast("图片上传失败");
						return;
					}
					stream = new FileOutputStream(mCurrentPhotoFile);
				} catch (Exception e) {
					exception(e);
				}
				myBitmap.compress(format, quality, stream);
				try {
					stream.close();
				} catch (Exception e) {
					exception(e);
				}
				// The preview shows at once. avatarSrc is set only when the upload reply arrives,
				// so a save made before then leaves pet_avatar out.
				petAvatarCiv.setBackgroundDrawable(new BitmapDrawable(myBitmap));
				new ImageAPI(getContext()).upload(mCurrentPhotoFile,getHttpCallBack());
				break;
			default:
				break;
			}
		}
	}
	/**图片上传*/

	@HttpMethod(20)
	protected void tsUpload(HttpTask task) {
		// Stores the server src of a successful upload. A parse error goes to exception() and
		// leaves avatarSrc unchanged.
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				avatarSrc=jo.getString("src");
			}
		} catch (Exception e) {
			exception(task, e);
		}
	}

	/**
	 * Creates the folder tree and an empty file when they are missing. An existing file is
	 * returned as is and is overwritten by the caller's stream. Returns null if createNewFile
	 * throws.
	 */
	private File createFile(String dir, String fileName) {
		File file = null;
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		file = new File(dirFile, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				file = null;
				exception(e);
			}
		}
		return file;
	}

	/**
	 * Holds the camera target between capture and result, and afterwards the avatar file that is
	 * uploaded.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	/**
	 * 用户点击了从照相机获取
	 */
	private void getPicFromCapture() {
		// The camera path needs mounted external storage; otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();// 创建照片的存储目录
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			// 给新照的照片文件命名
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			openActForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	/**
	 * 生成照片的文件名
	 */
	private String getPhotoFileName() {
		// 'IMG' is a quoted literal followed by date and time down to the second, so two captures
		// in the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 以下功能用于处理裁剪用户头像
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			openActForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			toast("图片上传失败");
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// Asks for a 1:1 crop scaled to 200 by 200 and returned inline through "return-data",
		// which onActivityResult reads from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 用户点击了从相册获取
	 */
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			openActForResult(intent,
					PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			toast("图片上传失败");
		}
	}

	/**
	 * Constructs an intent for image picking. 启动手机相册的意图
	 */
	public static Intent getPhotoPickIntent() {
		// Puts the same crop extras on a content pick, so a gallery that honours them returns an
		// already cropped bitmap.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 用户点击了猫
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.catIb)
	protected void clickCat(View view) {
		wheelHidden();
		// The list is reset only when switching from dog. Unlike clickDog, this reset does not
		// wait for the variety wheel to have been built.
		boolean isChange = typeIndex == 1;
		typeIndex = 0;
		if(isChange){
			setTypeWv();
			setText(typeTv, "选择爱宠的品种");
		}
		// Cats always use size 0 and show only the small button.
		clickSize(0);
		viewGone(middleIb);
		viewGone(largeIb);
		catIb.setBackgroundResource(R.drawable.bg_add_pet_check);
		dogIb.setBackgroundResource(R.drawable.bg_add_pet_uncheck);
	}

	/**
	 * Closes the keyboard and both picker panels. Each form click calls this first.
	 */
	private void wheelHidden() {
		inputHidden(nameEt);
		viewGone(wheelDateLl);
		viewGone(wheelDateTypeLl);
	}

	/**
	 * 用户点击了狗
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.dogIb)
	protected void clickDog(View view) {
		wheelHidden();
		// If the variety wheel has not been built yet, initWheelTypeDate will load the dog list
		// when it first opens, so no reset is needed. sizeIndex is kept as it was.
		boolean isChange = typeIndex == 0&&isInitTypeDate;
		typeIndex = 1;
		if(isChange){
			setTypeWv();
			setText(typeTv, "选择爱宠的品种");
		}
		viewShow(middleIb);
		viewShow(largeIb);
		catIb.setBackgroundResource(R.drawable.bg_add_pet_uncheck);
		dogIb.setBackgroundResource(R.drawable.bg_add_pet_check);
	}

	/**
	 * 用户点击了相对应的文本框
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.boyIb)
	protected void clickBoy(View view) {
		wheelHidden();
		genderIndex = 1;  // 1为公，0为母
		girlIb.setBackgroundResource(R.drawable.bg_add_pet_uncheck);
		boyIb.setBackgroundResource(R.drawable.bg_add_pet_check);
	}

	/**
	 * 用户点击了相对应的文本框
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.girlIb)
	protected void clickGirl(View view) {
		wheelHidden();
		genderIndex = 0;  // 1为公，0为母
		boyIb.setBackgroundResource(R.drawable.bg_add_pet_uncheck);
		girlIb.setBackgroundResource(R.drawable.bg_add_pet_check);
	}

	/**
	 * 用户点击了相对应的文本框
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.smallIb)
	protected void clickSmall(View view) {
		clickSize(0);
	}

	/**
	 * 用户点击了相对应的文本框
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.middleIb)
	protected void clickMiddle(View view) {
		clickSize(1);
	}

	/**
	 * 用户点击了相对应的文本框
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.largeIb)
	protected void clickLarge(View view) {
		clickSize(2);
	}

	/**
	 * 点击了体形
	 * 
	 * @param index
	 */
	private void clickSize(int index) {
		// Stores the index and highlights the matching button, unchecking the other two.
		wheelHidden();
		sizeIndex = index;
		for (int i = 0; i < ibs.length; i++) {
			TextView ib = ibs[i];
			if (i == index) {
				ib.setBackgroundResource(R.drawable.bg_add_pet_check);
			} else {
				ib.setBackgroundResource(R.drawable.bg_add_pet_uncheck);
			}
		}
	}

	public void clickSave(View view) {
		final UserAPI userAPI = new UserAPI(getContext());
		final HttpParam hp = userAPI.getHttpParam();
		String name = nameEt.getText().toString();
		if (StrUtils.isEmpty(name)) {
			toast("还没有填名字");
			return;
		} 
		if (typeIndex < 0) {
			toast("还没有选宠物类型");
			return;
		} 
		if (genderIndex < 0) {
			toast("还没有选性别");
			return;
		} 
		if (typeIndex == 1 && sizeIndex < 0) {
			toast("还没有选狗狗体型");
			return;
		}
		// The variety comes from the label, and the placeholder prompt counts as not chosen.
		String type = typeTv.getText().toString();
		if (StrUtils.isEmpty(type)||type.equals("选择爱宠的品种")) {
			toast("还没有填宠物品种");
			return;
		}
		String birthday = getYmd();
		boolean isChange = false;
		//添加宠物
		if (pet==null) {
			log("birthday:"+birthday);
			// A new pet needs a birthday picked on the wheels; "--" means the picker was never
			// opened.
			if(StrUtils.isEmpty(birthday)||birthday.equals("--")){
				toast("还没有填生日");
				return;
			}
			// Add mode sends every field, and the avatar only once it has been uploaded.
			if(StrUtils.isNotBlank(avatarSrc)){
				hp.add("pet_avatar",avatarSrc);
			}
			hp.add("pet_name", name);
			hp.add("pet_type", typeIndex == 1 ? "dog" : "cat");
			hp.add("pet_varieties", type);
			hp.add("pet_birthday", birthday);
			hp.add("pet_gender", genderIndex);  // 1为公，0为母
			if (typeIndex == 1&& sizeIndex >= 0) {
				hp.add("pet_size", size[sizeIndex]);
			}
			// A new pet always counts as a change, so a request is always sent.
			isChange = true;
		} 
		//修改宠物
		else {
			// Edit mode adds only the fields that differ from the original pet. A fresh avatar
			// upload always counts as a change.
			if(StrUtils.isNotBlank(avatarSrc)){
				isChange = true;
				hp.add("pet_avatar",avatarSrc);
			}
			if(!name.equals(pet.getPetName())){
				isChange = true;
				hp.add("pet_name", name);
			}
			String petType = typeIndex == 1 ? "dog" : "cat";
			if(!petType.equals(pet.getPetType())){
				isChange = true;
				hp.add("pet_type", petType);
			}

			if(!type.equals(pet.getPetVarieties())){
				isChange = true;
				hp.add("pet_varieties", type);
			}

			// The birthday is compared only when the date picker was opened, since otherwise
			// getYmd gives "--" and would always look changed.
			if(isInitDate&&!birthday.equals(pet.getPetBirthday())){
				isChange = true;
				hp.add("pet_birthday", birthday);
			}
			// The stored gender is a string, so genderIndex is turned into text before comparing.
			if(!(pet.getPetGender().equals(genderIndex+""))){
				isChange = true;
				hp.add("pet_gender", genderIndex);  // 1为公，0为母
			}
			// Size is compared and sent only for dogs.
			if (typeIndex == 1&& sizeIndex >= 0&&sizeIndex!=pet.getPetSizeIndex()) {
				isChange = true;
				hp.add("pet_size", size[sizeIndex]);
			}
			// The id is always added in edit mode, so the request carries which pet it refers to.
			hp.add("id", pet.getId());
		}
		// With nothing changed, no request is sent; the success toast is shown and the screen
		// closes.
		if(isChange){
			// Kept so tsAddPet can dismiss it when the reply arrives.
			alertDialog = getAlertDialog();
			// The request waits for a location fix. Only new pets send it, as "lng,lat".
			LocManager.getInstance(getContext()).startLocation(new LocManager.LocCallBack() {
				public void callBack(BgLocation location) {
					if(pet==null){
						hp.add("loc",location.getLongitude()+","+location.getLatitude());
					}
					userAPI.addPet(hp, getHttpCallBack());
				}
			});
		}else{
			toast("修改成功");
			closeAct();
		}
	}

	/**
	 * 添加宠物
	 * 
	 * @param task
	 */
	@HttpMethod(21)
	protected void tsAddPet(HttpTask task) {
		// On success, shows add or edit text depending on pet, and returns the request's pet_name
		// value in the "petName" extra.
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				toast(pet==null?"添加成功":"修改成功");
				Intent data = new Intent();
				data.putExtra("petName", (String) task.getParam().getValue("pet_name"));
				closeActForResultOk(data);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(task, e);
		}
		// Runs after success, failure and exceptions alike, so the dialog is always dismissed.
		dialogCancel(alertDialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open picker first, the date panel before the variety panel. The default
		// back action runs only when neither panel is visible.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wheelDateLl.getVisibility() == View.VISIBLE) {
				viewGone(wheelDateLl);
				return true;
			}
			if (wheelDateTypeLl.getVisibility() == View.VISIBLE) {
				viewGone(wheelDateTypeLl);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A tap on the shadow closes both picker panels.
	 */
	public void clickShadow(View view) {
		viewGone(wheelDateLl);
		viewGone(wheelDateTypeLl);
	}
}
