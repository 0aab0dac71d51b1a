/*
 * Wraps Firebase Analytics logging, turning the parameters into a bundle of strings before each
 * event is sent.
 */
package events;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends analytics events to Firebase Analytics.
 */
public class EventSender {

    /** An event with parameters given as parallel name and value arrays. */
    public static void logEvent(Context context, String event, String[] paramNames, Object[] values) {
        Bundle params = new Bundle();
        if (paramNames != null && values != null) {
            // Only pairs up to the length of the shorter array are sent: names {"a","b"} with
            // values {1} give just a="1". If either array is null, the event is sent with no
            // parameters.
            for (int i = 0; i < paramNames.length && i < values.length; i++) {
                // Each value is sent as its string form; a null value stays null.
                params.putString(paramNames[i], values[i] == null ? null : String.valueOf(values[i]));
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    public static void logSelectContent(Context context, String contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
