/*
 * Caches an order count per user under order_num followed directly by the userId, with no
 * separator; for example, userId 12 gives order_num12. getOrderNum logs and returns 0 on a
 * CacheException.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.cache.BaseCache;
import com.kj99.core.exception.CacheException;

public class CacheNum extends BaseCache {

	public CacheNum(Context activity) {
		super(activity);
	}

	/**
	 * 缓存订单数目
	 * @param num
	 * @param userId
	 */
	public void cacheOrderNum(int num, long userId) {
		cacheObjByMd5(num, "order_num" + userId);
	}

	/**
	 * 获取订单数目
	 * @param userId
	 * @return
	 */
	public int getOrderNum(long userId) {
		int output = 0;
		try {
			output = (Integer) getObjByMd5("order_num" + userId);
		} catch (CacheException e) {
			LogUtils.logInfo("没有缓存对话信息");
		}
		return output;
	}
}
