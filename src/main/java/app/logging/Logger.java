package app.logging;

import android.content.Context;
import android.util.Log;

import config.FeatureFlags;

/**
 * Debug logging of the step data code; silent unless the app runs in debug mode.
 */
public class Logger {

    public static boolean isDebug() {
        return FeatureFlags.debugMode;
    }

    public static boolean isLoggable(Context context) {
        return isDebug();
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }
}
