package com.kj99.solritec.contants;

/**
 * WeChat Open Platform app id. Placeholder: put the registered id here.
 */
public class WeixinConstants {

	public static String AppID() {
		return "YOUR_WEIXIN_APP_ID";
	}
}
