package com.kj99.solritec.config;

import com.kj99.core.jiekou.Configs;

/**
 * App settings read by Settings.init at start-up.
 */
public class SolriTecConfigs implements Configs {

	@Override
	public String getLogTag() {
		return "jiyang";
	}

	@Override
	public boolean isTrace() {
		return true;
	}

	/**
	 * Caches stay in the app's own storage; external storage cannot be written from API 30 on.
	 */
	@Override
	public boolean isCacheLocal() {
		return true;
	}
}
