package cn.solritec.core.utils.a;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppUtils {

	/**
	 * The application label; used as a folder name on external storage.
	 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo()
				.loadLabel(context.getPackageManager()).toString();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * No trailing separator.
	 */
	public static String getCacheDirAbsolutePath(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * No trailing separator.
	 */
	public static String getFileDirAbsolutePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
