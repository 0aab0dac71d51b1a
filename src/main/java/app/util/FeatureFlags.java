/*
 * Static gates, each answering by calling a StepUtils check with a fixed number; sync and widget
 * share 69.
 */
package app.util;

import android.content.Context;

public class FeatureFlags {
    public static long getLongSetting(Context context){
        return StepUtils.getVersionFirstDate(context,70);
    }

    public static boolean isSyncEnabled(Context context) {
       // The debug flag turns sync on whatever the StepUtils check returns.
       return config.FeatureFlags.debugMode || StepUtils.isNewUserFrom(context, 69);
    }

    public static boolean isReminderEnabled(Context context) {
        return StepUtils.isNewUserFrom(context, 81);
    }

    public static boolean isNotifyEnabled(Context context) {
        return StepUtils.isNewUserFrom(context, 62);
    }

    public static boolean isWidgetEnabled(Context context) {
        return StepUtils.isNewUserFrom(context, 69);
    }

    public static boolean isTrackingEnabled(Context context) {
        return StepUtils.isNewUserFrom(context, 74);
    }

    /**
     * Inverted: ads count as disabled exactly when the check for 68 is false.
     */
    public static boolean isAdsDisabled(Context context) {
        return !StepUtils.isNewUserFrom(context, 68);
    }

}
