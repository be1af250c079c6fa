package cn.solritec.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import cn.solritec.core.open.loginqq.ILoginQQ;

import com.kj99.solritec.contants.QQConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginUtils {

	/**
	 * Starts QQ sign-in. Success hands the reply to cb, which closes the dialog itself; cancel or
	 * error closes the dialog here.
	 */
	public static void qqLogin(Context ctx, Activity act, final ILoginQQ cb,
			final AlertDialog dialog) {
		Tencent tencent = Tencent.createInstance(QQConstants.appID(), ctx);
		tencent.login(act, "get_user_info", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				cb.doComplete((JSONObject) response);
			}

			@Override
			public void onError(UiError e) {
				cancel(dialog);
			}

			@Override
			public void onCancel() {
				cancel(dialog);
			}
		});
	}

	private static void cancel(AlertDialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
