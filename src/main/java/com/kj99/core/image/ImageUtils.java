/*
 * Static Android image helpers: loading URL images into an ImageView through one shared
 * BitmapUtils, sizing views from design-draft widths, shrinking a photo file into a smaller JPEG
 * for upload, and turning streams or bitmaps into byte arrays. The public setImageViewSrc/Bg
 * loaders call a private setImageView, which gets the shared instance from getBitmapUtils and
 * applies the drawable in a callback. The resizing variant also runs getAdaptiveH, which calls
 * designWidthToAdaptiveWidth. getThumbUploadFile runs calculateInSampleSize, compressImage and
 * getPhotoFileName in that order.
 */
package com.kj99.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.StrUtils;
import cn.solritec.core.utils.a.FileUtils;

import com.kj99.core.bean.WH;
import com.kj99.core.config.AppConfigs;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.ImageCallBack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

	/**
	 * Shared by every URL load; created on first use and kept for the life of the process.
	 */
	private static BitmapUtils BU;
	/**
	 * Does nothing for a null iv; sets the background, while setImageViewSrc below sets the
	 * content.
	 */
	public static void setImageViewBg(ImageView iv, int id) {
		if (iv != null) {
			iv.setBackgroundResource(id);
		}
	}

	public static void setImageViewSrc(ImageView iv, int id) {
		if (iv != null) {
			iv.setImageResource(id);
		}
	}

	/**
	 * With a non-blank url the shared loader fetches it and the callback applies the drawable,
	 * using defaultId when the drawable is null; isBack chooses background over content. A null or
	 * blank url sets defaultId at once, with no load.
	 */
	private static void setImageView(final Context context, final ImageView iv,
			String url, final String imageCacheDir, final int defaultId,
			final boolean isBack) {
		if (iv != null && StrUtils.isNotBlank(url)) {
			getBitmapUtils(context, imageCacheDir).display(
					iv,
					url,
					new ImageCallBack() {

						// Progress reports are ignored.
						public void onLoad(long valuesMaxValue,
								long valuesValue) {

						}

						public void backDrawable(Drawable d) {
							if (d == null) {
								d = context.getResources().getDrawable(
										defaultId);
							}
							if (isBack) {
								iv.setBackgroundDrawable(d);
							} else {
								iv.setImageDrawable(d);
							}
						}
					});
		} else if (iv != null) {
			if (isBack) {
				iv.setBackgroundResource(defaultId);
			} else {
				iv.setImageResource(defaultId);
			}
		}
	}

	/**
	 * Same as above, but it also resizes iv. The width becomes designWidth scaled to the
	 * screen, and the height keeps the drawable's aspect ratio. The url is not checked for blank
	 * here. The layout params of iv are cast to MarginLayoutParams.
	 */
	private static void setImageView(final Context context, final ImageView iv,
			String url, final String imageCacheDir, final int defaultId,
			final boolean isBack, final int designWidth) {
		if (iv != null) {
			getBitmapUtils(context, imageCacheDir).display(
					iv,
					url,
					new ImageCallBack() {

						public void onLoad(long valuesMaxValue,
								long valuesValue) {

						}

						public void backDrawable(Drawable d) {
							if (d == null) {
								d = context.getResources().getDrawable(
										defaultId);
							}
							// designWidth goes in first, followed by the drawable's own width
							// and height.
							WH wh = getAdaptiveH(context, designWidth,
									d.getIntrinsicWidth(),
									d.getIntrinsicHeight());
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iv
									.getLayoutParams();
							// Both sizes replace the ones from the layout, and setLayoutParams
							// asks for a new layout with them.
							mlp.width = wh.getW();
							mlp.height = wh.getH();
							iv.setLayoutParams(mlp);
							if (isBack) {
								iv.setBackgroundDrawable(d);
							} else {
								iv.setImageDrawable(d);
							}
						}
					});
		}
	}

	/**
	 * The public overloads take defaultId before imageCacheDir, which is the reverse of the
	 * private setImageView order; the designWidth variants also resize iv.
	 */
	public static void setImageViewSrc(final Context context,
			final ImageView iv, String url, final int defaultId,
			final String imageCacheDir, final int designWidth) {
		setImageView(context, iv, url, imageCacheDir, defaultId, false, designWidth);
	}

	public static void setImageViewBg(final Context context, final ImageView iv,
			String url, final int defaultId, final String imageCacheDir,
			final int designWidth) {
		setImageView(context, iv, url, imageCacheDir, defaultId, true, designWidth);
	}

	public static void setImageViewSrc(final Context context,
			final ImageView iv, String url, final int defaultId,
			final String imageCacheDir) {
		setImageView(context, iv, url, imageCacheDir, defaultId, false);
	}

	public static void setImageViewBg(final Context context, final ImageView iv,
			String url, final int defaultId, final String imageCacheDir) {
		setImageView(context, iv, url, imageCacheDir, defaultId, true);
	}

	public static BitmapUtils getBitmapUtils(Context context,
			String imageCacheDir) {
		// Only the first call's context and imageCacheDir are used; once BU exists, later
		// arguments are ignored.
		if (BU == null) {
			BU = new BitmapUtils(context, imageCacheDir);
		}
		return BU;
	}

	/**
	 * designWidth is a width on the design; width and height are the source's. Example: screen 720,
	 * design 640, designWidth 320 gives width 360; a 200x100 source then gives height 180.
	 */
	public static WH getAdaptiveH(Context context, int designWidth, int width, int height) {
		WH wh = new WH();
		int adaptiveW = designWidthToAdaptiveWidth(context, designWidth);
		wh.setW(adaptiveW);
		// Multiplying before dividing keeps integer precision; width must be non-zero because it
		// is the divisor.
		int adaptiveH = height * adaptiveW / width;
		wh.setH(adaptiveH);
		return wh;
	}

	public static int designWidthToAdaptiveWidth(Context context,
			int designWidth) {
		// Example: screen 1080, design 750, designWidth 100 gives 1080*100/750 = 144.
		return AppConfigs.getSreenWidth(context) * designWidth
				/ AppConfigs.getDesignWidth();
	}
	
	/**
	 * Caps the target width at 1024 px while keeping the aspect ratio, decodes a subsampled bitmap
	 * and saves it as JPEG; returns the original file if saving fails.
	 */
	public static File getThumbUploadFile(Context context, File file) {
		int MAX_WIDTH = 1024;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		
		int initialHeight = options.outHeight;
		int initialWidth = options.outWidth;
		int height = initialHeight;
		int width = initialWidth;
		if (initialWidth > MAX_WIDTH) {
			width = MAX_WIDTH;
			// Example: 4000x3000 becomes a target of 1024x768.
			height = initialHeight * width / initialWidth;
		}
		// For that example the sample size is round(3000/768) = 4, so the decode is about
		// 1000x750.
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		File mfile = compressImage(context, bitmap);
		if(mfile==null){
			mfile=file;
		}
		return mfile;
	}
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within the target keep sample size 1; the ratio uses the shorter side,
		// height when landscape and width otherwise.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	private static File compressImage(Context context, Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

		// Integer division means the loop stops only once the JPEG is below 601 KiB (615,424
		// bytes).
		while (baos.toByteArray().length / 1024 > 600) { // 循环判断如果压缩后图片是否大于600kb,大于继续压缩

			quality -= 10;// 每次都减少10

			baos.reset();// 重置baos即让下一次的写入覆盖之前的内容

			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 压缩到指定quality

		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

		// The saved file is encoded again from this decoded copy at the final quality, so its size
		// can differ from the size measured above.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片

		
		File file=FileUtils.createFile(AppConfigs.getImageFileDir(context),getPhotoFileName());
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			LogUtils.logThrowable(e);
			// A null return makes getThumbUploadFile fall back to the original file.
			file=null;
		}
		return file;
	}
	
	private static String getPhotoFileName() {  //图片保存名
	     Date date = new Date(System.currentTimeMillis());  
	     // Names have one-second resolution, so two photos saved within the same second get the
	     // same name.
	     SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");  
	     return dateFormat.format(date) + ".jpg";  
	}
	
	/**
	 * Reads one byte at a time until -1 and returns null on any exception; it never closes is,
	 * which stays the caller's to close.
	 */
	public static byte[] inputStreamToByte(InputStream is) {
		try {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			byte imgdata[] = bytestream.toByteArray();
			bytestream.close();
			return imgdata;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 图片转为byte数组
	 * 
	 * @param bmp
	 *            图片
	 * @param needRecycle
	 *            是否回收内存
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value has no effect here.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

		if (needRecycle) {

			// Recycling comes after compress because the pixels must still exist while they are
			// encoded; the bytes are already in output.
			bmp.recycle();

		}

		byte[] result = output.toByteArray();

		try {

			output.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

		return result;

	}
}
