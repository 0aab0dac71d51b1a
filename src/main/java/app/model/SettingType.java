/*
 * Enumerates the kinds of settings and list rows; ItemState and ListItem store these as ordinals,
 * fromOrdinal maps them back, and MAX marks the end of the valid range. Inserting, removing or
 * reordering constants shifts every later ordinal, so stored numbers would then decode to
 * different kinds.
 */
package app.model;

public enum SettingType {
    DEFAULT,
    GOAL,
    GENDER,
    SPEED,
    STEP_LENGTH,
    WEIGHT,
    SENSITIVITY,
    BATTERY_SAVE,
    AUTOMATIC,
    NOTIFICATION,
    REMINDER,
    WEEK_FIRST_DAY,
    FITBIT,
    FIX_ISSUE,
    UNIT_TYPE,
    BACKUP_RESTORE,
    FEEDBACK,
    SHARE_WITH_FRIENDS,
    INSTRUCTIONS,
    PRIVACY_POLICY,
    SUBTITLE_HELP,
    DEBUG_ITEM,
    LANGUAGE,
    REMOVE_AD,
    BACKUP_GOOGLE_DRIVE,
    VERSION,
    STEP_INFO,
    ACHIEVEMENT,
    PROFILE_INFORMATION,
    PEDOMETER_SETTINGS,
    TRAINING,
    GOOGLE_FIT,
    MORE_SETTINGS,
    WATER_TRACKER,
    WATER_GOAL,
    WATER_CUP,
    WATER_REMINDER,
    WATER_CUP_UNIT,
    HEALTH_WATER,
    HEALTH_WEIGHT_CHART,
    HEALTH_BMI,
    PLAN_GOAL_WEIGHT,
    PLAN_GOAL_FIT,
    PLAN_GOAL_RELAX,
    PLAN_GOAL_SLEEP,
    PLAN_PAGE_TITLE,
    PLAN_PAGE_WORKOUT_PREMIUM,
    PLAN_PAGE_WORKOUT_FREE,
    PLAN_PAGE_MORNING,
    PLAN_PAGE_TIPS_CARD,
    PLAN_PAGE_NIGHT,
    PLAN_PAGE_SLIM_FACE,
    PLAN_PAGE_NO_DOUBLE_CHIN,
    PLAN_PAGE_FAT_BURNING,
    PLAN_PAGE_ONLY_ABS,
    PLAN_STEP_TIME_1,
    PLAN_STEP_TIME_2,
    PLAN_STEP_TIME_3,
    PLAN_STEP_NUMBER_1,
    PLAN_STEP_NUMBER_2,
    PLAN_STEP_NUMBER_3,
    PLAN_PAGE_WORKOUT_FEEDBACK,
    LEVEL,
    GPS_SWITCH,
    VOLUME,
    MUSIC,
    AF_DISTANCE,
    AF_CALORIE,
    AF_TIME,
    AF_PACE,
    TTS_SETTINGS,
    TTS_TEST,
    TTS_ENGINE,
    TTS_DOWNLOAD_ENGINE,
    TTS_VOICE,
    TTS_DOWNLOAD_VOICE,
    TTS_GO_SYS_SETTING,
    PAUSE_WHEN_CALL,
    TIME_INTERVAL,
    DISTANCE_INTERVAL,
    SHARE_HEADER,
    SHARE_SUMMARY,
    SHARE_DETAIL_ALL,
    SHARE_DETAIL_FAST,
    SHARE_DETAIL_SLOW,
    SHARE_DETAIL_TITLE,
    SHARE_FOOTER,
    SHARE_ADD_NOTE,
    STEP_COUNTER,
    AUTO_PAUSE,
    KEEP_TRACK_DONE,
    RESTART_PROGRESS,
    WORKOUT_REMINDER,
    AUDIO_SETTINGS,
    CHANGE_PLAN,
    PLAN_TRIAL_2,
    COACH_TIPS,
    REQ_FEATURE,
    HEALTH_DAILY_NEW,
    HEALTH_DAILY_ENTRY,
    MAX;

    /**
     * Cached copy of values(), filled on the first fromOrdinal call, since values() builds a new
     * array each time.
     */
    private static SettingType[] vals = null;

    // Out-of-range values fall back to DEFAULT.
    public static SettingType fromOrdinal(int n)
    {
        if (vals == null)
        {
            vals = SettingType.values();
        }
        // MAX itself is out of range: fromOrdinal(1) gives GOAL, while fromOrdinal(-1) and
        // fromOrdinal(MAX.ordinal()) give DEFAULT.
        if (n >= MAX.ordinal() || n < DEFAULT.ordinal())
        {
            return DEFAULT;
        }
        else
        {
            return vals[n];
        }
    }
}
