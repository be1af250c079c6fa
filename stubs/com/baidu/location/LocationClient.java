// Stand-in for the Baidu location SDK (com.baidu.location) LocationClient: not served; this is a stand-in.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * There is no Baidu location service here. Each start() posts exactly one onReceiveLocation to
 * every registered listener on the main thread. The fix comes from the JVM system property
 * "jiyang.location", read at start(), in the form "lat,lng,city,province,district,address"
 * (bd09ll degrees; the address is everything after the fifth comma and may be empty). Without
 * the property the listeners get a "no fix" BDLocation (see BDLocation).
 */
public class LocationClient {

	public static final String PROPERTY_LOCATION = "jiyang.location";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setAK(String ak) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		final BDLocation location = readLocation();
		final ArrayList<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		mainHandler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private static BDLocation readLocation() {
		BDLocation location = new BDLocation();
		String value = System.getProperty(PROPERTY_LOCATION);
		if (value == null) {
			return location;
		}
		String[] parts = value.split(",", 6);
		location.latitude = Double.parseDouble(parts[0].trim());
		location.longitude = Double.parseDouble(parts[1].trim());
		location.city = parts[2];
		location.province = parts[3];
		location.district = parts[4];
		location.addrStr = parts.length > 5 ? parts[5] : "";
		return location;
	}
}
