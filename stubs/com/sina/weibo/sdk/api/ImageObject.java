// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk) ImageObject: not served; this is a stand-in.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {

	/** The image as JPEG, as the SDK keeps it. */
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
