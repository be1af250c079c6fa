// Stand-in for the QQ SDK (com.tencent.tauth) Tencent: not served; this is a stand-in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The QQ sign-in and share services can't be had here. Nothing ever completes: a share gets no
 * answer, a login answers onCancel() on the main thread.
 */
public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCancel();
			}
		});
		return 0;
	}
}
