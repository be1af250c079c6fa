// Stand-in for the (modified) xUtils 2 BitmapUtils the app was built on: not served; this is a stand-in.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.kj99.core.http.net.DealHttp;
import com.lidroid.xutils.bitmap.callback.ImageCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads "assets/<name>" from the AssetManager, "/<path>" from the file system and anything else
 * as a URL. A URL is kept in the disk cache dir as md5(url) + ".0" (lowercase hex of the UTF-8
 * bytes) and read from there next time. Decoded bitmaps stay in a memory LruCache. Decoding runs
 * on worker threads; the callback gets a BitmapDrawable (or null on failure) on the main thread,
 * at once when the bitmap is already in memory. When a view is given another uri before its
 * last one has loaded, the old load is not delivered.
 */
public class BitmapUtils {

	private static final String ASSETS_PREFIX = "assets/";

	private final Context context;
	private final String diskCachePath;
	private final LruCache<String, Bitmap> memoryCache;
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils-load");
			t.setDaemon(true);
			return t;
		}
	});

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext();
		this.diskCachePath = diskCachePath;
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024 + 1;
			}
		};
	}

	public void display(final ImageView imageView, final String uri, final ImageCallBack callBack) {
		Bitmap cached = uri == null ? null : memoryCache.get(uri);
		synchronized (pending) {
			pending.put(imageView, uri);
		}
		if (cached != null) {
			deliver(imageView, uri, callBack, cached);
			return;
		}
		if (uri == null || uri.length() == 0) {
			postDeliver(imageView, uri, callBack, null);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(uri);
				} catch (Throwable e) {
					bitmap = null;
				}
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				postDeliver(imageView, uri, callBack, bitmap);
			}
		});
	}

	private void postDeliver(final ImageView imageView, final String uri,
			final ImageCallBack callBack, final Bitmap bitmap) {
		mainHandler.post(new Runnable() {
			public void run() {
				deliver(imageView, uri, callBack, bitmap);
			}
		});
	}

	private void deliver(ImageView imageView, String uri, ImageCallBack callBack, Bitmap bitmap) {
		synchronized (pending) {
			String current = pending.get(imageView);
			if (current == null ? uri != null : !current.equals(uri)) {
				return;
			}
			pending.remove(imageView);
		}
		callBack.backDrawable(bitmap == null ? null
				: new BitmapDrawable(context.getResources(), bitmap));
	}

	private Bitmap load(String uri) throws Exception {
		if (uri.startsWith(ASSETS_PREFIX)) {
			InputStream in = context.getAssets().open(uri.substring(ASSETS_PREFIX.length()));
			try {
				return decode(readAll(in));
			} finally {
				in.close();
			}
		}
		if (uri.startsWith("/")) {
			return decodeFile(new File(uri));
		}
		File cacheFile = new File(diskCachePath, md5(uri) + ".0");
		if (cacheFile.isFile()) {
			Bitmap bitmap = decodeFile(cacheFile);
			if (bitmap != null) {
				return bitmap;
			}
		}
		byte[] data = downloadBytes(uri);
		saveToDisk(cacheFile, data);
		return decode(data);
	}

	private byte[] downloadBytes(String uri) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(DealHttp.toBackend(uri)).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() >= 300) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + uri);
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Written through a temporary file, so a reader never finds a half written one. A cache dir
	 * that cannot be written (no external storage) only loses the disk copy.
	 */
	private void saveToDisk(File cacheFile, byte[] data) {
		try {
			File dir = cacheFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File tmp = new File(dir, cacheFile.getName() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(cacheFile)) {
				tmp.delete();
			}
		} catch (Exception e) {
			// keeps the image in memory only
		}
	}

	private Bitmap decodeFile(File file) throws Exception {
		if (!file.isFile()) {
			return null;
		}
		InputStream in = new FileInputStream(file);
		try {
			return decode(readAll(in));
		} finally {
			in.close();
		}
	}

	/**
	 * Sampled by powers of two until the image fits within the longer side of the screen.
	 */
	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		if (maxSide > 0) {
			while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Lowercase 32-hex MD5 of the UTF-8 bytes. */
	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
