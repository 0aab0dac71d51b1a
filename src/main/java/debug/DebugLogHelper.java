/*
 * Keeps a bounded first-in, first-out queue of rejected-step notes. Producers post to it, and a
 * consumer drains it one note at a time and renders each as a log line. The queue methods share
 * the class lock.
 */
package debug;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Queue of step-detection notes (steps that software counting rejected) waiting to be written to
 * the service's log.
 */
public class DebugLogHelper {

    private static final int MAX_PENDING = 100;
    private static final ArrayDeque<Entry> pending = new ArrayDeque<>();

    public static synchronized void post(long timeMs, float peak, String reason) {
        // When the queue is full the oldest note is dropped, so the 101st post removes the first
        // and the queue stays at 100.
        if (pending.size() >= MAX_PENDING) {
            pending.pollFirst();
        }
        pending.addLast(new Entry(timeMs, peak, reason));
    }

    public static synchronized boolean hasPending() {
        return !pending.isEmpty();
    }

    public static synchronized Entry pollPending() {
        return pending.pollFirst();
    }

    public static String format(Entry entry) {
        if (entry == null) {
            return "";
        }
        // A new formatter is made on each call, since SimpleDateFormat isn't thread-safe and this
        // method takes no lock.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(entry.timeMs))
                + " drop step, peak " + entry.peak + ": " + entry.reason;
    }

    public static class Entry {
        final long timeMs;
        final float peak;
        final String reason;

        Entry(long timeMs, float peak, String reason) {
            this.timeMs = timeMs;
            this.peak = peak;
            this.reason = reason;
        }
    }
}
