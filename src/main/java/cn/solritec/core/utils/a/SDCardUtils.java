/*
 * Wraps Environment to check that external storage is mounted and to return its root path. The
 * path is returned even when sdCardCanUse is false.
 */
package cn.solritec.core.utils.a;

import android.os.Environment;

public class SDCardUtils {

	public static boolean sdCardCanUse() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getSdCardAbsolutePath() {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath();
	}

}
