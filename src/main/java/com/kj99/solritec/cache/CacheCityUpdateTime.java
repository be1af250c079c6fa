package com.kj99.solritec.cache;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.a.StringUtils;

import com.kj99.core.cache.BaseCache;
import com.kj99.core.exception.CacheException;

public class CacheCityUpdateTime extends BaseCache {

	public CacheCityUpdateTime(Context activity) {
		super(activity);
	}

	/**
	 * 缓存某个城市更新时间
	 * 
	 * @param city
	 */
	public void cacheCityUpdateTime(String city) {
		// Keyed per city as lastCityUpdateTime-<city>, which getLastCityUpdateTime must
		// rebuild exactly. The stored value is the current millis string passed through cutStr
		// with 3.
		cacheObjByMd5(
				StringUtils.cutStr(System.currentTimeMillis() + "", 3),
				"lastCityUpdateTime" + "-" + city);
	}

	/**
	 * 获取某个城市最后更新时间
	 * 
	 * @param city
	 * @return
	 */
	public String getLastCityUpdateTime(String city) {
		// Stays null when this city has no cached time.
		String output = null;
		try {
			output = (String) getObjByMd5("lastCityUpdateTime" + "-"
					+ city);
		} catch (CacheException e) {
			LogUtils.logInfo("没有城市商铺列表的更新时间");
		}
		return output;
	}
}
