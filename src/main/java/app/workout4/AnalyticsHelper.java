/*
 * Thin wrappers that each send one analytics event through ErrorLogger.trackEventWithLabel. Every
 * method fixes the event name for one screen or dialog, calls initTracker first, and forwards the
 * caller's key and value unchanged. Callers choose the key and value strings, so this class only
 * decides which event name they are recorded under.
 */
package app.workout4;

import android.content.Context;

import app.util.ErrorLogger;

public class AnalyticsHelper {

    private static void initTracker(Context context) {
    }

    /**
     * 记录概率到Daily用户数据
     * @param context
     */
    public static void trackProbabilityData(Context context, String key, String value){
        initTracker(context);
        // The first string after the context is the fixed event name; key and value follow in the
        // order the caller gave them.
        ErrorLogger.trackEventWithLabel(context,"概率到Daily用户数据",key,value);
    }

    /**
     * 记录Daily动作详情页
     * @param context
     */
    public static void trackDailyWorkoutDetail(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"Daily动作详情页",key,value);
    }
    /**
     * 记录Daily动作列表页
     * @param context
     */
    public static void trackDailyListPage(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"Daily动作列表页",key,value);
    }
    /**
     * 记录Daily课程详情页
     * @param context
     */
    public static void trackDailyCourseDetail(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"Daily课程详情页",key,value);
    }

    /**
     * 课程入口
     * @param context
     */
    public static void trackCourseEntry(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"课程入口",key,value);
    }

    /**
     * 反馈点击情况
     * @param context
     */
    public static void trackFeedbackClick(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"Feedback点击情况",key,value);
    }

    /**
     * 历史记录页面
     * @param context
     */
    public static void trackDailyHistory(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"Daily_History",key,value);
    }

    /**
     * Daily首页
     * @param context
     */
    public static void trackDailyHomeShow(Context context){
        initTracker(context);
        // Takes no key or value because both are fixed literals, so every call records the same
        // event and label.
        ErrorLogger.trackEventWithLabel(context,"Daily首页","Daily_show","页面曝光");
    }

    /**
     * 老用户邀请弹窗页面
     * @param context
     */
    public static void trackOldUserInvite(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"老用户邀请弹窗",key,value);
    }

    /**
     * Daily模块详情
     * @param context
     */
    public static void trackDailyModuleDetail(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"Daily模块详情页",key,value);
    }

    /**
     * Daily提醒设置情况
     * @param context
     */
    public static void trackDailyReminderSettings(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"Daily提醒设置情况",key,value);
    }

    /**
     * Records the tips dialog display under its own event name, passing key and value straight
     * through.
     */
    public static void trackTipsDialogShow(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"Tips沟通窗展示情况",key,value);
    }

    /**
     * Records voice-setting choices through Analytics, separately from the EventTracker events
     * logged by the sound dialog.
     */
    public static void trackVoiceSettings(Context context, String key, String value){
        initTracker(context);
        ErrorLogger.trackEventWithLabel(context,"锻炼声音设置情况",key,value);
    }
}
