package logging;

import android.util.Log;

/**
 * Debug trace lines of the app, written to Logcat under one tag.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
