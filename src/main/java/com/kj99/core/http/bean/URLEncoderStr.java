package com.kj99.core.http.bean;

/**
 * A parameter value that is already URL-encoded and is sent as it is. Final, because
 * HttpParam.paramForGet compares the class name exactly.
 */
public final class URLEncoderStr {

	private String str;

	public URLEncoderStr(String str) {
		this.str = str;
	}

	public String getStr() {
		return str;
	}
}
