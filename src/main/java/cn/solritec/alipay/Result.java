package cn.solritec.alipay;

/**
 * Reads the string AliPay.pay returns, resultStatus={..};memo={..};result={..}, and tells its
 * outcome in words.
 */
public class Result {

	private String resultStatus = "";
	private String memo = "";

	public Result(String rawResult) {
		if (rawResult != null) {
			resultStatus = getValue(rawResult, "resultStatus");
			memo = getValue(rawResult, "memo");
		}
	}

	/**
	 * The outcome by status code; an unknown code gives the memo.
	 */
	public String getResult() {
		if ("9000".equals(resultStatus)) {
			return "支付成功";
		} else if ("8000".equals(resultStatus)) {
			return "正在处理中";
		} else if ("4000".equals(resultStatus)) {
			return "订单支付失败";
		} else if ("6001".equals(resultStatus)) {
			return "用户取消支付";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return memo;
	}

	/**
	 * Text between key={ and the next "};" (or the last "}" for the final field).
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		return end >= start ? raw.substring(start, end) : "";
	}
}
