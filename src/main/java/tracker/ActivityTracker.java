package tracker;

import android.app.Activity;

import lifecycle.ActivityCallbacks;

/**
 * Answers which activity is in front, from the callbacks the Application registered.
 */
public class ActivityTracker {
    private static ActivityCallbacks callbacks;

    public static void register(ActivityCallbacks ac) {
        callbacks = ac;
    }

    public static Activity getTopActivity() {
        return callbacks == null ? null : callbacks.getResumedActivity();
    }
}
