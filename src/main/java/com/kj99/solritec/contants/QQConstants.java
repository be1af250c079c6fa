package com.kj99.solritec.contants;

/**
 * QQ Connect app id (also sent as oauth_consumer_key). Placeholder: put the registered id here.
 */
public class QQConstants {

	public static String appID() {
		return "YOUR_QQ_APP_ID";
	}
}
