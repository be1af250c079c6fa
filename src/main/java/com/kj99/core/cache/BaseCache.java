/*
 * Wraps CacheUtils for subclasses, resolving files under the app data directory from AppConfigs
 * and hashing each file name with MD5 before reading or writing. Plain objects are stored as
 * Java-serialized files, while JSON strings are stored wrapped in a JsonCache and later read back
 * as raw text, a bean, a bean list or a JSONArray. The Context given at construction is kept for
 * the JSON and data-directory calls.
 */
package com.kj99.core.cache;

import android.content.Context;

import com.kj99.core.cache.bean.JsonCache;
import com.kj99.core.cache.utils.CacheUtils;
import com.kj99.core.config.AppConfigs;

import java.util.ArrayList;

import org.json.JSONArray;

public class BaseCache {
	private Context context;

	public BaseCache(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}


	protected String getAppDataDir() {
		return AppConfigs.getAppDataDir(context);
	}

	protected void cacheObjByMd5(Object obj, String fileName) {
		CacheUtils.cacheObjByMd5(obj, getAppDataDir(), fileName);
	}

	protected Object getObjByMd5(String fileName) {
		return CacheUtils.getObjByMd5(getAppDataDir(), fileName);
	}


	protected void jsonCacheByMd5(String jsonStr, String fileName) {
		CacheUtils.jsonCacheByMd5(context, jsonStr, getAppDataDir(), fileName);
	}

	protected <T> T getBeanByMd5(Class<T> clazz, String fileName) {
		return CacheUtils.getBeanByMd5(context, clazz, getAppDataDir(), fileName);
	}

    protected <T> ArrayList<T> getBeanArrayByMd5(Class<T> clazz, String fileName) {
        return CacheUtils.getBeanArrayByMd5(context, clazz, getAppDataDir(), fileName);
    }

	protected String getJsonCacheDataByMd5(String fileName) {
		// A missing file surfaces as CacheException from CacheUtils.getObj, and a file that cannot
		// be deserialized yields null there, so getData() then throws NullPointerException.
		return getJsonCacheByMd5(fileName).getData();
	}

	protected JsonCache getJsonCacheByMd5(String fileName) {
		return CacheUtils.getJsonCacheByMd5(getAppDataDir(), fileName);
	}

    protected JSONArray getJsonArrayByMd5(String fileName) {
        JSONArray array = null;
        // Any failure, including a missing file, a null cache entry or text that is not a JSON
        // array, is swallowed and null is returned.
        try {
            array = new JSONArray( CacheUtils.getJsonCacheByMd5(getAppDataDir(), fileName).getData());
        } catch (Exception e) {}

        return array;
    }
}
