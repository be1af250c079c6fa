/*
 * Saves and reads one string under the fixed key client_id through BaseCache's cacheObjByMd5 and
 * getObjByMd5. getClientId returns null, after logging, whenever the read or the cast throws.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.cache.BaseCache;

public class CacheClientId extends BaseCache {

	public CacheClientId(Context activity) {
		super(activity);
	}

	/**
	 * 保存clientId
	 * 
	 * @param id
	 */
	public void cacheClientId(String id) {
		cacheObjByMd5(id, "client_id");
	}

	/**
	 * 拿到clientId
	 * @return
	 */
	public String getClientId() {
		String output = null;
		try {
			output = (String) getObjByMd5("client_id");
		} catch (Exception e) {
			LogUtils.logInfo("没有登录信息");
		}
		return output;
	}
}
