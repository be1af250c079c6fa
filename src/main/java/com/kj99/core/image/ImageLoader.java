/*
 * Loads images for the UI with two cache levels: a soft-reference map in memory keyed by URL, and
 * files on disk under the app image directory at the path Image derives. loadDrawable answers from
 * memory at once, or else queues a background load that reads the disk file or downloads it. The
 * result is stored in the map and posted back to the caller's thread through a Handler.
 */
package com.kj99.core.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.StrUtils;

import com.kj99.core.config.AppConfigs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
	
	/**
	 * Guards loadImageFromUrl, so file checks and downloads run one at a time even though the pool
	 * has several threads.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Soft references let the runtime reclaim drawables under memory pressure; entries whose
	 * drawable is gone are removed on the next lookup.
	 */
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	private BlockingQueue queue = new LinkedBlockingQueue();
	/**
	 * The queue has no bound, so tasks wait there instead of the pool growing past its five core
	 * threads.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 8, 180L, TimeUnit.SECONDS, queue);
	
	/**
	 * Called on the thread that invoked loadDrawable, with null when the load failed.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Shuts the pool down, dropping queued loads. Afterwards imageCache, queue and executor are
	 * null, so this loader cannot be used again.
	 */
	public void clear(){
		Set<String> keySet = imageCache.keySet();
		SoftReference<Drawable> softReference;
		// iterate over a copy so entries can be removed from the map
		for(Iterator<String> it = new ArrayList<String>(keySet).iterator();it.hasNext();){
			String key = it.next();
			softReference = imageCache.remove(key);
			Drawable drawable = softReference.get();
		}
		executor.shutdownNow();
		imageCache = null;
		queue = null;
		executor = null;
	}
	
	/**
	 * Returns the drawable if memory still holds it; otherwise it returns null at once and
	 * delivers the result later through imageCallback.
	 */
	public Drawable loadDrawable(final Context context, final Image image, final ImageCallback imageCallback) {
		final String imageUrl = image.getUrl();
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if(softReference != null){
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}else{
					imageCache.remove(imageUrl);
				}
			}else{
				imageCache.remove(imageUrl);
			}
		}
		// A no-argument Handler binds to the current thread's Looper, so loadDrawable must be
		// called from a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		
		// a load still running when clear() is called keeps the map it started with
		final ConcurrentHashMap<String, SoftReference<Drawable>> cache = imageCache;
		executor.execute(new Runnable(){
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(context, image);
				// Failures are not cached, so the next request for the same URL tries again.
				if (drawable != null) {
					cache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		return null;
	}

	private Drawable loadImageFromUrl(Context context, Image image) {
		synchronized (lock) {
			String url =image.getUrl();
			if(StrUtils.isEmpty(url)){ return null;}
			
			String fileName = image.getTotalName();
			String path = image.getPath();
			File reciveFile = new File(AppConfigs.getImageFileDir(context) + path);
			if (!reciveFile.exists()) {
				reciveFile.mkdirs();
			}
			
			File file = new File(reciveFile, fileName);
			// A file already saved under the final name is decoded without any network access.
			if (file.exists() || file.isDirectory()) {
				return BitmapDrawable.createFromPath(file.toString());
			}
			
			// Writing to a .tmp file and renaming only after the copy completes keeps
			// half-downloaded data away from the final name that the check above relies on.
			File tmpFile = new File(reciveFile, fileName+".tmp");
			FileOutputStream output = null;
			InputStream input = null;
			HttpURLConnection conn = null;
			try {
				output = new FileOutputStream(tmpFile);
				conn = (HttpURLConnection) new URL(url).openConnection();
				// 600000 ms is a ten-minute connect timeout.
				conn.setConnectTimeout(600000);
				conn.setRequestProperty("Connection", "keep-alive");
				input = new BufferedInputStream(conn.getInputStream());
				// getInputStream already throws IOException for 4xx and 5xx replies, so those
				// reach the catch below; other non-200 codes return null here.
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) { return null; }
				byte[] buffer = new byte[500];
				for (int i = input.read(buffer); i != -1; i = input.read(buffer)) {
					output.write(buffer, 0, i);
				}	
				Drawable drawable = BitmapDrawable.createFromPath(tmpFile.toString());
				tmpFile.renameTo(file);
				return drawable;
			}catch (IOException e) {
				exception(e);
			} catch (OutOfMemoryError e) {
				LogUtils.logThrowable(e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						exception(e);
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						exception(e);
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}
	
	private void exception(Exception e) {
		LogUtils.logThrowable(e);
	}
}
