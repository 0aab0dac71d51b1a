/*
 * Sits in front of EventSender: a settable filter decides whether events are sent on.
 * Select-content events also go to the EventTracker listener, with the content type cut to 40
 * characters and the item id to 100.
 */
package analytics2;

import android.content.Context;

import events.EventSender;

public class Analytics {

    public interface EventFilter{
        boolean allow();
    }

    /**
     * Null lets every event through.
     */
    private static EventFilter filter;

    /**
     * Parameter values are passed on without truncation.
     */
    public static void logEvent(Context context, String event, String[] paramNames, Object[] values){
        if(filter==null||filter.allow()) {
            EventSender.logEvent(context, event, paramNames, values);
        }
    }

    public static void logSelectContent(Context context,String contentType,String itemId){
        EventCallback callback = EventTracker.listener;
        // The listener is notified even when the filter blocks sending.
        if(callback!=null) {
            callback.onEvent("select_content",truncateKey(contentType), truncateValue(itemId));
        }

        if (filter==null || filter.allow()) {
            EventSender.logSelectContent(context,truncateKey(contentType),truncateValue(itemId));
        }
    }

    public static void setFilter(EventFilter filterP){
        filter = filterP;
    }

    public static String truncateKey(String key){
        if(key==null){
            return null;
        }

        return key.substring(0,Math.min(40,key.length()));
    }

    public static String truncateValue(String value){
        if(value==null){
            return null;
        }

        // Example: a 120-character value keeps its first 100 characters; shorter values come back
        // whole.
        return value.substring(0,Math.min(100,value.length()));
    }
}
