package config;

/**
 * Process-wide mutable flags; every one starts false.
 */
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
}
