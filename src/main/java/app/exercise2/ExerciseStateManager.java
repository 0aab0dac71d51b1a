/*
 * Holds exercise and subscription state in static fields, loaded from WalkPlanPrefs when the
 * single instance is first built. Finishing an exercise clears the watched-ad flag and raises the
 * stored count. isSubscribed grants subscription through a notification check plus an A/B switch,
 * or else through a nonzero subscribe type.
 */
package app.exercise2;

import android.content.Context;

import logging.DebugLog;

import common.util.WalkPlanPrefs;

import app.util.StepUtils;

import app.core.AppConfig;

import config.SwitchConfig;

public class ExerciseStateManager {
    private static ExerciseStateManager instance;

    private static int finishExerciseCount;
    private static int subscribeType;
    private static boolean showExercisePremiumDialog;  //是否显示了锻炼的会员弹窗
    private static boolean watchedVideoAd;

    private Context context;

    /**
     * Runs only on the first getInstance call and defaults missing keys to 0 or false.
     */
    private ExerciseStateManager(Context context){
        this.context = context;
        finishExerciseCount = WalkPlanPrefs.getInstance(context).getInt("pref_key_finish_exercise_count", 0);
        subscribeType = WalkPlanPrefs.getInstance(context).getInt("pref_key_subscribe_type", 0);
        showExercisePremiumDialog = WalkPlanPrefs.getInstance(context).getBoolean("pref_key_is_show_exercise_premium_dialog", false);
        watchedVideoAd = WalkPlanPrefs.getInstance(context).getBoolean("pref_key_is_watched_video_ad", false);
    }

    /**
     * Keeps the first call's Context for isSubscribed and ignores later ones.
     */
    public static ExerciseStateManager getInstance(Context context){
        if (instance == null){
            instance = new ExerciseStateManager(context);
        }
        return instance;
    }

    private void saveFinishExerciseCount(Context context, int count){
        finishExerciseCount = count;
        WalkPlanPrefs.getInstance(context).putInt("pref_key_finish_exercise_count", finishExerciseCount);
    }

    /**
     * Static, so it updates the shared field and stored flag even before getInstance.
     */
    public static void setWatchedVideoAd(Context context, boolean videoAd) {
        watchedVideoAd = videoAd;
        WalkPlanPrefs.getInstance(context).putBoolean("pref_key_is_watched_video_ad", watchedVideoAd);
    }

    public void finishExercise(Context context){
        DebugLog.log("finishExercise");
        // Clears the ad flag before the count rises, e.g. a stored 3 becomes 4.
        setWatchedVideoAd(context, false);  //锻炼完成 重置
        saveFinishExerciseCount(context, finishExerciseCount + 1);
    }

    public boolean isSubscribed() {
        boolean showNotification = StepUtils.canShowNotification();
        // When both checks pass, every user counts as subscribed.
        if (showNotification && AppConfig.readAbBool(context, SwitchConfig.SubscribeSwitch)) {  //开关打开 用户都升级为会员
            return true;
        } else {
            return subscribeType != 0;
        }
    }

    /**
     * 记录app安装时间
     */
    public void recordInstallTime(Context context) {
        long install_time = WalkPlanPrefs.getInstance(context).getLong("pref_key_app_install_time", 0L);
        // Writes only when nothing is stored, so the first recorded time is kept.
        if (install_time == 0L) {
            WalkPlanPrefs.getInstance(context).putLong("pref_key_app_install_time",
                    System.currentTimeMillis());
        }
    }

    public void setSubscribeType(int type) {
        // Changes only the in-memory value that isSubscribed reads.
        subscribeType = type;
    }
}
