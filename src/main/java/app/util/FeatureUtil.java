package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.core.AppConfig;

/**
 * Device and feature checks; the device answers are worked out once and kept until refresh().
 */
public class FeatureUtil {

    private static Boolean huawei;
    private static Boolean vivo;
    private static Boolean xiaomi;

    public static void refresh() {
        huawei = null;
        vivo = null;
        xiaomi = null;
    }

    private static boolean isMaker(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuaweiDevice() {
        if (huawei == null) {
            huawei = isMaker("huawei") || isMaker("honor");
        }
        return huawei;
    }

    public static boolean isVivoDevice() {
        if (vivo == null) {
            vivo = isMaker("vivo");
        }
        return vivo;
    }

    /** Xiaomi's phones run MIUI, whose notifications take their own layouts. */
    public static boolean isMiuiDevice(Context context) {
        if (xiaomi == null) {
            xiaomi = isMaker("xiaomi") || isMaker("redmi");
        }
        return xiaomi;
    }

    public static boolean isMiui(Context context) {
        return isMiuiDevice(context);
    }

    /** Pinned shortcuts need Android 8.0. */
    public static boolean isShortcutDisabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /** The remote switch for the short date format of the charts. */
    public static boolean isEnabled(Context context) {
        return AppConfig.getBooleanSafe(context, "key_short_date_format", false);
    }

    /** Software counting of the sensor's samples, when the user has asked for it. */
    public static boolean shouldUseSoftMode(Context context, SharedPreferences prefs) {
        return prefs.getBoolean("key_force_use_soft", false);
    }

    /** The hardware counter's steps, unless the user has asked for software counting. */
    public static boolean shouldUseHardMode(Context context, SharedPreferences prefs) {
        return !shouldUseSoftMode(context, prefs);
    }

    public static boolean isMiui() {
        return isMiuiDevice(null);
    }

    public static boolean isVivo() {
        return isVivoDevice();
    }

    public static boolean isOppo() {
        return isMaker("oppo");
    }

    /** Meizu's phones run Flyme. */
    public static boolean isFlyme() {
        return isMaker("meizu") || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"));
    }

    public static boolean isSmartisan() {
        return isMaker("smartisan");
    }

    /**
     * Dark status bar icons need Android 6.0, or 4.4 on MIUI and Flyme, which have their own
     * switch.
     */
    public static boolean isUnsupportedDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isMiui() && !isFlyme();
    }
}
