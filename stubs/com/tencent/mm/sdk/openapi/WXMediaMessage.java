// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi) WXMediaMessage: not served; this is a stand-in.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;

	public String title;

	public String description;

	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
