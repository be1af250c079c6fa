// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk) SendMultiMessageToWeiboRequest: not served; this is a stand-in.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

	public String transaction;

	public WeiboMultiMessage multiMessage;
}
