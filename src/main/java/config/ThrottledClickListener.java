/*
 * Forwards a click to onThrottledClick only when more than 1000 ms of elapsedRealtime have passed
 * since the last forwarded click on this listener; other clicks are dropped.
 */
package config;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime > 1000) {
            lastClickTime = time;
            onThrottledClick(view);
        }
    }

    public abstract void onThrottledClick(View view);
}
