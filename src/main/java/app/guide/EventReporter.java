package app.guide;

import android.content.Context;

/**
 * Hands the permission guides' events and errors on to the listener the app sets at startup.
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();
    private EventListener listener;

    public interface EventListener {
        void onEvent(Context context, String object, String behavior, String extraInfo);

        void onError(Throwable t);
    }

    public static EventReporter getInstance() {
        return instance;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * detail, when given, is added to extraInfo after a colon.
     */
    public void reportEvent(Context context, String object, String behavior, String extraInfo, String detail) {
        if (listener != null) {
            listener.onEvent(context, object, behavior, detail == null ? extraInfo : extraInfo + ":" + detail);
        }
    }

    public void reportError(Throwable t) {
        if (listener != null) {
            listener.onError(t);
        }
    }
}
