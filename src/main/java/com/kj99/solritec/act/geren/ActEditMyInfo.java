/*
 * Activity screen for editing the signed-in user's profile: avatar, nickname, phone, gender,
 * email, password, and QQ and Weibo account bindings. init fills the views from a cached Me
 * object. Each click either opens another activity for a result, shows a dialog, or sends a
 * UserAPI or ImageAPI request through the shared HTTP callback. Responses arrive in the
 * @HttpMethod-annotated ts* methods, which on success edit the cached Me, persist it with
 * MeManager.setMe and usually call init again to redraw. Changing the avatar chains camera or
 * gallery, a 200x200 crop, an image upload and then an avatar update request, linked through
 * onActivityResult and the response handlers.
 */
package com.kj99.solritec.act.geren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solritec.core.open.loginqq.ILoginQQ;
import cn.solritec.core.utils.LoginUtils;
import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.act.passport.ActChangePhone;
import com.kj99.solritec.act.passport.ActChangePsw;
import com.kj99.solritec.act.passport.ActChangeUsername;
import com.kj99.solritec.act.passport.ActCompleteEmailLogin;
import com.kj99.solritec.act.passport.ActWeibo;
import com.kj99.solritec.api.ImageAPI;
import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.bean.passport.QQInfo;
import com.kj99.solritec.bean.passport.WeiboInfo;
import com.kj99.solritec.contants.WeiboConstants;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.ui.BaseAct;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ActEditMyInfo extends BaseAct {
	private MeManager meManager;
	/**
	 * Public camera folder on external storage; camera shots are written here before they are
	 * cropped.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Holds the camera capture target, and is later reused for the local JPEG written from the
	 * cropped bitmap before upload.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	/**
	 * A camera shot returns with 0 and is passed to the crop activity. The crop, like a gallery
	 * pick, returns with 1, so both paths end in the same branch of onActivityResult.
	 */
	private static final int CAMERA_WITH_DATA = 0;// 照相
	private static final int PHOTO_PICKED_WITH_DATA = 1;// 相册
	
	/**
	 * Loaded lazily by getMe and shared by every handler; handlers edit this same object and then
	 * persist it with MeManager.setMe.
	 */
	private Me me;
	
	@InjectView(R.id.avatarCiv)
	private ImageView avatarCiv;
	@InjectView(R.id.usernameTv)
	private TextView usernameTv;
	@InjectView(R.id.phoneTv)
	private TextView phoneTv;
	@InjectView(R.id.genderIv)
	private ImageView genderIv;
	@InjectView(R.id.emailRl)
	private RelativeLayout emailRl;
	@InjectView(R.id.emailLineLl)
	private LinearLayout emailLineLl;
	@InjectView(R.id.emailLl)
	private LinearLayout emailLl;
	@InjectView(R.id.pswRl)
	private RelativeLayout pswRl;

	@InjectView(R.id.qqTv)
	private TextView qqTv;

	@InjectView(R.id.weiboTv)
	private TextView weiboTv;

	private String avatarSrc;

	private AlertDialog genderAd;

	/**
	 * Shown while QQ login runs; it is cancelled both when login completes and after the bind
	 * response is handled.
	 */
	private AlertDialog dialog; // 登录时的提示框

	/**
	 * Set just before bindQQ is sent and read by tsBindQQ, which stores it on Me once the server
	 * confirms.
	 */
	private QQInfo qqinfo;

	/**
	 * Set in weiboDeal just before bindWeibo is sent and read by tsBindWeibo to store the bound
	 * account.
	 */
	private WeiboInfo weiboInfo;

	private boolean isAvatar;

	private String imageUrl;

	private SsoHandler mSsoHandler;

	private AuthListener authListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_act_edit_my_info);
		MeManager meManager = getMeManager();
		// Without a signed-in user there is nothing to show, so the screen closes instead of
		// calling init.
		if (!meManager.hasMe()) {
			this.toast("出现错误");
			this.closeAct();
		} else
			init();
	}

	private void init() {
		Me me = getMe();
		setImageViewSrc(avatarCiv, me.getAvatar(), R.drawable.default_avatar_pet);
		setText(usernameTv, me.getName());
		String mobile = me.getMobile();
		setText(phoneTv, StrUtils.isEmpty(mobile) ? "请添加手机号" : mobile);
		// Gender "1" shows the male icon; any other value, including "0", shows the female icon.
		setImageViewBg(genderIv, me.getGender().equals("1") ? R.drawable.icon_edit_info_man
				: R.drawable.icon_edit_info_woman);

		String email = me.getEmail();
		boolean emailIsEmpty = strIsEmpty(email);
		// Both email views take their visibility from emailIsEmpty, so they are shown or hidden
		// together.
		this.viewVisible(emailRl, emailIsEmpty);
		this.viewVisible(emailLineLl, emailIsEmpty);

		QQInfo qq = me.getQq();
		// The labels depend only on whether the QQ or Weibo object is null; the unbind handlers
		// set it to null and rerun init so the label changes back.
		this.setText(qqTv, qq == null ? "绑定QQ帐号" : "已绑定QQ帐号");

		WeiboInfo weibo = me.getWeibo();
		this.setText(weiboTv, weibo == null ? "绑定微博帐号" : "已绑定微博帐号");

	}

	/**
	 * Also treats the text null, in any case and with spaces around it, as empty: " NULL " trims
	 * and lowercases to "null" and returns true.
	 */
	private boolean strIsEmpty(String str) {
		return StrUtils.isEmpty(str) || str.trim().toLowerCase().equals("null");
	}

	/**
	 * 获取当前登录对像
	 * 
	 * @return
	 */
	public Me getMe() {
		// Read from MeManager only on the first call; later calls return the same object, which
		// the handlers edit in place.
		if (me == null) {
			me = getMeManager().getMe();
		}
		return me;
	}

	/**
	 * 获取 MeManager
	 * 
	 * @return
	 */
	public MeManager getMeManager() {
		if (meManager == null) {
			meManager = MeManager.getInstance(this.getContext());
		}
		return meManager;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok;
		// The back key goes through clickReturn, so leaving this way also closes with an OK
		// result, the same as the return button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickReturn(null);
			ok = true;
		} else {
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 事件监听
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void clickReturn(View view) {
		closeActForResultOk();
	}

	/**
	 * 点击头象
	 */
	public void clickAvatar(View view) {
		new AlertDialog.Builder(this).setTitle("选择相片").setIcon(android.R.drawable.ic_dialog_info)
				.setItems(new String[] { "拍照选取", "从相册选取" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the first list entry (camera), 1 the second (gallery).
						switch (which) {
						case 0:
							getPicFromCapture();// 相机
							break;
						case 1:
							getPicFromContent();// 相册
							break;
						}
					}

				}).setNegativeButton("取消", null).show();
	}
	

	@HttpMethod(20)
	protected void tsUpload(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			// On success the uploaded image's "src" is kept in avatarSrc and sent on in a second
			// request through the same callback; a false result is ignored without a message.
			if (backResult(jo)) {
				avatarSrc = jo.getString("src");
				new UserAPI(getContext()).updateAvatar(avatarSrc, getHttpCallBack());
			}

		} catch (Exception e) {
			exception(task, e);
		}
	}

	@HttpMethod(39)
	protected void tsUpdateAvatar(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				this.toast("头像更改成功");
				// 修改头象成功，修改本地头象
				String avatar = backDataArray(jo).getString(0);
				Me me = getMe();
				me.setAvatar(avatar);
				getMeManager().setMe(me);
			} else {
				this.toast(backMessage(jo));
			}
		} catch (Exception e) {
			this.toast("头像修改失败了");
			exception(task, e);
		}
	}

	/**
	 * Creates any missing directories, then the file if it is absent. Returns null when creation
	 * throws, which onActivityResult checks before writing.
	 */
	private File createFile(String fileDir, String name) {
		File dir = new File(fileDir);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, name);
		if (!file.exists())
			try {
				file.createNewFile();
			} catch (Exception e) {
				this.exception(e);
				file = null;
			}
		return file;
	}

	/**
	 * 拍照选取
	 */
	private void getPicFromCapture() {
		// 判断是否挂载了sd卡
		String storageState = Environment.getExternalStorageState();
		// The camera writes its output to a file on external storage, so capture needs that
		// storage mounted; otherwise only a toast is shown.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			// 创建Camera路径
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 用当前时间给取得的图片命名
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write to mCurrentPhotoFile. onActivityResult crops
			// that file by its path and does not read the returned Intent for this request code.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			this.openActForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
			return;
		}
	}

	/**
	 * 用当前时间给图片命名
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names are IMG_ followed by date digits, an
		// underscore, time digits and .jpg. Two shots in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 剪裁拍好的照片
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Uses the gallery request code, so the cropped result is handled exactly like a
			// gallery pick.
			this.openActForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			this.toast("图片上传失败");
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		// Asks for a 1:1 crop scaled to 200x200 and for the bitmap to be returned in the result's
		// "data" extra, which onActivityResult reads instead of a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 从相册里面取相片
	 */
	private void getPicFromContent() {
		try {
			final Intent intent = getPhotoPickIntent();
			this.openActForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			this.toast("图片上传失败");
		}

	}

	public static Intent getPhotoPickIntent() {
		// Sets the same crop extras as getCropImageIntent, so a picked image is read by the same
		// result branch as a cropped camera shot.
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
	 * 修改昵称
	 */
	public void clickUsername(View view) {
		// Username and phone share request code 23, whose result only reruns init to show the
		// edited values.
		openActForResult(ActChangeUsername.class, 23);
	}

	/**
	 * 修改电话
	 * 
	 * @param view
	 */
	public void clickPhone(View view) {
		openActForResult(ActChangePhone.class, 23);
	}

	/**
	 * 性别
	 */
	public void clickGender(View view) {
		View v = inflate(R.layout.a_act_edit_my_info_change_gender);
		ImageButton manIb = findImageButtonById(R.id.manIb, v);
		ImageButton womanIb = findImageButtonById(R.id.womanIb, v);
		Me me = getMe();
		// Highlights the button that matches the current gender; the custom view is set on the
		// dialog's window after show().
		boolean isMan = me.getGender().equals("1");
		setImageViewBg(manIb, isMan ? R.drawable.icon_register_info_man_press
				: R.drawable.icon_register_info_man_unpress);
		setImageViewBg(womanIb, isMan ? R.drawable.icon_register_info_woman_unpress
				: R.drawable.icon_register_info_woman_press);
		setClick(manIb);
		setClick(womanIb);
		genderAd = getAlertDialogBuilder().create();
		genderAd.show();
		genderAd.getWindow().setContentView(v);
	}
	
	@ClickMethod(R.id.manIb)
	protected void clickMan(View view) {
		Me me = getMe();
		// A request is sent only when the gender actually changes; the dialog closes either way.
		if (!me.getGender().equals("1"))
			new UserAPI(getContext()).updateGender("1", getHttpCallBack());
		dialogCancel(genderAd);
	}
	
	@ClickMethod(R.id.womanIb)
	protected void clickWoman(View view) {
		Me me = getMe();
		// Only a user whose gender is currently "1" is switched, to "0".
		if (me.getGender().equals("1"))
			new UserAPI(getContext()).updateGender("0", getHttpCallBack());
		dialogCancel(genderAd);
	}		

	@HttpMethod(40)
	protected void tsUpdateUserInfo(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				this.toast("性别修改成功");
				Me me = getMe();
				// The new value comes from the request's own "gender" parameter, the "1" or "0"
				// sent by clickMan or clickWoman, not from the response.
				me.setGender((String) task.getParam().getValue("gender"));
				getMeManager().setMe(me);
				init();
			} else
				this.toast(backMessage(jo));
		} catch (Exception e) {
			this.toast("修改失败了");
			exception(task, e);
		}
	}

	public void clickEmail(View view) {
		openActForResult(ActCompleteEmailLogin.class, 24);
	}

	public void clickPsw(View view) {
		openAct(ActChangePsw.class);
	}

	public void clickQQ(View view) {
		Me me = getMe();
		if (me != null) {
			final QQInfo qq = me.getQq();
			// A bound account offers unbinding after confirmation; an unbound one starts QQ login.
			if (qq != null) {
				new AlertDialog.Builder(this).setTitle("是否要解除QQ绑定?")
						.setIcon(android.R.drawable.ic_dialog_info).setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new UserAPI(getContext()).unbindQQ(qq.getId(), getHttpCallBack());
							}

						}).show();
			} else {
				dialog = getAlertDialog();
				LoginUtils.qqLogin(getApplicationContext(), this, new ILoginQQ() {

					@Override
					public void doComplete(JSONObject response) {
						try {
							qqinfo = new QQInfo();
							// The login response is parsed into qqinfo before binding. If parsing
							// throws, no bind request is sent, but the dialog still closes.
							qqinfo.initByJsonObject(response);
							new UserAPI(getContext()).bindQQ(qqinfo, getHttpCallBack());
						} catch (Exception e) {
							exception(e);
						}
						dialogCancel(dialog);
					}
				}, dialog);
			}
		}

	}

	public void clickWibo(View view) {
		Me me = getMe();
		if (me != null) {
			final WeiboInfo weibo = me.getWeibo();
			if (weibo != null) {
				new AlertDialog.Builder(this).setTitle("是否要解除微博绑定?")
						.setIcon(android.R.drawable.ic_dialog_info).setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new UserAPI(getContext()).unbindWeibo(weibo.getId(), getHttpCallBack());
							}

						}).show();
			} else {
				WeiboAuth mWeiboAuth = new WeiboAuth(this, WeiboConstants.appKey(),
						WeiboConstants.redirectUrl(), WeiboConstants.scope());
				authListener = new AuthListener();
				// Uses SSO through the installed Weibo app when isSso allows it. Otherwise
				// ActWeibo handles login and returns its bundle with request code 13.
				if (isSso()) {
					mSsoHandler = new SsoHandler(getActivity(), mWeiboAuth);
					mSsoHandler.authorize(authListener);
				} else {
					this.openActForResult(ActWeibo.class, 13);
				}

			}
		}
	}

	/**
	 * Only onComplete acts; cancellation and errors leave the screen unchanged.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Bundle bundle) {
			weiboDeal(bundle);
		}

		@Override
		public void onWeiboException(WeiboException e) {

		}

	}

	@Override
	public boolean isSso() {

		boolean sso = false;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo("com.sina.weibo", 0);
			// The major version is the text before the first dot: "5.2.0" gives 5, which passes
			// the >= 3 check. A missing package gives false.
			int version = Integer.parseInt(packageInfo.versionName.split("\\.")[0]);
			if (version >= 3) {
				sso = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			sso = false;

		}
		return sso;

	}

	/**
	 * 解绑QQ帐号
	 * 
	 * @param task
	 */
	@HttpMethod(46)
	protected void tsUnbindQQ(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			// Clearing the local QQ info and rerunning init switches the label back to the bind
			// prompt; a false result shows nothing.
			if (backResult(jo)) {
				this.toast("解除QQ绑定成功");
				Me me = getMe();
				me.setQq(null);
				getMeManager().setMe(me);
				init();
			}
		} catch (Exception e) {
			exception(task, e);
		}
	}

	/**
	 * 解绑微博帐号
	 * 
	 * @param task
	 */
	@HttpMethod(42)
	protected void tsUnbindWeibo(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				this.toast("解除微博绑定成功");
				Me me = getMe();
				me.setWeibo(null);
				getMeManager().setMe(me);
				init();
			}
		} catch (Exception e) {
			exception(task, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; a cancelled camera, crop or login return does nothing here.
		if (resultCode == resultOk()) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:// 调用照相机返回
				doCropPhoto(mCurrentPhotoFile);
				break;

			case PHOTO_PICKED_WITH_DATA:// 调用gallery返回
				Bundle extras = data.getExtras();
				// The cropped bitmap is in the "data" extra because the crop and pick intents set
				// return-data.
				Bitmap myBitmap = (Bitmap) extras.get("data");

				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				int quality = 100;
				OutputStream stream = null;
				// The bitmap is written as JPEG at quality 100 to a fixed myAvatar.jpg, replacing
				// the previous content, since ImageAPI.upload takes a File.
				mCurrentPhotoFile = createFile(AppConfigs.getImageFileDir(getContext()),
						"myAvatar.jpg");

				try {
					if (mCurrentPhotoFile != null) {
						stream = new FileOutputStream(mCurrentPhotoFile);
					} else {
						this.toast("图片上传失败");
						return;
					}
				} catch (Exception e) {
					this.exception(e);
				}

				myBitmap.compress(format, quality, stream);
				try {
					stream.close();
				} catch (Exception e) {
					this.exception(e);
				}

				// The preview is shown at once, before the upload and the avatar update have
				// succeeded.
				avatarCiv.setImageDrawable(new BitmapDrawable(myBitmap));

				new ImageAPI(getContext()).upload(mCurrentPhotoFile, getHttpCallBack());
				break;
			case 13:
				weiboDeal(data.getExtras());
				break;
			case 23:
				init();
				break;
			}
		}
		// Runs for every result, outside the OK check, so the SSO handler also sees cancelled
		// results once SSO authorization has started.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * 处理授权完成的微博
	 * 
	 * @param bundle
	 */

	private void weiboDeal(Bundle bundle) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
		// Only a valid token leads to a bind request; weiboInfo keeps it for tsBindWeibo.
		if (token.isSessionValid()) {
			weiboInfo = new WeiboInfo();
			weiboInfo.initByAccessToken(token);
			new UserAPI(getContext()).bindWeibo(weiboInfo, getHttpCallBack());
		}
	}

	@HttpMethod(44)
	protected void tsBindWeibo(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				// weiboInfo is set only in weiboDeal, just before binding. If it is null, nothing
				// is stored and a failure is shown.
				if (weiboInfo != null) {
					Me me = getMe();
					me.setWeibo(weiboInfo);
					getMeManager().setMe(me);
					init();
					this.toast("微博帐号绑定成功");
				} else {
					this.toast("微博帐号绑定失败");
				}
			} else {
				this.toast("微博帐号绑定失败：" + backMessage(jo));
			}
		} catch (Exception e) {
			exception(task, e);
			this.toast("微博帐号绑定失败");
		}
	}

	/**
	 * QQ帐号绑定
	 * 
	 * @param task
	 */
	@HttpMethod(45)
	protected void tsBindQQ(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				if (qqinfo != null) {
					Me me = getMe();
					me.setQq(qqinfo);
					getMeManager().setMe(me);
					init();
					this.toast("QQ帐号绑定成功");
				} else {
					this.toast("QQ帐号绑定失败");
				}
			} else {
				this.toast("QQ帐号绑定失败：" + backMessage(jo));
			}
		} catch (Exception e) {
			exception(task, e);
			this.toast("QQ帐号绑定失败");
		}
		// Closes the QQ login dialog whatever the outcome, including a parse failure.
		dialogCancel(dialog);
	}

}
