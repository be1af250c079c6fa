/*
 * Stores the user object returned after login as one Me under the fixed key me. getMe returns null
 * after logging only on a CacheException; other exceptions, including a failed cast, reach the
 * caller.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.solritec.bean.passport.Me;
import com.kj99.core.cache.BaseCache;
import com.kj99.core.exception.CacheException;

public class CacheMe extends BaseCache {

	public CacheMe(Context activity) {
		super(activity);
	}

	/**
	 * 缓存登录后成功登录返回的用户实体
	 * 
	 * @param me
	 */
	public void cacheMe(Me me) {
		cacheObjByMd5(me, "me");

	}

	/**
	 * 获取登录后的用户
	 * 
	 * @return
	 */
	public Me getMe() {
		Me output = null;
		try {
			output = (Me) getObjByMd5("me");
		} catch (CacheException e) {
			LogUtils.logInfo("没有登录信息");
		}
		return output;
	}

}
