/*
 * Holds the GetuiService permission name as a string constant.
 */
package cn.solritec.jiyang;

public final class Manifest { 
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
