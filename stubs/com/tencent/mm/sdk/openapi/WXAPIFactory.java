// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi) WXAPIFactory: not served; this is a stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * The WeChat app that would take the share can't be had here: registering and sending both
 * answer false and nothing is shared.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
