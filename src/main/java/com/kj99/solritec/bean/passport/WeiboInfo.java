/*
 * Stores a third-party account's id, token and expiry through the OpenInfo interface, filled from
 * an SDK Oauth2AccessToken by initByAccessToken. The JsonKey annotations map expiresTime and
 * updateTime to the expire_time and update_time keys.
 */
package com.kj99.solritec.bean.passport;

import com.kj99.core.bean.BaseBean;
import com.kj99.core.json.annotation.JsonKey;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboInfo extends BaseBean implements OpenInfo {
	private String id;
	private String token;
	@JsonKey("expire_time")
	private String expiresTime;
	@JsonKey("update_time")
	private long updateTime;

	@Override
	public String toString() {
		return "WeiboInfo [id=" + id + ", token=" + token + ", expiresTime="
				+ expiresTime + "]";
	}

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
	 * Copies uid and token, then divides the token's expiry by 1000 so it is kept as seconds in a
	 * decimal string; for example, 5000123 becomes "5000".
	 */
	public void initByAccessToken(Oauth2AccessToken accessToken) {
		this.id = accessToken.getUid();
		this.token = accessToken.getToken();
		this.expiresTime = accessToken.getExpiresTime() / 1000L + "";
	}
}
