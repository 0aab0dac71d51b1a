package session;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.ErrorLogger;

/**
 * Counts the app's sessions (each start of the main screen) and reports each one with its number
 * and the hours since the one before.
 */
public class SessionTracker {
    public static void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("session_prefs", Context.MODE_PRIVATE);
        int count = prefs.getInt("session_count", 0) + 1;
        long now = System.currentTimeMillis();
        long last = prefs.getLong("session_last_start", now);
        prefs.edit().putInt("session_count", count).putLong("session_last_start", now).apply();
        ErrorLogger.trackEventWithLabel(context, "session", "start " + count, String.valueOf((now - last) / 3600000L));
    }
}
