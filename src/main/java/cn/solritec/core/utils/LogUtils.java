package cn.solritec.core.utils;

import android.util.Log;

/**
 * TAG and IS_TRACE are set by Settings.init; until then the defaults below apply.
 */
public class LogUtils {

	public static String TAG = "jiyang";

	public static boolean IS_TRACE = true;

	public static void logInfo(Object msg) {
		if (IS_TRACE) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void logThrowable(Throwable t) {
		if (IS_TRACE) {
			Log.e(TAG, String.valueOf(t), t);
		}
	}
}
