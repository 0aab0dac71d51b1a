/*
 * Holds process-wide switches as mutable static fields, all false or 0 until set elsewhere.
 * actionMode is read through four helpers, each comparing it with one mode number.
 */
package config;

public class FeatureFlags {
    public static boolean firstFlag;
    public static boolean secondFlag;
    public static boolean thirdFlag;
    public static boolean debugMode;
    public static boolean abMode;
    public static boolean overrideEnabled;
    public static boolean useUv;
    public static boolean showReport;
    public static boolean showSyncToast;
    public static boolean showEventNotifications;
    public static boolean debug;
    public static boolean logEnabled;
    public static boolean attachLogcat;
    public static boolean checkStoragePermission;
    /**
     * How exercises are shown, which also names the workout data folders: 0 image frames, 1 lottie
     * animations, 2 3d videos, 3 live-action videos.
     */
    public static int actionMode;

    /**
     * A value outside 0 to 3 makes all four helpers return false.
     */
    public static boolean isImageMode() {
        return actionMode == 0;
    }

    public static boolean isLottieMode() {
        return actionMode == 1;
    }

    public static boolean is3dMode() {
        return actionMode == 2;
    }

    public static boolean isLiveActionMode() {
        return actionMode == 3;
    }
}
