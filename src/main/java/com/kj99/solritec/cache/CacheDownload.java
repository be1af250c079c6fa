/*
 * Keeps a download progress int under download_per and a version string under check_version. Both
 * getters swallow every exception silently. When the read throws, getDownload returns 0 and
 * getCheckVersion returns its initial empty string.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import com.kj99.core.cache.BaseCache;

public class CacheDownload extends BaseCache {

	public CacheDownload(Context context) {
		super(context);
	}

	public void cacheDownload(int progress) {
		cacheObjByMd5(progress, "download_per");
	}

	public int getDownload() {
		int download = 0;
		try {
			download = (Integer) getObjByMd5("download_per");
		} catch (Exception e) {
		}
		return download;
	}

	public void cacheCheckVersion(String newestVersion) {
		cacheObjByMd5(newestVersion, "check_version");
	}

	public String getCheckVersion() {
		String newestVersion = "";
		try {
			newestVersion = (String) getObjByMd5("check_version");
		} catch (Exception e) {
		}
		return newestVersion;
	}

}
