// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: the library is not served; this is a stand-in.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kj99.core.http.net.DealHttp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads on a worker thread with HttpURLConnection. The callbacks run on the main thread:
 * onStart, onLoading (at most about once a second, and once at the end, only while the length
 * is known), then onSuccess or onFailure.
 */
public class HttpUtils {

	private static final long LOADING_RATE = 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	/**
	 * autoResume and autoRename are not implemented: the file is always fetched whole and saved
	 * under target. A failed download leaves no file behind.
	 */
	public void download(final String url, final String target, boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		Thread thread = new Thread(new Runnable() {
			public void run() {
				doDownload(url, target, callBack);
			}
		}, "HttpUtils-download");
		thread.setDaemon(true);
		thread.start();
	}

	private void doDownload(String url, String target, final RequestCallBack<File> callBack) {
		final File file = new File(target);
		HttpURLConnection conn = null;
		boolean writing = false;
		try {
			conn = (HttpURLConnection) new URL(DealHttp.toBackend(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code >= 300) {
				String msg = code + " " + conn.getResponseMessage();
				postFailure(callBack, new HttpException(msg), msg);
				return;
			}
			final long total = conn.getContentLengthLong();
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			writing = true;
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long current = 0;
				long lastPost = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = SystemClock.uptimeMillis();
					if (total > 0 && now - lastPost >= LOADING_RATE) {
						lastPost = now;
						postLoading(callBack, total, current);
					}
				}
				if (total > 0) {
					postLoading(callBack, total, current);
				}
			} finally {
				out.close();
				in.close();
			}
			mainHandler.post(new Runnable() {
				public void run() {
					callBack.onSuccess(new ResponseInfo<File>(file));
				}
			});
		} catch (Exception e) {
			if (writing) {
				file.delete();
			}
			postFailure(callBack, new HttpException(e), String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postLoading(final RequestCallBack<File> callBack, final long total,
			final long current) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void postFailure(final RequestCallBack<File> callBack, final HttpException error,
			final String msg) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
