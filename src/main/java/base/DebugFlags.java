package base;

/**
 * Switches for debug builds: DEBUG opens the debug paths, REMINDER_TEST fires reminders for
 * testing. Both are off in the app as shipped.
 */
public class DebugFlags {
    public static final boolean DEBUG = false;
    public static final boolean REMINDER_TEST = false;
}
