package worker;

/**
 * Whether background work may be scheduled; the Application sets it at startup.
 */
public class WorkerConfig {
    private static boolean enabled = true;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
