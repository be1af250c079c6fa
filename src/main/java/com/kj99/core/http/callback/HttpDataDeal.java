/*
 * Converts a raw Apache HttpResponse into whatever object the caller wants back.
 */
package com.kj99.core.http.callback;

import org.apache.http.HttpResponse;

public interface HttpDataDeal {
	/**
	 * 用于自定义数据转换，例如将response转换成所要的数据任务bean
	 * @param response
	 * @return
	 */
	public Object deal(HttpResponse response);
}
