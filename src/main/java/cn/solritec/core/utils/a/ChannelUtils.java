/*
 * Reads one manifest meta-data value of the app's own package; a missing package, bundle or value
 * all end in an empty string rather than null.
 */
package cn.solritec.core.utils.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.solritec.core.utils.LogUtils;

public class ChannelUtils {

	/**
	 * The distribution channel from the manifest meta-data UMENG_CHANNEL, or "" when there is
	 * none.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object channel = info.metaData.get("UMENG_CHANNEL");
				if (channel != null) {
					// String.valueOf keeps a value the manifest parsed as a number, e.g. 123, as
					// the text "123".
					return String.valueOf(channel);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.logThrowable(e);
		}
		return "";
	}
}
