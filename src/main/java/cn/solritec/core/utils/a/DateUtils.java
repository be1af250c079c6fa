package cn.solritec.core.utils.a;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * millis is in milliseconds; callers pass seconds * 1000.
	 */
	public static String getFormatStr(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * For the chat and notice lists; seconds, as add_time is stored. Today gives "HH:mm", this
	 * year "MM-dd HH:mm", earlier "yyyy-MM-dd".
	 */
	public static String getFormatStr(long seconds) {
		long millis = seconds * 1000L;
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return getFormatStr("yyyy-MM-dd", millis);
		} else if (c.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			return getFormatStr("MM-dd HH:mm", millis);
		}
		return getFormatStr("HH:mm", millis);
	}

	/**
	 * Days from start to end, both "yyyy-MM-dd"; e.g. 2014-05-01 to 2014-05-04 gives 3.
	 */
	public static int between(String start, String end) {
		return (int) Math.round((getDayMillis(end) - getDayMillis(start)) / (double) DAY);
	}

	/**
	 * Days since the birthday ("yyyy-MM-dd"), as "N天"; "" when it cannot be read.
	 */
	public static String getDaysToBirth(String birthday) {
		try {
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			long days = Math.round((today.getTimeInMillis() - getDayMillis(birthday))
					/ (double) DAY);
			return days + "天";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Midnight of a "yyyy-MM-dd" day; an unreadable date throws IllegalArgumentException.
	 */
	private static long getDayMillis(String ymd) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(ymd).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(ymd, e);
		}
	}
}
