/*
 * Reports whether the device has an active network and classifies it as Wi-Fi, mobile or none.
 * Both methods read the active NetworkInfo from the ConnectivityManager that ManagerUitls
 * supplies.
 */
package cn.solritec.core.utils.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.solritec.core.utils.ManagerUitls;

public class NetUtils {

    public static final int NO_NET = 0;

    public static final int WIFI = 1;

    public static final int WAP = 2;

    /**
     * True whenever any active network entry exists. It does not check isAvailable, so it can
     * return true while getNetType returns NO_NET.
     */
    public static boolean hasNet(Context context) {
        ConnectivityManager cm = ManagerUitls.getConnectivityManager(context);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null;
    }

    public static int getNetType(Context context) {
        ConnectivityManager cm = ManagerUitls.getConnectivityManager(context);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        int netType = NO_NET;
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return netType;
        }
        int nType = networkInfo.getType();

        // Only mobile and Wi-Fi are mapped. Any other connection type falls through both branches
        // and yields NO_NET.
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            netType = WAP;
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = WIFI;
        }
        return netType;
    }

}
