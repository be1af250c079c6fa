/*
 * Runs HTTP tasks off the calling thread on one shared, eagerly created pool. Each task is handed
 * to DealHttp with its charset, and the callback then receives the same task object.
 */
package com.kj99.core.http.net;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncHttp {
	public static final int RESPONSE_CODE_OK = 200;
	
	private static AsyncHttp instance = new AsyncHttp();
	
	/**
	 * Five core threads, growing up to eight only once ten tasks are queued; beyond that the
	 * oldest queued task is dropped and its callback never runs.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 8, 3L, TimeUnit.SECONDS, 
			new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	private AsyncHttp(){
		
	}
	
	public static AsyncHttp getInstance(){
		return instance;
	}
	
	public void doTask(final HttpTask task,final HttpCallBack callBack,final String charset){
		executor.execute(new Runnable(){
			@Override
			public void run() {
				try {
					new DealHttp(charset).request(task);
				} catch (Exception e) {
					LogUtils.logThrowable(e);
				}
				// Runs even when the request threw, and on the pool thread, not the caller's.
				if(callBack != null){
					callBack.callBack(task);
				}
			}
		});
	}
}
