// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi) SendMessageToWX: not served; this is a stand-in.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		public String transaction;

		public WXMediaMessage message;

		/** 0 = chat (session), 1 = moments (timeline). */
		public int scene;
	}
}
