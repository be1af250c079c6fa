// Stand-in for the old Alipay SDK (com.alipay.android.app.sdk) AliPay: not served; this stand-in never pays.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * The payment service can't be had here. pay answers at once as a cancelled payment (6001), in the
 * SDK's result format; nothing is paid and nothing is posted to the Handler.
 */
public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
