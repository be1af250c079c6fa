/*
 * Creates the given Configs class through its no-argument constructor and copies its log tag,
 * trace flag and cache flag into static settings; any failure is only logged.
 */
package com.kj99.core.config;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.jiekou.Configs;

public class Settings {
	
	public static void init(Class<? extends Configs> config){
		try {
			Configs configs = config.newInstance();
			LogUtils.TAG = configs.getLogTag();
			LogUtils.IS_TRACE = configs.isTrace();
			AppConfigs.IS_CACHE_LOCAL = configs.isCacheLocal();
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		}
	}

}
