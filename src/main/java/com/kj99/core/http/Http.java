/*
 * Static entry point for running an HttpTask in the background: both doTask overloads hand the
 * task to the shared AsyncHttp pool, and the two-argument form uses utf-8.
 */
package com.kj99.core.http;

import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;
import com.kj99.core.http.net.AsyncHttp;

public class Http {
	/**
	 * GET equals 0, which is also the value of an HttpTask whose method was never set.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	
	public static final String CHARSET_GBK = "gbk";
	public static final String CHARSET_GB2312 = "gb2312";
	public static final String CHARSET_UTF_8 = "utf-8";
	public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
	
	public static void doTask(HttpTask task,HttpCallBack callBack){
		doTask(task, callBack, CHARSET_UTF_8);
	}
	
	public static void doTask(HttpTask task,HttpCallBack callBack,String charset){
		AsyncHttp.getInstance().doTask(task, callBack, charset);
	}
}
