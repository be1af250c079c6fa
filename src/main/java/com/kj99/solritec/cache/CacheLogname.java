/*
 * Saves the login name string under the fixed key logname. getLogname returns null after logging
 * whenever the read or the String cast throws, so null means no stored name.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.cache.BaseCache;

public class CacheLogname extends BaseCache {

	public CacheLogname(Context activity) {
		super(activity);
	}

	/**
	 * 保存目前用户登录的名字
	 * 
	 * @param logname
	 */
	public void cacheLogname(String logname) {
		cacheObjByMd5(logname, "logname");
	}

	/**
	 * 拿到目前用户登录的名字
	 * 
	 * @return
	 */
	public String getLogname() {
		String output = null;
		try {
			output = (String) getObjByMd5("logname");
		} catch (Exception e) {
			LogUtils.logInfo("没有登录信息");
		}
		return output;
	}
}
