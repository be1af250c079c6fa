/*
 * Serializable wrapper that keeps a JSON string together with the app version code at creation
 * time and an expiry one week ahead. isNowBean compares the stored version code with the current
 * one, so callers can tell whether an entry was written by the running app version.
 */
package com.kj99.core.cache.bean;

import android.content.Context;
import android.text.format.DateUtils;

import com.kj99.core.bean.BaseBean;
import com.kj99.core.config.AppConfigs;

public class JsonCache extends BaseBean {
	private int versionCode;
	private String data;
	private long expireTime;
	public JsonCache(Context context,String data) {
		this.data=data;
		this.versionCode = AppConfigs.getVersionCode(context);
		// Expiry is the creation time plus one week, in milliseconds since the epoch.
		this.expireTime=System.currentTimeMillis()+(DateUtils.WEEK_IN_MILLIS);
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public boolean isNowBean(Context context){
		return versionCode==AppConfigs.getVersionCode(context);
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
