// Stand-in for the Baidu location SDK (com.baidu.location) BDLocation: not served; this is a stand-in.
package com.baidu.location;

/**
 * A new BDLocation is a "no fix", as the SDK reports a failed location: locType
 * TypeCriteriaException, latitude and longitude Double.MIN_VALUE, no city, province, district or
 * address (null). LocationClient fills in a fix (locType TypeNetWorkLocation, bd09ll).
 */
public class BDLocation {

	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	int locType = TypeCriteriaException;
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	String city;
	String province;
	String district;
	String addrStr;

	public BDLocation() {
	}

	public int getLocType() {
		return locType;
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
