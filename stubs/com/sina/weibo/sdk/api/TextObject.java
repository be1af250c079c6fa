// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk) TextObject: not served; this is a stand-in.
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
