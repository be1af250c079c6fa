// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk) IWeiboShareAPI: not served; this is a stand-in.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
