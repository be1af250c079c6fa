/*
 * Runs a worker thread that only sleeps in two-second steps while the service exists. onCreate
 * raises both flags and starts the thread, and onDestroy lowers them, so the loop ends after its
 * current sleep. Because serviceState is static, other code can read it.
 */
package com.kj99.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.solritec.core.utils.LogUtils;

/**
 * 后台服务，运行期间每2秒空转一次，直到被销毁
 */
public class DefaultService extends Service implements Runnable {
	public static boolean serviceState = false;
	/**
	 * Declared volatile so the worker thread sees the false written by onDestroy.
	 */
	private volatile boolean isrun;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		this.isrun = true;
		this.serviceState = true;
		new Thread(this).start();
	}

	public void run() {
		while (this.isrun) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				LogUtils.logThrowable(e);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		this.isrun = false;
		this.serviceState = false;
	}

}
