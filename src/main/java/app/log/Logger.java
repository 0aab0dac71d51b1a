package app.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects log lines and writes them out together when flushed.
 */
public class Logger {
    private static final List<String[]> pending = new ArrayList<>();

    public static synchronized void log(String tag, String message) {
        pending.add(new String[]{tag, message});
    }

    public static synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    public static synchronized void flush() {
        for (String[] line : pending) {
            Log.i(line[0], String.valueOf(line[1]));
        }
        pending.clear();
    }
}
