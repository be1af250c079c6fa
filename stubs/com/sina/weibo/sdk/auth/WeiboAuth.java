// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk) WeiboAuth: not served; this is a stand-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The sign-in itself is not available here (see SsoHandler), so the settings are not kept.
 */
public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
