/*
 * Reports analytics events through ErrorLogger and, for the "once" variants, keeps a boolean flag
 * per event in the "ga_config" SharedPreferences so each event is reported only the first time.
 * Keys are the TrackEvent ordinal, optionally joined with the AnalyticsEvent ordinal. getPrefs
 * keeps the wrapped preferences behind a weak reference and rebuilds them if they are collected.
 * When FeatureFlags.showEventNotifications is set, each newly tracked event is also posted as a
 * local notification. trackSimple and trackLabeled report on every call without checking flags.
 */
package app.analytics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.util.ErrorLogger;
import app.util.StepUtils;
import app.ui3.TracingPreferences;
import config.FeatureFlags;

import com.kaixin.zouzou.R;

import java.lang.ref.WeakReference;

public class UvTracker {
    public static final String[] triggerNames = {"trigger", "trigger2", "点击5星频次", "打分次数"};
    /**
     * Weak, so the cached wrapper can be collected; getPrefs recreates it on demand.
     */
    private static WeakReference<SharedPreferences> prefsRef = null;
    private static WeakReference<NotificationManager> notificationManagerRef;
    /**
     * Created or fetched once per process on API 26 and above, then reused for every notification.
     */
    private static NotificationChannel channel;

    /**
     * A null newValue only reads: it returns the stored value or defaultValue. Otherwise it writes
     * only on change and returns newValue. For example, with 3 stored, newValue 3 skips the write
     * and returns 3, while null also returns 3.
     */
    public static int syncIntPref(Context context, String key, Integer newValue, int defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        int oldValue = prefs.getInt(key, defaultValue);
        if (newValue == null) return oldValue;
        if (newValue != oldValue) {
            prefs.edit().putInt(key, newValue).apply();
        }
        return newValue;
    }

    public static boolean trackOnce(Context context, TrackEvent event) {
        return trackOnceWithLabel(context, event, null);
    }
    /**
     * Uses only the ordinal as key, the same key trackOnce uses, so the two share one flag. It
     * reports trackFbKey and defaultFbValue instead of the enum label. With writePrefs false the
     * flag is never set, so every call reports again.
     */
    public static boolean trackOnceWithPrefs(Context context, TrackEvent event, String trackFbKey, String defaultFbValue, boolean writePrefs, boolean enableFirebase) {
        SharedPreferences prefs = getPrefs(context);
        String key = String.valueOf(event.ordinal());
        boolean wasTracked = prefs.getBoolean(key, false);
        if (!wasTracked) {
            if (writePrefs) {
                prefs.edit().putBoolean(key, true).apply();
            }
            if (enableFirebase) {
                ErrorLogger.trackEventWithLabel(context, trackFbKey, defaultFbValue, "");
            }
        }
        return wasTracked;
    }
    public static boolean trackOnceWithLabel(Context context, TrackEvent event, AnalyticsEvent subEvent) {
        return trackOnceFull(context, event, subEvent, true, true, true);
    }
    /**
     * Returns the flag's previous value; true means nothing was written or reported. With fbLabel
     * false the subEvent is left out of the key, so all subEvents of one event share a single
     * flag, but the subEvent label is still reported.
     */
    public static boolean trackOnceFull(Context context, TrackEvent event, AnalyticsEvent subEvent, boolean fbLabel, boolean writePrefs, boolean enableFirebase) {
        SharedPreferences prefs = getPrefs(context);
        String key = eventKey(event, subEvent, fbLabel);
        boolean wasTracked = prefs.getBoolean(key, false);
        if (!wasTracked) {
            if (writePrefs) {
                prefs.edit().putBoolean(key, true).apply();
            }
            if (enableFirebase) {
                String buildType = "";
                String eventMsg;
                if (subEvent != null) {
                    ErrorLogger.trackEventWithLabel(context, event.label, subEvent.label, buildType);
                    eventMsg = event.label + ", " + subEvent.label;
                } else {
                    ErrorLogger.trackEventWithLabel(context, event.label, buildType, "");
                    eventMsg = event.label;
                }
                Log.d("UvUtils", eventMsg);
                // Also shows each newly tracked event as a local notification
                if (FeatureFlags.showEventNotifications) {
                    // The manager is cached weakly and looked up again from the context if it was
                    // collected.
                    NotificationManager notificationManager = notificationManagerRef != null ? notificationManagerRef.get() : null;
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManagerRef = new WeakReference<>(notificationManager);
                    }
                    if (notificationManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel == null) {
                            String channelName = "UvNotification";
                            // Reuses a channel the system already has before creating one with low
                            // importance.
                            channel = notificationManager.getNotificationChannel(channelName);
                            if (channel == null) {
                                channel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_LOW);
                                notificationManager.createNotificationChannel(channel);
                            }
                        }
                        Notification notification = new NotificationCompat.Builder(context, "UvNotification")
                                .setSmallIcon(R.drawable.ic_notification)
                                .setContentTitle(event.label)
                                .setContentText(subEvent != null ? subEvent.label : buildType)
                                .build();
                        // The id is event ordinal times 100 plus the subEvent ordinal, or plus 1
                        // without a subEvent. For example, ordinals 2 and 5 give 205, and event 2
                        // alone gives 201.
                        notificationManager.notify(event.ordinal() * 100 + (subEvent != null ? subEvent.ordinal() : 1), notification);
                    }
                }
            }
        }
        return wasTracked;
    }
    /**
     * Reads only; it neither sets the flag nor reports.
     */
    public static boolean wasTracked(Context context, TrackEvent event, AnalyticsEvent subEvent) {
        return wasTrackedWithFlag(context, event, subEvent, true);
    }
    public static boolean wasTrackedWithFlag(Context context, TrackEvent event, AnalyticsEvent subEvent, boolean fbLabel) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(eventKey(event, subEvent, fbLabel), false);
    }
    /**
     * The context is migrated first so the file is read from where StepUtils places it, then
     * wrapped in TracingPreferences. The wrapper, not the raw preferences, is cached and returned.
     */
    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = null;
        if (prefsRef != null){
            prefs = prefsRef.get();
        }
        if (prefs == null){
            Context prefsContext = StepUtils.migratePrefsContext(context, "ga_config");
            prefs = prefsContext.getSharedPreferences("ga_config", Context.MODE_PRIVATE);
            prefs = new TracingPreferences(prefs);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefs;
    }
    /**
     * For example, event ordinal 3 with subEvent ordinal 7 and fbLabel true gives "3_7"; fbLabel
     * false or a null subEvent gives "3".
     */
    private static String eventKey(TrackEvent event, AnalyticsEvent subEvent, boolean fbLabel) {
        String key = String.valueOf(event.ordinal());
        if (fbLabel && subEvent != null) {
            key += "_" + subEvent.ordinal();
        }
        return key;
    }
    public static void trackSimple(Context context, TrackEvent event) {
        trackLabeled(context, event, null);
    }
    /**
     * Reports on every call with no flag check. A null subEvent sends the empty string as the
     * label.
     */
    public static void trackLabeled(Context context, TrackEvent event, AnalyticsEvent subEvent) {
        String buildType = "";
        ErrorLogger.trackEventWithLabel(context, event.label, subEvent != null ? subEvent.label : buildType, buildType);
    }
}
