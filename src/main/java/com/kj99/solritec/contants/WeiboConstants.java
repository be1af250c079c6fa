package com.kj99.solritec.contants;

/**
 * Sina Weibo app settings. The app key is a placeholder: put the registered key here, and the
 * redirect URL registered with it.
 */
public class WeiboConstants {

	public static String appKey() {
		return "YOUR_WEIBO_APP_KEY";
	}

	/**
	 * Must equal the callback URL registered for the app key; the sign-in page ends on it.
	 */
	public static String redirectUrl() {
		return "https://api.weibo.com/oauth2/default.html";
	}

	public static String scope() {
		return "all";
	}
}
