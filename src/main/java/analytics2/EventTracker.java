/*
 * Shortcuts to Analytics.logSelectContent, plus the static listener that method notifies when it
 * is set.
 */
package analytics2;

import android.content.Context;

public class EventTracker {
    public static void logClick(Context context, String value){
        Analytics.logSelectContent(context,"click",value);
    }

    public static void logEvent(Context context,String category,String value){
        Analytics.logSelectContent(context,category,value);
    }

    public static EventCallback listener;
}
