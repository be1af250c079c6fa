// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi) WXWebpageObject: not served; this is a stand-in.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
