// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk) WeiboMultiMessage: not served; this is a stand-in.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;

	public ImageObject imageObject;
}
