// Stand-in for the Baidu location SDK (com.baidu.location) BDLocationListener: not served; this is a stand-in.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
