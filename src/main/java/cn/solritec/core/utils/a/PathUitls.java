/*
 * Builds the image and APK download directories as the external-storage root, then the app name,
 * then a fixed subfolder. For example, an app name Demo gives <root>/Demo/apk.
 */
package cn.solritec.core.utils.a;

import android.content.Context;

public class PathUitls {
    public static String downloadImageDir(Context context) {
        return getSDCardDir() + "/" + AppUtils.getAppName(context) + "/SolritecImage";
    }

    public static String downloadApkDir(Context context) {
        return getSDCardDir() + "/" + AppUtils.getAppName(context) + "/apk";
    }

    public static String getSDCardDir() {
        return SDCardUtils.getSdCardAbsolutePath();
    }

}
