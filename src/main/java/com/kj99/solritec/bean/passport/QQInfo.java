/*
 * Stores a third-party account's id, access token and expiry through the OpenInfo interface, and
 * is filled from a JSON response by initByJsonObject. The JsonKey annotations map expiresTime and
 * updateTime to the expire_time and update_time keys.
 */
package com.kj99.solritec.bean.passport;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.bean.BaseBean;
import com.kj99.core.json.annotation.JsonKey;

import org.json.JSONObject;

public class QQInfo extends BaseBean implements OpenInfo {
	private String id;
	private String token;
	@JsonKey("expire_time")
	private String expiresTime;
	@JsonKey("update_time")
	private long updateTime;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getToken() {
		return token;
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getExpiresTime() {
		return expiresTime;
	}

	@Override
	public void setExpiresTime(String expiresTime) {
		this.expiresTime = expiresTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Reads openid, access_token and expires_in. expiresTime becomes the current epoch seconds
	 * plus expires_in; for example, now 1000 with expires_in 7200 gives "8200". On a missing key
	 * the exception is only logged, so fields assigned before the failure hold new values and the
	 * rest keep their old ones.
	 */
	public void initByJsonObject(JSONObject jo) {
		try {
			this.id = jo.getString("openid");
			this.token = jo.getString("access_token");
			this.expiresTime = System.currentTimeMillis() / 1000L
					+ jo.getInt("expires_in") + "";
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		}
	}
}
