// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk) WeiboShareSDK: not served; this is a stand-in.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

/**
 * The Weibo app that would take the share can't be had here: registering and sending both
 * answer false and nothing is shared.
 */
public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return false;
			}

			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				return false;
			}
		};
	}
}
