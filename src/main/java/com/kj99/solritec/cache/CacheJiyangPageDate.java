/*
 * Stores one JiyangPageDate under the fixed key jiyangPageDate and reads it back with a cast.
 * getJiyangPageDate logs and returns null only on a CacheException; other exceptions, such as a
 * failed cast, propagate to the caller.
 */
package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.solritec.bean.JiyangPageDate;
import com.kj99.core.cache.BaseCache;
import com.kj99.core.exception.CacheException;

/**
 * 寄养页面的缓存
 * 
 * 
 */
public class CacheJiyangPageDate extends BaseCache {
	public CacheJiyangPageDate(Context activity) {
		super(activity);
	}

	/**
	 * 缓存寄养页面数据
	 * 
	 * @param jiyangPageDate
	 */
	public void cacheJiyangPageDate(JiyangPageDate jiyangPageDate) {
		cacheObjByMd5(jiyangPageDate, "jiyangPageDate");

	}

	/**
	 * 获取寄养页面数据
	 * 
	 * @return
	 */
	public JiyangPageDate getJiyangPageDate() {
		JiyangPageDate output = null;
		try {
			output = (JiyangPageDate) getObjByMd5("jiyangPageDate");
		} catch (CacheException e) {
			LogUtils.logInfo("没有缓存JiyangPageDate");
		}
		return output;
	}

}
