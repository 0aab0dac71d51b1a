package app.analytics;

import android.content.Context;
import android.util.Log;

import analytics2.EventTracker;

/**
 * Records what the ad sources do: each step goes to Logcat and to analytics as an "ad" event;
 * errors go to Logcat with their stack.
 */
public class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";
    private static AnalyticsLogger instance;

    public static synchronized AnalyticsLogger getInstance() {
        if (instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    public void log(Context context, String message) {
        Log.i(TAG, message);
        if (context != null) {
            EventTracker.logEvent(context, "ad", message);
        }
    }

    public void logError(Context context, Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
