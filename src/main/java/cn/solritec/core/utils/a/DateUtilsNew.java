package cn.solritec.core.utils.a;

import java.util.Calendar;

/**
 * Items for the year/month/day wheels of the birthday picker, two-digit months and days so that
 * year-month-day reads as yyyy-MM-dd.
 */
public class DateUtilsNew {

	/**
	 * The 30 years up to this one, ascending; item 29 is the current year.
	 */
	public static String[] getYearArray() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[30];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(year - 29 + i);
		}
		return years;
	}

	/**
	 * "01".."12".
	 */
	public static String[] getMonthArray() {
		String[] months = new String[12];
		for (int i = 0; i < months.length; i++) {
			months[i] = twoDigits(i + 1);
		}
		return months;
	}

	/**
	 * "01".. the last day of the month; month is 0-based, as in Calendar.
	 */
	public static String[] getDayArray(String year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(year), month, 1);
		String[] days = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = twoDigits(i + 1);
		}
		return days;
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
