package cn.solritec.core.utils;

public class StrUtils {

	/**
	 * True for null or "". Whitespace and the text "null" are not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when str has at least one character other than whitespace.
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
