package com.kj99.solritec.contants;

/**
 * Baidu location access key. Placeholder: put the registered key here.
 */
public class BaiduConstants {

	public static String ak() {
		return "YOUR_BAIDU_AK";
	}
}
