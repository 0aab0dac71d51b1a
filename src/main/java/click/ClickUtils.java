package click;

import android.os.SystemClock;
import android.view.View;

import functions.Function1;

/**
 * Click listeners that pass on a click only when the given interval has passed since the last
 * one passed on.
 */
public final class ClickUtils {
    private static final long DEFAULT_INTERVAL_MS = 1000L;

    private ClickUtils() {
    }

    public static <T extends View> void throttleClick(final T view, final long intervalMs, final Function1<? super T, ?> action) {
        view.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastClickTime > intervalMs) {
                    lastClickTime = now;
                    action.invoke2(view);
                }
            }
        });
    }

    /**
     * The form with a default interval: bit 1 of mask set means the interval was left out.
     */
    public static <T extends View> void throttleClick$default(T view, long intervalMs, Function1<? super T, ?> action, int mask, Object unused) {
        throttleClick(view, (mask & 1) != 0 ? DEFAULT_INTERVAL_MS : intervalMs, action);
    }
}
