/*
 * Lets the user pick an image through ACTION_GET_CONTENT or take a camera photo, uploads a
 * thumbnail of it, then saves it with a title to the album of the pet whose id came in the pet_id
 * extra. Both picking and capture end in onActivityResult, which sets mCurrentPhotoFile and calls
 * dealImage to start the upload. tsUpload keeps the upload reply in uploadJson and shows a
 * preview. clickSend works only after a successful upload: it adds the title to that reply and
 * sends it, and on success tsUploadPetAlbum returns the photo path and title to the caller.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solritec.jiyang.R;

import com.kj99.solritec.api.ImageAPI;
import com.kj99.solritec.api.UserAPI;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.image.ImageUtils;
import com.kj99.core.ui.BaseAct;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ActSendPic extends BaseAct {
	@InjectView(R.id.picIv)
	private ImageView picIv;
	@InjectView(R.id.cameraLl)
	private LinearLayout cameraLl;
	@InjectView(R.id.titleEt)
	private EditText titleEt;
	private long petId;
	/**
	 * Request codes for the two result sources. They match the item order in the choice dialog: 0
	 * for the album, 1 for the camera.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 0;
	private static final int CAMERA_WITH_DATA = 1;
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Photo in use. It holds the capture target or the picked file, then the thumbnail that
	 * dealImage uploads. Its path is what the caller gets back.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Set together by a successful upload reply and cleared together at the start of each upload
	 * reply, so a failed re-upload leaves nothing to send.
	 */
	private JSONObject uploadJson = null;
	private boolean isUpload = false;
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_send_pic);

		this.petId = this.getIntent().getLongExtra("pet_id", -1);
		// A missing extra yields -1, so the screen closes unless a positive pet id was passed.
		if (petId <= 0) {
			this.toast("数据出错");
			this.closeAct();
		}
	}

	public void clickReturn(View v) {
		this.closeAct();
	}

	public void clickTakePic(View v) {
		new AlertDialog.Builder(this.getActivity()).setTitle("选择相片")
				.setItems(new String[] { "从相册选取", "拍照" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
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
	}

	private void getPicFromContent() {
		try {
			Intent intentFromGallery = this.getPhotoPickIntent();
			this.startActivityForResult(intentFromGallery,
					PHOTO_PICKED_WITH_DATA);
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
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to the file given as EXTRA_OUTPUT, which is why the camera result
			// case reads mCurrentPhotoFile and not the returned intent.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			this.startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);
		} else {
			this.toast("没有sd卡");
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// 'IMG' is quoted as literal text, so names are IMG_ followed by the date and the time to
		// the second. Two captures within one second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				dealImage();
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					Uri originalUri = data.getData();
					// Resolves the picked content URI to a file path through the DATA column. A pick
					// with no such path (no cursor, no DATA column or a null path) is ignored like a
					// cancelled one.
					Cursor cursor = this.getContentResolver().query(originalUri,
							null, null, null, null);
					String path = null;
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							path = this.getCursorString(cursor,
									MediaStore.Images.Media.DATA);
						}
						cursor.close();
					}
					if (path != null) {
						mCurrentPhotoFile = new File(path);
						dealImage();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void dealImage() {
		// The upload sends a thumbnail made from the chosen photo, and the field now points to
		// that thumbnail.
		mCurrentPhotoFile = ImageUtils.getThumbUploadFile(getContext(),
				mCurrentPhotoFile);
		alertDialog = this.getAlertDialog();
		new ImageAPI(this.getContext()).upload(mCurrentPhotoFile,
				this.getHttpCallBack());
	}

	@HttpMethod(20)
	protected void tsUpload(HttpTask httpTask) {
		isUpload = false;
		uploadJson = null;
		String path = "";
		if (mCurrentPhotoFile != null) {
			path = mCurrentPhotoFile.getPath();
			JSONObject jo;
			try {
				String json = httpTask.getJson();
				jo = new JSONObject(json);
				if (this.backResult(jo)) {
					uploadJson = jo;
					isUpload = true;
				}
			} catch (Exception e) {
				this.exception(httpTask, e);
			}
		}

		if (isUpload) {
			// Previews the uploaded thumbnail from its local path and swaps the camera placeholder
			// for the image.
			ImageUtils.setImageViewBg(getContext(), picIv, path,
					R.drawable.default_avatar_pet,
					AppConfigs.getImageFileDir(getContext()), 624);
			this.viewGone(cameraLl);
			this.viewShow(picIv);
		} else {
			this.toast("图片加载失败了");
		}

		this.dialogCancel(alertDialog);
	}

	/** Returns null when the cursor has no such column. */
	protected String getCursorString(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndex(columnName);
		return index < 0 ? null : cursor.getString(index);
	}

	public void clickSend(View v) {
		// tsUpload sets both values together, so this asks whether the last upload succeeded.
		if (!isUpload && uploadJson == null) {
			this.toast("还没有选择照片啊");
		} else {
			String title = titleEt.getText().toString();
			// A 140-character title is accepted; 141 characters are rejected.
			if (title.length() > 140) {
				this.toast("不能大于140字啊");
			} else {
				try {
					uploadJson.put("title", title);
					JSONObject json = new JSONObject();
					// The upload reply, now carrying the title, is sent as the value of key "0",
					// as in {"0": {..., "title": "..."}}.
					json.put("0", uploadJson);

					alertDialog = this.getAlertDialog();
					new UserAPI(this.getContext()).savePicToPetAlbum(petId,
							json.toString(), this.getHttpCallBack());
				} catch (Exception e) {
					this.exception(e);
					this.toast("发送失败了");
				}
			}
		}
	}

	@HttpMethod(31)
	protected void tsUploadPetAlbum(HttpTask httpTask) {
		boolean isSuccess = false;
		try {
			String json = httpTask.getJson();
			JSONObject jo = new JSONObject(json);
			isSuccess = this.backResult(jo);
		} catch (Exception e) {
			this.exception(httpTask, e);
		}

		if (isSuccess) {
			this.toast("发送成功了");
			Intent data = new Intent();
			// The caller receives the local thumbnail path and the title as typed, not values from
			// the server reply.
			data.putExtra("pic", mCurrentPhotoFile.getPath());
			data.putExtra("title", titleEt.getText().toString());
			this.closeActForResultOk(data);
		} else {
			this.toast("发送失败了");
		}

		this.dialogCancel(alertDialog);
	}
}
