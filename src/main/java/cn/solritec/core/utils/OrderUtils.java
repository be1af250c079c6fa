package cn.solritec.core.utils;

public class OrderUtils {

	/**
	 * Display label of an order status; a status not known here is shown as it is.
	 */
	public static String getOrdeStatus(String status) {
		if ("topay".equals(status)) {
			return "待付款";
		} else if ("success".equals(status)) {
			return "已付款";
		} else if ("verified".equals(status)) {
			return "已验证";
		} else if ("ok".equals(status)) {
			return "已评价";
		}
		return status;
	}
}
