// Stand-in for the Baidu location SDK (com.baidu.location) BDLocation: not served; this is a stand-in.
package com.baidu.location;

/**
 * A new BDLocation is a "no fix", as the SDK reports a failed location: latitude and longitude
 * Double.MIN_VALUE, no city, province, district or address (null). LocationClient fills in a fix
 * (bd09ll).
 */
public class BDLocation {

	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	String city;
	String province;
	String district;
	String addrStr;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
