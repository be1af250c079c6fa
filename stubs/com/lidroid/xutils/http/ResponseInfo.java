// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo: the library is not served; this is a stand-in.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
