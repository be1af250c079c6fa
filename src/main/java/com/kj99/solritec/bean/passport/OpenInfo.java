package com.kj99.solritec.bean.passport;

/**
 * 第三方帐号的信息
 */
public interface OpenInfo {

	public String getId();

	public void setId(String id);

	public String getToken();

	public void setToken(String token);

	/**
	 * Both implementations fill this with epoch seconds written as a decimal string.
	 */
	public String getExpiresTime();

	public void setExpiresTime(String expiresTime);
}
