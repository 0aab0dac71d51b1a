package app.permission;

/**
 * Guide categories of a vendor settings page (AutoStartResult.category); 0 means none.
 */
public final class AutoStartCategory {
    public static final int AUTO_START = 1;
    public static final int AUTO_START_ALT = 2;
    public static final int PROTECT = 3;
    public static final int BATTERY = 4;
    public static final int BATTERY_OPTIMIZATION = 5;
    public static final int GENERAL = 6;
    public static final int COMMON = 7;
}
