/*
 * Saves one BgLocation under the fixed key "location-", which has no suffix appended, and reads it
 * back. getLocation catches any exception, logs it and returns null, so callers must handle a
 * missing location.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.solritec.bean.BgLocation;
import com.kj99.core.cache.BaseCache;

public class CacheLocation extends BaseCache {

	public CacheLocation(Context activity) {
		super(activity);
	}

	/**
	 * 缓存位置
	 * 
	 * @param location
	 */
	public void cacheLocation(BgLocation location) {
		cacheObjByMd5(location, "location-");
	}

	/**
	 * 获取位置缓存
	 * 
	 * @return
	 */
	public BgLocation getLocation() {
		BgLocation location = null;
		try {
			location = (BgLocation) getObjByMd5("location-");
		} catch (Exception e) {
			LogUtils.logInfo("没有缓存位置信息");
		}
		return location;
	}
}
