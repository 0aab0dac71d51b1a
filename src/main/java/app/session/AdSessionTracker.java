package app.session;

import android.app.Activity;
import android.util.Log;

/**
 * Tracks whether a full-screen ad is on screen, from the start of its show until it is closed.
 */
public class AdSessionTracker {
    private static AdSessionTracker instance;
    private boolean showing;
    private long startTime;

    public static synchronized AdSessionTracker getInstance() {
        if (instance == null) {
            instance = new AdSessionTracker();
        }
        return instance;
    }

    public synchronized void onShowStart(Activity activity) {
        showing = true;
        startTime = System.currentTimeMillis();
    }

    public synchronized void onShowEnd(Activity activity) {
        if (showing) {
            Log.i("AdSessionTracker", "full-screen ad shown for " + (System.currentTimeMillis() - startTime) + " ms");
        }
        showing = false;
    }
}
