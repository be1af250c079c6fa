/*
 * Settings source: a log tag and two boolean switches, isTrace and isCacheLocal.
 */
package com.kj99.core.jiekou;

public interface Configs {
	public String getLogTag();

	public boolean isTrace();

	public boolean isCacheLocal();
}
