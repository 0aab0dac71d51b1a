/*
 * Lazily made singleton that writes info lines to Logcat under one fixed tag. getInstance is
 * synchronized, so callers racing on the first call get the same instance.
 */
package logging;

import android.util.Log;

/**
 * The app's informational log, written to Logcat.
 */
public class AppLogger {
    private static final String TAG = "AppLogger";
    private static AppLogger instance;

    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public void info(String message) {
        Log.i(TAG, message);
    }
}
