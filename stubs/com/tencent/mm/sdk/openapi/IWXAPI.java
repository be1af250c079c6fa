// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi) IWXAPI: not served; this is a stand-in.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
