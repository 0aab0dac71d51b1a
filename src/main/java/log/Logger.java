package log;

import android.content.Context;
import android.util.Log;

/**
 * Debug logging to logcat, plus the dark-mode check its callers share with app.util2.Logger.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static boolean isDarkMode(Context context) {
        return app.util2.Logger.isDarkMode(context);
    }
}
