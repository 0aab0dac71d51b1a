package logging;

import android.content.Context;
import android.util.Log;

import app.util.CrashLogger;

/**
 * Log lines go to logcat and are kept in memory until flush() hands them to the crash log.
 */
public class Logger {

    private static final String TAG = "Logger";
    private static final StringBuilder pending = new StringBuilder();

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        synchronized (pending) {
            pending.append(tag).append(": ").append(msg).append('\n');
        }
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    /** Logs the method that called trace(). */
    public static void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            log(TAG, stack[1].getClassName() + "." + stack[1].getMethodName());
        }
    }

    /** Writes the kept lines to the crash log. */
    public static void flush() {
        String text;
        synchronized (pending) {
            if (pending.length() == 0) {
                return;
            }
            text = pending.toString();
            pending.setLength(0);
        }
        android.content.Context context = global.AppContext.getContext();
        if (context != null) {
            CrashLogger.getInstance().appendCrash(context, text);
        }
    }

    /** Whether the app may post notifications, which its reminders need. */
    public static boolean isEnabled(Context context) {
        return app.util2.Logger.areNotificationsEnabled(context);
    }
}
