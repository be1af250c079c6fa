// Stand-in for the Weibo Android SDK (com.sina.weibo.sdk) WeiboException: not served; this is a stand-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
