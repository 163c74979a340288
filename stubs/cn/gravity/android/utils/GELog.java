// Stand-in for the Gravity engine SDK: switches its detail logging.
package cn.gravity.android.utils;

public class GELog {
    public static boolean enabled;

    public static void setEnableLog(boolean enable) {
        enabled = enable;
    }
}
