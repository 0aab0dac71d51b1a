package daily;

import android.content.Context;

import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import app.core.AppConfig;

/**
 * Analytics of the daily exercise page.
 */
public class DailyAnalytics {
    /**
     * The user of the daily test group has opened the daily page; each user counts once.
     */
    public static void markDailyChecked(Context context) {
        if (AppConfig.isAbDailyFullAd(context)) {
            UvTracker.trackOnceWithLabel(context, TrackEvent.Uv_AbDailyData, AnalyticsEvent.UV_AbDailyNE_User);
        }
    }
}
