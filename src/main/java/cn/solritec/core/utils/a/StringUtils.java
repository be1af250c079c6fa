/*
 * Formats numbers as short display strings: distances in m or km, price ranges, minimums and money
 * amounts. double2String is the common formatter and keeps at most one decimal digit. Blank or
 * unparseable inputs are skipped rather than raising an error.
 */
package cn.solritec.core.utils.a;

public class StringUtils {

    /**
     * Drops the last lastNum characters, so cutStr("hello", 2) gives "hel". A lastNum larger than
     * the length gives an empty string.
     */
    public static String cutStr(String str, int lastNum) {
        return lastNum <= str.length() ? str.substring(0, str.length()
                - lastNum) : "";
    }

    /**
     * Distances strictly between 0 and 1 are shown as whole metres: 0.456 becomes 456.0 and then
     * "456m". Anything else goes through double2String, so 1.25 gives "1.2km".
     */
    public static String getDisString(double dis) {
        if (dis < 1 && dis > 0) {
            double disM = dis * 1000;
            String[] strDis = String.valueOf(disM).split("\\.");
            return strDis[0] + "m";
        } else {
            return double2String(dis) + "km";
        }
    }

    /**
     * Uses the same split as getDisString but returns a number, so the unit is lost: 0.5 gives
     * 500.0 while 2.37 gives 2.3.
     */
    public static double getDisDouble(double dis) {
        if (dis < 1 && dis > 0) {
            double disM = dis * 1000;
            String[] strDis = String.valueOf(disM).split("\\.");
            return Double.parseDouble(strDis[0]);
        } else {
            return Double.parseDouble(double2String(dis));
        }
    }

    public static String priceRange(String... strs) {
        // -1 marks that no value has been read yet; the first valid entry sets both min and max.
        double min = -1;
        double max = 0;
        for (int i = 0; i < strs.length; i++) {
            String string = strs[i];
            if (string != null && !string.trim().equals("")) {
                try {
                    double d = Double.valueOf(string);
                    if (min < 0) {
                        max = d;
                        min = d;
                    } else if (d > max) {
                        max = d;
                    } else if (d < min) {
                        min = d;
                    }
                } catch (Exception e) {
                }
            }
        }
        if (min < 0) {
            min = 0;
        }
        // Inputs "12.5", "8" and "x" give "8-12.5". Equal min and max give a single value, and no
        // valid input at all becomes 0 and 0, giving "0".
        return double2String(min) + (min == max ? "" : "-" + double2String(max));
    }

    public static String getMin(String... strs) {
        double min = -1;
        for (int i = 0; i < strs.length; i++) {
            try {
                // Null or unparseable entries are skipped by the catch. If none parse, min stays
                // -1 and double2String turns it into "0".
                double d = Double.parseDouble(strs[i]);
                if (min < 0 || d < min)
                    min = d;
            } catch (Exception e) {

            }
        }
        return double2String(min);
    }

    /**
     * Truncates rather than rounds: 3.14159 gives "3.1", and 2.05 gives "2" because its fraction
     * starts with .0. Any negative value gives "0".
     */
    public static String double2String(double dis) {
        String result;
        if (dis >= 0) {
            String string = String.valueOf(dis);
            int position = string.indexOf(".");
            String dian = string.substring(position);
            result = string.substring(0,
                    (dian.startsWith(".0") ? 0 : 2) + position);
        } else {
            result = "0";
        }
        return result;
    }

    /**
     * Removes trailing zeros and then a trailing dot from the decimal text. So 100.0 becomes
     * "100." and then "100", while 12.5 stays "12.5".
     */
    public static String getStrMoney(double money) {
        String lastChar;
        String strNum;
        try {
            strNum = String.valueOf(money);
        } catch (Exception e) {
            strNum = money + "";
        }
        for (int i = strNum.length() - 1; i >= 0; i--) {
            lastChar = strNum.substring(i, i + 1);
            if (lastChar.equals("0")) {
                strNum = strNum.substring(0, i);
            } else {
                if (lastChar.equals(".")) {
                    strNum = strNum.substring(0, i);
                }
                break;
            }
        }
        return strNum;
    }

}
