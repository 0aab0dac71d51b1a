package events;

import android.content.Context;

/**
 * Event tracking for the workout screens; init keeps the application context the events are sent
 * with.
 */
public final class EventTracker {
    public static final EventTracker INSTANCE = new EventTracker();
    private Context context;

    private EventTracker() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
