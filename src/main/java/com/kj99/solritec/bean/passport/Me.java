package com.kj99.solritec.bean.passport;

import com.kj99.core.bean.BaseBean;

/**
 * The logged-in user, as data[0] of the register and changev replies. Kept whole by CacheMe.
 * qq and weibo stay null while no such account is bound.
 */
public class Me extends BaseBean {
	private long id;
	private String name;
	private String avatar;
	private String email;
	private String mobile;
	/**
	 * "1" is male, anything else female.
	 */
	private String gender;
	/**
	 * Login token, sent as the cookie us=<verify> with every API call.
	 */
	private String verify;
	private QQInfo qq;
	private WeiboInfo weibo;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getVerify() {
		return verify;
	}

	public QQInfo getQq() {
		return qq;
	}

	public void setQq(QQInfo qq) {
		this.qq = qq;
	}

	public WeiboInfo getWeibo() {
		return weibo;
	}

	public void setWeibo(WeiboInfo weibo) {
		this.weibo = weibo;
	}
}
