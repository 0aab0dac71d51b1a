/*
 * Static helpers for the step counter: they read and write settings in shared preference files,
 * derive goal, streak, record and badge state from stored day records, convert between metric and
 * imperial units, format values for display, and start services or send broadcasts that carry
 * configuration and today's totals. The main settings live in the "config" file opened through
 * getMainPrefs, which moves the file to device-protected storage on Android N and later and keeps
 * it behind a weak reference. Version counters and other small counters use separate files through
 * getPrefsCached. Today's totals sit in public static fields such as todaySteps and todayCalories;
 * initSteps fills them through loadTodayRecord and updateTodayStats, and the goal, badge and
 * notification helpers read them. Settings setters usually end with notifyConfigChanged, which
 * rebuilds the counter's configuration extras from the stored values, so the values must be
 * written before that call.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;
import com.tencent.shadow.core.runtime.ShadowService;
import com.tencent.shadow.core.runtime.UriConverter;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.chart.ChartModel;
import app.core.AppConfig;
import app.core.DateUtils;
import app.core.StepCache;
import app.core.StepDao;
import app.course.CardCategory;
import app.course.DailyData;
import app.exercise2.ExerciseStateManager;
import app.logging.Logger;
import app.model.ConfigEntry;
import app.model.SyncBackup;
import app.model.UsageProfile;
import app.today.AchievementFragment;
import app.ui3.TracingPreferences;
import adconfig.FullAdConfigUtil;
import ads2.AdForceShow;
import config.FeatureFlags;
import config.SwitchConfig;

import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.service.NotificationService;

public class StepUtils {
    /**
     * Today's totals held in memory; updateTodayStats copies them from a day record,
     * resetTodayData sets them to zero, and resetConGoalIfNeeded, updateBadgeRecords callers and
     * setNotification read them.
     */
    public static int todaySteps = 0;
    public static int todayDistance = 0;
    public static double todayCalories = 0.0;
    public static double nowSpeed = 0.0;
    /**
     * Day key of the record initSteps last loaded. Setting it to -1 or 0 makes the next initSteps
     * reload, which syncStepData, generateTestData, resetTodayData and notifyDatesChanged rely on.
     */
    public static long loadDate = -1;
    /**
     * Set to true once startCounterWithAction has started the counter service without an
     * exception.
     */
    public static boolean counterStarted = false;
    public static boolean pendingUpdate = false;
    public static boolean needsRefresh = false;
    public static int lastGoalCount = 0;
    public static double lastCalories = 0.0;
    public static int lastStepCount = 0;
    public static double lastDistance = 0.0;
    public static long lastUpdateDate = 0L;
    public static double todayDistanceKm = 0.0;
    public static int reachedGoal = 0;
    public static int lastStepsSent = 0;
    public static int sessionSteps = 0;
    /**
     * Elapsed-realtime time of the last updateNotification call; notifyStepUpdate skips a
     * throttled update until getMinStartNotifyTime has passed since this value.
     */
    public static long lastNotifyTime = 0L;
    /**
     * Monitor taken by the worker thread of reportDailySteps, so two workers started on the same
     * day check and write key_last_step_day one after the other and report once.
     */
    private static final byte[] badgeLock = new byte[0];
    /**
     * Elapsed-realtime time of the last plain startService of an already running counter;
     * startCounterWithAction uses it to space out restarts that carry a custom action.
     */
    private static long lastStartCounterTime = 0L;
    public static boolean newUserForAd = false;
    /**
     * syncing and driveSyncing are set by onSyncStart and cleared by onSyncEnd.
     */
    public static boolean syncing = false;
    public static boolean driveSyncing = false;
    public static boolean serviceRunning = false;
    public static boolean firstDayChanged = false;
    public static boolean firstOfWeekChanged = false;
    public static int lastSeconds = 0;
    public static int lastActiveDays = 0;
    public static int previousRank = 0;
    /** Base key of the per-source goal-reached dates written by checkGoalAndCounter. */
    public static final String dayKey = "key_goal_date";
    /**
     * Weak cache behind getConfigPrefs for the "config" file wrapped with TracingPreferences(raw,
     * false); once the wrapper is collected the next call wraps the file again.
     */
    private static WeakReference<SharedPreferences> cachedMainPrefs = null;
    /**
     * Weak cache behind getMainPrefs for the "config" file with the default TracingPreferences
     * wrapper.
     */
    private static WeakReference<TracingPreferences> configPrefsRef = null;
    /**
     * Weak cache behind getConfigCachePrefs for the "config_cache" file, which holds
     * key_should_alive after migrateBoolean.
     */
    private static WeakReference<TracingPreferences> configCacheRef = null;
    /**
     * Per-file-name weak cache used by getPrefsCached; an entry whose value was collected is
     * reopened and replaced on the next call.
     */
    private static Map<String, WeakReference<SharedPreferences>> prefsCache = new HashMap<>();
    /**
     * Remote-config values cached after their first read from AppConfig; null means not read yet.
     * clearAllCaches sets the Integer and Boolean caches back to null so the next getter call
     * reads AppConfig again.
     */
    private static Integer aliveCheckIntervalCache = null;
    private static Integer aliveFreqCache = null;
    private static Integer softFreqCache = null;
    private static Integer hardFreqCache = null;
    private static Integer softWakelockCache = null;
    private static Integer hardWakelockCache = null;
    private static Boolean skipShortWakeLockCache = null;
    /**
     * The two Long caches are filled by getMinStartCounterTime and getMinStartNotifyTime.
     */
    private static Long minStartCounterTimeCache = null;
    private static Long minStartNotifyTimeCache = null;
    /**
     * Language code cached by getLanguageCode; clearNowData empties it so the next call asks
     * LanguageUtils again.
     */
    private static String cachedLocaleCode = null;

    /**
     * The keys buildConfigList exports from the config file, filled in the static block below; the
     * last three are built from CardCategory orders.
     */
    private static final String[] allConfigKeys;
    /**
     * Cup sizes for the metric water unit, indexed by cup index; reportWaterUsage treats sums of
     * these as millilitres. getCupVolume clamps the index into range.
     */
    public static final float[] METRIC_CUP_VOLUMES = {
        100.0F, 150.0F, 200.0F, 250.0F,
        300.0F, 400.0F, 500.0F, 600.0F,
        700.0F, 800.0F
    };
    /**
     * Cup sizes for the imperial water unit, indexed the same way as the metric table;
     * reportWaterUsage converts their sums with ozToMl.
     */
    public static final float[] IMPERIAL_CUP_VOLUMES = {
        3.5F, 5.0F, 6.0F, 7.0F,
        8.0F, 9.0F, 12.0F, 16.0F,
        20.0F, 22.0F
    };

    static {
        // The list order is the order in which buildConfigList produces entries.
        allConfigKeys = new String[] {
            "key_gender", "key_stride_from_height", "key_step_stride", "key_unit_type",
            "key_height", "key_weight", "key_goal", "key_reminder_day",
            "key_reminder_switch", "key_reminder_time", "key_first_of_week", "key_notification",
            "key_history_best_badge", "key_goal_date", "key_con_goal_counter", "key_con_goal_counter_total",
            "key_con_not_now_counter", "key_con_not_now_goal", "key_open_times", "key_fix_issue_showed",
            "key_fix_issue_clicked", "key_intro_guide_steps", "key_web_guide_showed", "key_con_reminder_not_now_counter",
            "key_last_op_inner_ads_date", "key_quit_used", "key_water_tracker", "key_water_goal_idx",
            "key_water_cup_idx", "key_water_now_data", "key_water_cup_unit", "key_reminder_water_switch",
            "key_reminder_water_interval", "key_reminder_water_time", "workout_treadmill", "workout_volume",
            "workout_music_player", "workout_audio_feedback0", "workout_audio_feedback1", "workout_audio_feedback2",
            "workout_audio_feedback3", "workout_voice_time_interval", "workout_voice_distance_interval", "key_map_clicked",
            "workout_keep_track_done", "key_reminder_workout_switch", "key_reminder_workout_day", "key_reminder_workout_time",
            "workout_reminder_dialog_showed", "key_warm_up_clicked", "key_stretch_count", "key_sound_mute0", "key_voice_guide0",
            "key_coach_tips0", "key_sound_mute1", "key_voice_guide1", "key_coach_tips1", "key_sound_mute2",
            "key_voice_guide2", "key_coach_tips2", "key_plan_goal", "key_tip_action_day", "key_tip_action_11",
            "key_tip_action_12", "key_tip_action_13", "key_tip_action_21", "key_tip_action_22", "key_tip_action_23",
            "key_tip_action_31", "key_tip_action_32", "key_tip_action_33", "key_tip_action_41", "key_tip_action_42",
            "key_tip_action_43", "key_plan_showed", "key_course_used_counts_gender_0", "key_course_used_counts_gender_1",
            "key_reminder_daily_switch", "key_reminder_daily_interval", "key_reminder_daily_time", "key_is_daily_first_complete",
            "key_first_workout_flow_complete", "key_has_check_daily", "key_daily_complete_exercise_count",
            "daily_group_drag_order_" + CardCategory.Ca_Stretch.getOrder() + "-0",
            "daily_group_drag_order_" + CardCategory.Ca_Stretch.getOrder() + "-1",
            "daily_group_drag_order_" + CardCategory.Ca_FastWorkout.getOrder() + "-0"
        };
    }

    /**
     * Sorted in the static block below before any lookup.
     */
    public static String[] sortedKeys = {"key_stretch_count"};

    /**
     * Powers of ten used by formatValue and formatFloat to cut a number to 0 to 4 decimals; a
     * decimals argument outside that range skips the cut.
     */
    private static int[] DECIMAL_SCALES = {1, 10, 100, 1000, 10000};
    /**
     * Milliseconds per day, hour, minute, second and millisecond, in that order; fillTimeParts
     * splits a duration with them from the largest unit down.
     */
    public static final int[] TIME_UNITS_MS = {86400000, 3600000, 60000, 1000, 1};
    /**
     * Language codes checked by isMaskLang with a binary search.
     */
    private static final String[] MASK_LANGS = {
        "nb", "iw", "bg", "el", "hr", "hu", "ro", "sr", "cs", "hi",
        "th", "vi", "sv", "da", "fi", "lt", "sk"
    };

    static {
        // Arrays.binarySearch in isMaskLang needs ascending order, so both arrays are sorted once
        // when the class loads.
        Arrays.sort(sortedKeys);
        Arrays.sort(MASK_LANGS);
    }

    /**
     * Cuts the value toward zero to the given decimals, then prints a whole number without
     * decimals and anything else with one decimal in the getLocale locale. Example: 2.75 with 1
     * becomes 27.5, cast to 27, then 2.7, printed "2.7"; 5.04 with 1 becomes 50, then 5.0, which
     * is whole and printed "5".
     */
    public static String formatValue(Context context, double value, int decimals) {
        float rounded = (float) value;
        if (decimals >= 0 && decimals < DECIMAL_SCALES.length) {
            // The int cast truncates instead of rounding, so 4.98 with 1 decimal gives 4.9, not
            // 5.0.
            rounded = (int)(DECIMAL_SCALES[decimals] * rounded) * 1.0f / DECIMAL_SCALES[decimals];
        }
        boolean isWhole = rounded == (int) rounded;
        Locale locale = getLocale(context);
        return isWhole ? String.valueOf((int) rounded) : String.format(locale, "%.1f", rounded);
    }

    /**
     * Narrows to float and uses formatFloat with one decimal, so the text comes from
     * String.valueOf and ignores the locale.
     */
    public static String formatOneDecimal(double value) {
        return formatFloat((float) value, 1);
    }

    /**
     * Returns the context whose storage holds the named preference file. Below Android N the given
     * context is returned. On N and later, a context that is not already device-protected gets the
     * file moved into device-protected storage, and that context is returned even when the move
     * reports failure. Every cached preference getter passes through here on a cache miss.
     */
    public static Context migratePrefsContext(Context context, String prefName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return context;
        }
        Context actualContext = context;
        // A context that is already device-protected is returned unchanged and nothing is moved.
        if (!context.isDeviceProtectedStorage()) {
            Context deContext = context.createDeviceProtectedStorageContext();
            boolean moved = deContext.moveSharedPreferencesFrom(context, prefName);
            if (!moved) {
                Log.w("StepUtils", "Failed to migrate shared preferences.");
            }
            actualContext = deContext;
        }
        return actualContext;
    }

    /**
     * Returns the length times 0.4, rounded to a whole number; getStrideCm uses it to derive a
     * stride from the height, so 170 gives 68.
     */
    public static float cmToInch(Context context, float cm) {
        getGenderValue(context);
        return Math.round(cm * 0.4F);
    }

    /**
     * Writes asynchronously with apply; any exception is printed and not rethrown.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getMainPrefs(context);
        try {
            prefs.edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for a file manager among apps that answer GET_CONTENT and opens its launcher screen;
     * when none qualifies or its launch fails, goes to the home screen. Each distinct package gets
     * a score: 10 if its package name contains "file", 10 if the activity name does, 40 for a
     * system app, minus 1 for a name starting with "com.android". The first package scoring at
     * least 50 is used. Example: a system app whose package and activity both contain "file"
     * scores 60; a "com.android" system app with both hits scores 59; one hit alone scores 50, or
     * 49 under "com.android".
     */
    public static void openFileManager(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("*/*");
            intent.addCategory("android.intent.category.OPENABLE");

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            String targetPackage = null;
            // A package can appear once per matching activity; only its first entry is scored.
            Set<String> seenPackages = new HashSet<>();

            for (ResolveInfo info : resolveInfos) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo == null) {
                    continue;
                }
                String pkg = activityInfo.packageName;
                if (TextUtils.isEmpty(pkg) || seenPackages.contains(pkg)) {
                    continue;
                }
                seenPackages.add(pkg);
                int score = 0;
                if (pkg.toLowerCase().contains("file")) {
                    score += 10;
                }
                String name = activityInfo.name;
                if (name != null && name.toLowerCase().contains("file")) {
                    score += 10;
                }
                ApplicationInfo appInfo = activityInfo.applicationInfo;
                if (appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    score += 40;
                }
                if (pkg.startsWith("com.android")) {
                    score -= 1;
                }
                // The loop stops at the first qualifying package, so the order returned by
                // queryIntentActivities decides between several qualifying apps.
                if (score >= 50) {
                    targetPackage = pkg;
                    break;
                }
            }

            boolean launched = false;

            if (!TextUtils.isEmpty(targetPackage)) {
                Intent launchIntent = new Intent("android.intent.action.MAIN");
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                launchIntent.setPackage(targetPackage);
                try {
                    List<ResolveInfo> launchInfos = pm.queryIntentActivities(launchIntent, 0);
                    // The first launcher activity of the chosen package is started in a new task
                    // because the context may not be an activity.
                    if (launchInfos.size() > 0) {
                        ActivityInfo activityInfo = launchInfos.get(0).activityInfo;
                        if (activityInfo != null) {
                            launchIntent.setClassName(activityInfo.packageName, activityInfo.name);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                            launched = true;
                        }
                    }
                } catch (Exception e1) {
                }
            }

            // The fallback goes through startActivitySafe, which adds NEW_TASK for non-activity
            // contexts and reports failures.
            if (!launched) {
                Intent homeIntent = new Intent("android.intent.action.MAIN");
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addCategory("android.intent.category.HOME");
                startActivitySafe(context, homeIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isTestMode returns false, so this goes through getGenderValue, which turns any stored value
     * other than 1 into 0.
     */
    public static int getGender(Context context) {
        return !isTestMode(context) ? getGenderValue(context) : getMainPrefs(context).getInt("key_gender", 0);
    }

    /**
     * Returns "" when the key is missing and also when the stored value is not a String, because
     * the ClassCastException from getString is caught.
     */
    public static String getStringPref(Context context, String key) {
        SharedPreferences prefs = getMainPrefs(context);
        try {
            return prefs.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The stored key is "key_button_clicked" followed by the given key; isButtonClicked reads the
     * same composite key.
     */
    public static void setButtonClicked(Context context, String key) {
        getMainPrefs(context).edit().putBoolean("key_button_clicked" + key, true).apply();
    }

    /**
     * Start failures are reported through ErrorLogger and swallowed, so callers get no signal that
     * the service did not start.
     */
    public static void startShadowService(Context context, Class<? extends ShadowService> serviceClass) {
        try {
            context.startService(new Intent(context, serviceClass));
        } catch (Exception e) {
            ErrorLogger.reportException(context, "startService", e, false);
        }
    }

    /**
     * Reads the rate point when newValue is null; otherwise stores newValue if it differs and
     * returns it.
     */
    public static int ratePoint(Context context, Integer newValue) {
        return intPref(context, "key_rate_point", newValue, 0);
    }

    /**
     * Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge later does not
     * take the typeface.
     */
    public static Spanned applyTypefaceSpan(CharSequence text, String typeface) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TypefaceSpan(typeface), 0, text.length(), 33);
        return spannable;
    }

    /**
     * 0 means no sync time was stored; formatLastSync shows an empty string for 0.
     */
    public static long getLastSyncTime(Context context) {
        return getMainPrefs(context).getLong("key_last_sync_time", 0L);
    }

    /**
     * Fills an intent with the counter settings. Stride and weight are stored in the user's unit,
     * so for a nonzero unit type they are turned into centimetres and kilograms before being
     * added. The same metric values are pushed into the UnitConverter instance. getMetricFlag and
     * getUnitCode both return getUnitType, so both conversions follow the same stored unit.
     */
    public static void putConfigExtras(Context context, Intent intent) {
        float stepDuration = getStepDuration(context);
        intent.putExtra("key_step_duration", stepDuration);
        intent.putExtra("key_sensitivity_new", getSensitivity(context));
        intent.putExtra("key_notification", isNotificationOn(context));
        intent.putExtra("key_force_use_soft", isForceUseSoft(context));
        intent.putExtra("key_goal", getGoal(context));
        intent.putExtra("key_should_alive", shouldAlive(context));
        // getStrideCm gives either the stored stride or 0.4 of the height, both in the user's
        // unit, which is why the conversion below is still needed.
        float strideCm = getStrideCm(context);
        float weightValue = getWeight(context);
        if (getMetricFlag(context) != 0) {
            strideCm = UnitConverter.inchToCm(strideCm);
        }
        if (getUnitCode(context) != 0) {
            weightValue = UnitConverter.lbToKg(weightValue);
        }
        intent.putExtra("key_step_stride", strideCm);
        intent.putExtra("key_weight", weightValue);
        UnitConverter.getInstance(context).updateStepParams(strideCm, stepDuration, weightValue);
    }

    /**
     * Opens the system details screen for this app's own package; NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that screen out of the back stack and recent tasks.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Uri uri = Uri.fromParts("package", "com.kaixin.zouzou", null);
        intent.setData(uri);
        startActivitySafe(context, intent);
    }

    /**
     * Returns true once after updateBadgeRecords sets key_recent_got_badge, and clears the flag in
     * the same call, so a second call returns false until a new step badge is reached.
     */
    public static boolean consumeRecentBadge(Context context) {
        SharedPreferences prefs = getMainPrefs(context);
        boolean hasBadge = prefs.getBoolean("key_recent_got_badge", false);
        if (hasBadge) {
            prefs.edit().putBoolean("key_recent_got_badge", false).apply();
        }
        return hasBadge;
    }

    /**
     * Returns the start of the week as an offset from Sunday: 0 is Sunday, 1 Monday, 6 Saturday,
     * as the arithmetic in updateMaxStepFirstDate uses it. Stored values outside 0 to 6 read as 0.
     */
    public static int getFirstOfWeek(Context context) {
        int value = getMainPrefs(context).getInt("key_first_of_week", 0);
        if (value < 0 || value >= 7) {
            value = 0;
        }
        return value;
    }

    /**
     * Scans versions from currentVersion + 1 up to 84 in version_status_cache for the first stored
     * "verDate_N" date and returns it. When none is found, or the found date is not positive,
     * initVersionInfo runs and its first-used date is returned. Example: currentVersion 82 checks
     * verDate_83, then verDate_84.
     */
    public static long getVersionFirstDate(Context context, int currentVersion) {
        int version = currentVersion + 1;
        long date = 0L;
        SharedPreferences prefs = getPrefsCached(context, "version_status_cache");
        while (true) {
            // 84 is the highest version scanned and the one whose date initVersionInfo stamps.
            if (version > 84) {
                break;
            }
            String key = versionDateKey(version);
            if (prefs.contains(key)) {
                date = prefs.getLong(key, -1L);
                break;
            }
            version++;
        }
        if (date <= 0L) {
            date = initVersionInfo(context);
        }
        return date;
    }

    /**
     * Writes a batch of config entries into the config file with one editor. A value whose cast
     * fails or whose type is not handled is logged and makes the method return false before apply,
     * so nothing from the batch is written. Each written key also gets a "_HSpEdit_TS" companion
     * holding the entry's stamp, which buildConfigList reads back.
     */
    public static boolean saveConfigList(Context context, ArrayList<ConfigEntry> entries) {
        final SharedPreferences prefs = getConfigPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (ConfigEntry entry : entries) {
            boolean success = true;
            try {
                switch (entry.type) {
                    case STR_T:
                        editor.putString(entry.key, (String) entry.value);
                        break;
                    case LONG_T:
                        editor.putLong(entry.key, (Long) entry.value);
                        break;
                    case INT_T:
                        editor.putInt(entry.key, (Integer) entry.value);
                        break;
                    case FLOAT_T:
                        editor.putFloat(entry.key, (Float) entry.value);
                        break;
                    case BOOL_T:
                        editor.putBoolean(entry.key, (Boolean) entry.value);
                        break;
                    default:
                        success = false;
                        break;
                }
            } catch (Exception e) {
                ErrorLogger.reportException(context, "setConfigList", e, false);
                success = false;
            }
            if (!success) {
                // The crash log gets the failing entry's JSON before the early return.
                CrashLogger.getInstance().appendCrash(context, "fail when write config\n" + entry.toJson());
                return false;
            }
            editor.putLong(entry.key + "_HSpEdit_TS", entry.stamp);
        }
        editor.apply();
        return true;
    }

    /**
     * Clears key_should_alive through setShouldAlive, which moves the flag into config_cache, then
     * broadcasts the pause action to this app's own package only and notes the stop in the crash
     * log.
     */
    public static void stopCount(Context context) {
        setShouldAlive(context, false);
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
        intent.setPackage("com.kaixin.zouzou");
        context.sendBroadcast(intent);
        CrashLogger.getInstance().appendCrash(context, "StepUtils stopCount");
    }

    /**
     * Removes the view from its parent when the screen height is at most 480 dp. Example: 800 px
     * tall at density 2 is 400 dp, so the view is removed. A missing view or a parent that is not
     * a ViewGroup leaves the layout as it is.
     */
    public static void removeViewIfSmallScreen(ShadowActivity activity, int viewId) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float heightDp = metrics.heightPixels / metrics.density;
        if (heightDp <= 480.0F) {
            View view = activity.findViewById(viewId);
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }
        }
    }

    /**
     * Makes sure the first-use date, the first version, the active and last version and the
     * verDate_84 stamp are all stored, and returns the first-use date. The steps run in this order
     * so the first date is set before any version stamp. A log line of every value read or written
     * goes out at debug level at the end.
     */
    public static long initVersionInfo(Context context) {
        StringBuilder log = new StringBuilder();
        long firstUsedDate = getFirstDate(context);
        log.append("firstUsedDate got ");
        log.append(firstUsedDate);
        // getFirstDate returns -1 when no first date is stored, after applying locale-based week
        // start and unit; the date is written here as today.
        if (firstUsedDate < 0L) {
            SharedPreferences prefs = getMainPrefs(context);
            firstUsedDate = DateUtils.todayDateKey();
            prefs.edit().putLong("key_first_date", firstUsedDate).apply();
            log.append(", set to ");
            log.append(firstUsedDate);
        }

        int firstVersion = intPrefCache(context, "key_first_version", null, -1);
        log.append("; fromVersion got ");
        log.append(firstVersion);
        // A database with records but no stored first version means data from before this key
        // existed, so it counts as version 0; an empty database means a fresh install on 84.
        if (firstVersion < 0) {
            int recordCount = StepDao.countRecords(context);
            if (recordCount > 0) {
                firstVersion = 0;
            } else {
                firstVersion = 84;
            }
            intPrefCache(context, "key_first_version", firstVersion, -1);
            log.append(", count ");
            log.append(recordCount);
            log.append(" as version ");
            log.append(firstVersion);
        }

        int activeVersion = intPrefCache(context, "key_active_version", null, -1);
        log.append("; activeVersion is ");
        log.append(activeVersion);
        // When the stored active version is not 84, the previous active version becomes the last
        // version (-1 on the very first run) and 84 becomes active.
        if (activeVersion != 84) {
            intPrefCache(context, "key_last_version", activeVersion, -1);
            intPrefCache(context, "key_active_version", 84, -1);
            log.append("; lastVersion changed to ");
            log.append(activeVersion);
        } else {
            int lastVersion = intPrefCache(context, "key_last_version", null, -1);
            log.append("; lastVersion is ");
            log.append(lastVersion);
        }

        String versionDateKey = versionDateKey(84);
        long storedDate = getVersionLong(context, versionDateKey, null, -1L);
        // The date is only written when absent, so verDate_84 keeps the first day this version
        // ran; getVersionFirstDate reads it.
        if (storedDate < 0L) {
            getVersionLong(context, versionDateKey, DateUtils.todayDateKey(), -1L);
        }

        Log.d("VersionInfo", log.toString());
        return firstUsedDate;
    }

    /**
     * Keys have the form "verDate_N" and live in version_status_cache.
     */
    private static String versionDateKey(int version) {
        return "verDate_" + version;
    }

    /**
     * Returns this week's step total (mode 0) or calorie total (any other mode) from the first day
     * of the week through yesterday; today is left out, and callers such as updateBadgeRecords add
     * today's figures. The sums are cached in the main file with the day they were computed on and
     * recomputed when that day is not today or a cached value is negative. The result is an
     * Integer for steps and a Double for calories.
     */
    public static Number getWeekStats(Context context, int mode) {
        long todayKey = DateUtils.todayDateKey();
        SharedPreferences prefs = getMainPrefs(context);
        long lastRecordDate = prefs.getLong("key_last_days_in_week_record_date", 0L);
        int stepTotal = prefs.getInt("key_last_days_in_week_step", -1);
        double cachedCalories = prefs.getFloat("key_last_days_in_week_calories", -1.0F);
        double caloriesTotal = 0.0;
        int totalSteps = 0;
        boolean needRefresh = false;
        // resetWeekRecordDate writes 0 as the record date, which lands here and forces a recount
        // on the next call.
        if (lastRecordDate != todayKey || stepTotal < 0 || cachedCalories < 0.0) {
            needRefresh = true;
        }
        if (needRefresh) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            long now0 = cal.getTimeInMillis();
            // The calendar is moved by the offset DateUtils gives for the start of the current
            // week, and that day's key starts the query range.
            int startOffset = DateUtils.weekStartOffset(context, now0);
            cal.add(Calendar.DAY_OF_YEAR, startOffset);
            long startKey = DateUtils.dateKey(cal);

            // todayKey - 1 as the inclusive upper bound keeps today's record out of the range.
            UsageProfile[] records = StepDao.queryRange(context, startKey, todayKey - 1L);
            if (records != null) {
                for (UsageProfile record : records) {
                    if (record != null) {
                        int steps = record.getTotalCount();
                        double calories = record.getTotalPrimary();
                        Logger.debug("StepUtils", "day " + record.dayBucket + ": step " + steps + ", calorie " + calories);
                        totalSteps += steps;
                        caloriesTotal += calories;
                    }
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("key_last_days_in_week_record_date", todayKey);
            editor.putInt("key_last_days_in_week_step", totalSteps);
            editor.putFloat("key_last_days_in_week_calories", (float) caloriesTotal);
            editor.apply();
            if (mode == 0) {
                return totalSteps;
            }
            return caloriesTotal;
        } else {
            if (mode == 0) {
                return stepTotal;
            }
            return cachedCalories;
        }
    }

    /**
     * The key suffix comes from FullAdConfigUtil; getDailyFullAdShowTime reads the same composite
     * key.
     */
    public static void setDailyFullAdShowTime(Context context, long showTime) {
        getMainPrefs(context).edit().putLong(
            "key_daily_full_ad_last_show_mills" + FullAdConfigUtil.instance.getDailyKeySuffix(context),
            showTime
        ).apply();
    }

    /**
     * Loads today's totals at most once per day key. A repeat call on the same day returns true
     * without checking the service. Otherwise today's record is built by loadTodayRecord from the
     * counter's own preference snapshot and the database, and updateTodayStats either asks the
     * running counter for fresh data or publishes the stored record itself. The return value is
     * whether the counter service is running.
     */
    public static boolean initSteps(Context context) {
        long todayKey = DateUtils.todayDateKey();
        Logger.debug("InitSteps", "load date " + loadDate + ",now date " + todayKey);
        if (loadDate == todayKey) {
            return true;
        }
        // loadDate is set before loading so a concurrent or repeated call on the same day returns
        // early.
        loadDate = todayKey;
        UsageProfile profile = loadTodayRecord(context, todayKey, null);
        boolean running = isCounterServiceRunning(context);
        updateTodayStats(context, profile, Boolean.valueOf(running));
        return running;
    }

    /**
     * Same first-version rule as initVersionInfo without its other steps; only writes when no
     * first version is stored. initAdId calls it before isNewUserFrom reads the value.
     */
    public static void initFirstVersion(Context context) {
        if (intPrefCache(context, "key_first_version", null, -1) < 0) {
            int count = StepDao.countRecords(context);
            int version = (count > 0) ? 0 : 84;
            intPrefCache(context, "key_first_version", version, -1);
        }
    }

    /**
     * Returns the stored first-use date or -1. While it is -1, every call applies the week start
     * and unit chosen from the system locale; the date itself is not written here, which
     * initVersionInfo and checkStepNewRecord do.
     */
    public static long getFirstDate(Context context) {
        SharedPreferences prefs = getMainPrefs(context);
        long firstDate = prefs.getLong("key_first_date", -1L);
        if (firstDate < 0L) {
            Locale locale = LanguageUtils.getSystemLocale(context);
            updateFirstDayOfWeek(context, locale.getLanguage(), locale.getCountry());
            updateUnitByCountry(context, locale.getCountry());
        }
        return firstDate;
    }

    public static Spanned underlineSpanned(String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new UnderlineSpan(), 0, text.length(), 33);
        return spannable;
    }

    /**
     * Loads the day's record or creates an empty one and saves it only when the weight differs or
     * touched is true; touched also goes into the record through setWeightTouched.
     */
    public static void saveTodayRecord(Context context, long todayKey, float weight, boolean touched) {
        UsageProfile profile = StepDao.queryByDate(context, todayKey);
        if (profile == null) {
            profile = new UsageProfile(context, -1L, todayKey, null);
        }
        if (profile.getWeight() != weight || touched) {
            profile.setWeightTouched(weight, touched);
            StepDao.saveStepInfo(context, profile);
        }
    }

    /**
     * Splits the time left of a countdown into days, hours, minutes, seconds and milliseconds.
     * Remaining time is durationMs minus the time elapsed since startMs. Example: 3,723,004 ms
     * left gives 0, 1, 2, 3, 4. Returns false and leaves the array untouched when it is null,
     * shorter than five, or the countdown has already passed.
     */
    public static boolean fillTimeParts(long startMs, long durationMs, int[] outTimeValues) {
        long remaining = durationMs - (System.currentTimeMillis() - startMs);
        boolean fromRemaining = (outTimeValues != null && outTimeValues.length >= TIME_UNITS_MS.length && remaining >= 0L);
        if (fromRemaining) {
            Arrays.fill(outTimeValues, 0);
            for (int i = 0; i < TIME_UNITS_MS.length; i++) {
                outTimeValues[i] = (int) (remaining / TIME_UNITS_MS[i]);
                // Subtracting each part leaves only the remainder for the next smaller unit.
                remaining -= outTimeValues[i] * TIME_UNITS_MS[i];
            }
            return true;
        }
        return fromRemaining;
    }

    /**
     * Decides whether the near-goal message applies. The stored long packs a day key in its low 28
     * bits and a flag in bits 28 to 30. Type 0 asks: when steps are within 15% below the goal (or
     * exactly at it) and the flag is clear, the first call of the day stores today and returns the
     * steps left, later calls the same day return steps minus goal. Any other type sets the flag
     * for today, so type 0 returns null for the rest of the day. Example: goal 6000, threshold
     * 900, 5200 steps returns 800, then -800.
     */
    public static Integer checkNearlyGoal(Context context, int currentSteps, int type) {
        SharedPreferences prefs = getMainPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        int goal = prefs.getInt("key_goal", 6000);
        int threshold = (int) (0.15F * goal);
        long todayKey = DateUtils.todayDateKey();
        long packed = prefs.getLong("key_nearly_goal_date", -1L);
        long dateValue = 268435455L & packed;
        long flag = (packed >> 28) & 7L;

        // A flag left from an earlier day no longer counts.
        if (flag != 0L && dateValue != todayKey) {
            flag = 0L;
        }

        if (type == 0) {
            if (threshold + currentSteps >= goal && flag == 0L && currentSteps <= goal) {
                if (dateValue != todayKey) {
                    editor.putLong("key_nearly_goal_date", todayKey).apply();
                    return goal - currentSteps;
                }
                return currentSteps - goal;
            }
        } else if (dateValue == todayKey && flag == 0L) {
            // 0x10000000 is bit 28, the lowest flag bit, combined with today's key.
            editor.putLong("key_nearly_goal_date", 0x10000000L | todayKey).apply();
        }
        return null;
    }

    public static boolean isFixIssueClicked(Context context) {
        return getMainPrefs(context).getBoolean("key_fix_issue_clicked", false);
    }

    public static int getUnitType(Context context) {
        return getMainPrefs(context).getInt("key_unit_type", 0);
    }

    public static void setFirstOfWeek(Context context, int day) {
        getMainPrefs(context).edit().putInt("key_first_of_week", day).apply();
    }

    /**
     * Sets the start of the week from the language: Monday (1) for zh, in, tr, de, it, ru, es and
     * Portuguese in Portugal; Sunday (0) for ko and other Portuguese; Saturday (6) for ar. Any
     * other language leaves the stored value as it is, so the default 0 of getFirstOfWeek stays.
     */
    private static void updateFirstDayOfWeek(Context context, String lang, String country) {
        String lowerLang = lang.toLowerCase();
        String lowerCountry = country.toLowerCase();
        System.out.println(lowerCountry + "==updateFirstDayOfWeek==" + lowerLang);
        if (lowerLang.equals("zh") || lowerLang.equals("in") || lowerLang.equals("tr") || lowerLang.equals("de")
            || lowerLang.equals("it") || lowerLang.equals("ru") || lowerLang.equals("es")
            || (lowerLang.equals("pt") && lowerCountry.equals("pt"))) {
            setFirstOfWeek(context, 1);
        } else if (lowerLang.equals("ko")) {
            setFirstOfWeek(context, 0);
        } else if (lowerLang.equals("ar")) {
            setFirstOfWeek(context, 6);
        } else if (lowerLang.equals("pt")) {
            setFirstOfWeek(context, 0);
        }
    }

    /**
     * Returns true when the ribbons were already recorded for today. When not, and markShown is
     * true, today is stored, so the first marking call returns false and later calls the same day
     * return true.
     */
    public static boolean checkGoalRibbonsShown(Context context, boolean markShown) {
        boolean shown = false;
        SharedPreferences prefs = getMainPrefs(context);
        long shownDate = prefs.getLong("key_goal_ribbons_date", -1L);
        long todayKey = DateUtils.todayDateKey();
        if (shownDate == todayKey) {
            shown = true;
        } else if (markShown) {
            prefs.edit().putLong("key_goal_ribbons_date", todayKey).apply();
        }
        return shown;
    }

    public static boolean isForceUseSoft(Context context) {
        return getMainPrefs(context).getBoolean("key_force_use_soft", false);
    }

    /**
     * Rounds a length and keeps it within bounds given in centimetres. When toMetric is set, the
     * value is first turned into the other unit: centimetres to inches for unitType 0, inches to
     * centimetres otherwise, and the bounds follow that new unit. Inch bounds are the rounded inch
     * conversions of the centimetre bounds. Example: 300 with unitType 0, flag false, bounds 25 to
     * 250 gives 250.
     */
    public static float clampValue(float value, int unitType, boolean toMetric, int minVal, int maxVal) {
        float adjusted = value;
        int targetUnit = unitType;

        if (toMetric) {
            if (unitType == 0) {
                targetUnit = 1;
                adjusted = UnitConverter.cmToInch(value);
            } else {
                targetUnit = 0;
                adjusted = UnitConverter.inchToCm(value);
            }
        }

        float clamped;
        if (targetUnit == 0) {
            // Math.min then Math.max: a value above the maximum takes the maximum, one below the
            // minimum takes the minimum.
            clamped = Math.min((float) Math.round(adjusted), (float) maxVal);
            clamped = Math.max(clamped, (float) minVal);
        } else {
            clamped = Math.min((float) Math.round(adjusted), (float) Math.round(UnitConverter.cmToInch(maxVal)));
            clamped = Math.max(clamped, (float) Math.round(UnitConverter.cmToInch(minVal)));
        }
        return clamped;
    }

    public static void setFixIssueClicked(Context context, boolean clicked) {
        getMainPrefs(context).edit().putBoolean("key_fix_issue_clicked", clicked).apply();
    }

    /**
     * Returns the count after adding one; handleDailyKill reads it and sets it back to 0 when it
     * reports a finished day.
     */
    public static long increaseWakeCount(Context context, SharedPreferences prefs) {
        long count = prefs.getLong("key_idle_try_wake_count", 0L);
        prefs.edit().putLong("key_idle_try_wake_count", count + 1L).apply();
        return count + 1L;
    }

    /**
     * True when the current weekly step badge is not above the last one marked as seen; both
     * default to -1, so with no badge yet it is true.
     */
    public static boolean isBadgeChecked(Context context) {
        SharedPreferences prefs = getMainPrefs(context);
        int gotBadge = prefs.getInt("key_got_badge", -1);
        int checkedBadge = prefs.getInt("key_checked_best_badge", -1);
        return gotBadge <= checkedBadge;
    }

    /**
     * Prints calories with no decimals and comma grouping in the getLocale locale, which is German
     * or English. When the resource locale is French, the grouping commas are turned into dots.
     * Example: 12345.6 prints "12,346" in English and "12.346" for French.
     */
    public static String formatCalories(Context context, double calories) {
        Locale locale = getLocale(context);
        DecimalFormat formatter = new DecimalFormat("###,##0", new DecimalFormatSymbols(locale));
        if (context.getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("fr")) {
            return formatter.format(calories).replaceAll(",", ".");
        }
        return formatter.format(calories);
    }

    /**
     * The config broadcast after the write lets the counter pick up the new setting.
     */
    public static void setForceUseSoft(Context context, boolean force) {
        getMainPrefs(context).edit().putBoolean("key_force_use_soft", force).apply();
        notifyConfigChanged(context);
    }

    /**
     * Recomputes the record day and value from a list of day records into the caller's editor; the
     * caller applies it. The first week, ending on the last day of the week that holds
     * firstDateKey, cannot hold the record day. Returns true when any of the three stored values
     * changed.
     */
    public static boolean updateMaxStepFirstDate(List<UsageProfile> profiles, long firstDateKey,
            SharedPreferences prefs, SharedPreferences.Editor editor) {
        boolean changed = false;
        long storedFirst = prefs.getLong("key_first_step_date", -1L);
        if (storedFirst != firstDateKey) {
            editor.putLong("key_first_step_date", firstDateKey);
            changed = true;
        }

        int firstOfWeek = prefs.getInt("key_first_of_week", 0);
        if (firstOfWeek < 0 || firstOfWeek >= 7) {
            firstOfWeek = 0;
        }
        Calendar cal = DateUtils.calendarFromDateKey(firstDateKey);
        // Days from the first date to the end of its week. Example with Monday start (1): a Monday
        // (DAY_OF_WEEK 2) gives 1 + 7 - 2 = 6, landing on Sunday; a Sunday gives 7, reduced to 0.
        int diff = firstOfWeek + 7 - cal.get(Calendar.DAY_OF_WEEK);
        if (diff >= 7) {
            diff -= 7;
        }
        cal.add(Calendar.DATE, diff);
        long excludeAfter = DateUtils.dateKey(cal);

        // The record value never drops below 6000 even when no day reached it.
        int maxSteps = 6000;
        UsageProfile maxProfile = null;
        long oldestDate = Long.MAX_VALUE;
        for (UsageProfile profile : profiles) {
            int steps = profile.getTotalCount();
            // A day at or above the running maximum always raises the value; it becomes the record
            // day only when it is earlier than the current pick, and a pick inside the first week
            // clears the record day instead, so first-week records keep their value but store -1
            // as the date.
            if (steps >= maxSteps) {
                maxSteps = steps;
                if (profile.dayBucket < oldestDate) {
                    if (profile.dayBucket > excludeAfter) {
                        maxProfile = profile;
                        oldestDate = profile.dayBucket;
                    } else {
                        maxProfile = null;
                    }
                }
            }
        }

        long storedMaxDate = prefs.getLong("key_max_record_date", -1L);
        long newMaxDate = -1L;
        if (maxProfile != null) {
            newMaxDate = maxProfile.dayBucket;
            if (storedMaxDate != newMaxDate) {
                editor.putLong("key_max_record_date", newMaxDate);
                changed = true;
            }
        } else if (storedMaxDate != -1L) {
            editor.putLong("key_max_record_date", newMaxDate);
            changed = true;
        }

        int storedMax = prefs.getInt("key_max_record", 0);
        if (storedMax != maxSteps) {
            editor.putInt("key_max_record", maxSteps);
            changed = true;
        }

        Logger.debug("UpdateRecord", "updateMaxStepFirstDate firstDate:" + firstDateKey
            + " days " + profiles.size()
            + " from (" + storedMaxDate + ", " + storedMax + ") to ("
            + newMaxDate + ", " + maxSteps + ") " + changed);
        return changed;
    }

    /**
     * Records that the goal was reached today through one source, named by suffix, and keeps the
     * consecutive-day counter. Returns the goal when this source has not announced today's goal
     * yet, else -1. The first source of the day sets the shared goal date and the counter: +1 when
     * the previous goal day was yesterday, else 1. After resetConGoalIfNeeded opened a re-goal
     * day, each source announces once more. Example: goal reached yesterday with counter 4,
     * today's first call sets 5 and returns the goal.
     */
    public static int checkGoalAndCounter(Context context, int currentSteps, String suffix) {
        SharedPreferences prefs = getMainPrefs(context);
        int goal = prefs.getInt("key_goal", 6000);
        long lastGoalDate = prefs.getLong("key_goal_date", -1L);
        long lastReGoal = prefs.getLong("key_can_re_goal_date", -1L);
        long todayKey = DateUtils.todayDateKey();
        int counter = prefs.getInt("key_con_goal_counter", 0);
        int streaks = counter < 0 ? 0 : counter;
        int newValue = -1;

        SharedPreferences.Editor editor = prefs.edit();
        boolean needApply = false;

        // A positive counter is reset to 0 when the last goal day is missing or more than a day
        // before today; the local count is kept so the branch below can still set 1.
        if ((lastGoalDate >= 0L && DateUtils.daysBetweenKeys(lastGoalDate, todayKey) <= 1) || streaks <= 0) {
            // no reset
        } else {
            CrashLogger.getInstance().appendCrash(context, "reset con goal counter");
            editor.putInt("key_con_goal_counter", 0);
            needApply = true;
        }

        if (currentSteps >= goal) {
            String goalKey = "key_goal_date" + suffix;
            String reGoalKey = "key_can_re_goal_date" + suffix;
            long storedGoalDate = prefs.getLong(reGoalKey, 0L);
            // Already recorded means today is the shared goal day, this source's goal date is the
            // same day, and either no re-goal is open today or this source already took it.
            boolean alreadyRecorded = (todayKey == lastGoalDate)
                && lastGoalDate == prefs.getLong(goalKey, 0L)
                && (todayKey != lastReGoal || todayKey == storedGoalDate);
            if (alreadyRecorded) {
                newValue = -1;
            } else {
                if (todayKey != lastGoalDate) {
                    editor.putLong("key_goal_date", todayKey);
                    int diff = DateUtils.daysBetweenKeys(lastGoalDate, todayKey);
                    if (diff == 1) {
                        streaks++;
                        editor.putInt("key_con_goal_counter", streaks);
                    } else {
                        editor.putInt("key_con_goal_counter", 1);
                    }
                    updateConGoalTotal(context, prefs, editor);
                    CrashLogger.getInstance().appendCrash(context, "diff " + diff + " set con goal counter: " + streaks);
                }
                needApply = true;
                // On a re-goal day the source's re-goal date is stamped so it announces only once
                // more.
                if (todayKey == lastReGoal && todayKey != storedGoalDate) {
                    editor.putLong(reGoalKey, todayKey);
                }
                editor.putLong(goalKey, todayKey);
                newValue = goal;
            }
        } else {
            newValue = -1;
        }

        if (needApply) {
            editor.apply();
        }
        return newValue;
    }

    /**
     * Read once from AppConfig with default 420000 and kept until clearAllCaches.
     */
    public static int getAliveCheckIntervalFreq(Context context) {
        if (aliveFreqCache == null) {
            aliveFreqCache = AppConfig.getNumber(context, "key_freq_alive_check_interval", 420000).intValue();
        }
        return aliveFreqCache.intValue();
    }

    /**
     * Picks the metric table for unit 0 and the imperial table otherwise; the unit comes from the
     * argument or from getWaterCupUnit. The index is clamped into the table, so 12 reads the last
     * size and -1 the first.
     */
    public static float getCupVolume(Context context, int cupIndex, Long unitTypeOpt) {
        long unitType = unitTypeOpt != null ? unitTypeOpt.longValue() : getWaterCupUnit(context, null);
        float[] volumes = unitType == 0 ? METRIC_CUP_VOLUMES : IMPERIAL_CUP_VOLUMES;
        int index = cupIndex;
        if (index >= volumes.length) {
            index = volumes.length - 1;
        } else if (index < 0) {
            index = 0;
        }
        return volumes[index];
    }

    /**
     * Both choices open the "config" file; they differ in the TracingPreferences wrapper
     * getMainPrefs and getConfigPrefs put around it.
     */
    public static void setGender(Context context, int gender, boolean useMainPrefs) {
        SharedPreferences prefs = useMainPrefs ? getMainPrefs(context) : getConfigPrefs(context);
        prefs.edit().putInt("key_gender", gender).apply();
    }

    /**
     * Pushes steps and calories to NotificationService and records the time for notifyStepUpdate's
     * throttle. When adjustNext is given, the quit extra is its opposite; null leaves the extra
     * out. Start failures are reported, not thrown.
     */
    public static void updateNotification(Context context, int steps, double calories, Boolean adjustNext) {
        lastNotifyTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("bundle_key_steps", steps);
        intent.putExtra("bundle_key_calorie", calories);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (adjustNext != null) {
            intent.putExtra("bundle_key_counter_is_quit", !adjustNext);
        }
        try {
            CrashReporter.getInstance().logBreadcrumb(context, "updateNotification startService notify " + Build.FINGERPRINT);
            context.startService(intent);
        } catch (Exception e) {
            ErrorLogger.reportException(context, "updateNotification", e, false);
        }
    }

    /**
     * Updates the best day record and returns true only when a record date was written for this
     * source. The effective first date is the earlier of the first date and the first step date.
     * The value is always raised when steps reach it, but outside the first week a date is also
     * stored globally and per source. Example: record 8000, 8100 steps from source A writes today
     * for both and returns true; source B at 8100 then matches and writes only its own date; A at
     * 8200 raises the value but returns false.
     */
    public static boolean checkStepNewRecord(Context context, int steps, String suffix) {
        SharedPreferences prefs = getMainPrefs(context);
        long todayKey = DateUtils.todayDateKey();
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;

        int maxRecord = prefs.getInt("key_max_record", 0);
        long firstDate = prefs.getLong("key_first_date", -1L);
        long firstStepDate = prefs.getLong("key_first_step_date", -1L);
        if (firstStepDate > 0L && firstStepDate < firstDate) {
            firstDate = firstStepDate;
        }

        boolean sameWeek = false;
        boolean applyChanges = false;

        // With no first date, today becomes it, the locale defaults are applied, and the day
        // counts as first week, so no record date is written.
        if (firstDate < 0L) {
            editor.putLong("key_first_date", todayKey);
            Locale locale = LanguageUtils.getSystemLocale(context);
            updateFirstDayOfWeek(context, locale.getLanguage(), locale.getCountry());
            updateUnitByCountry(context, locale.getCountry());
            sameWeek = true;
            applyChanges = true;
        } else {
            sameWeek = DateUtils.isSameWeek(context, firstDate, todayKey);
        }

        // The record threshold never goes below 6000 steps.
        if (maxRecord < 6000) {
            maxRecord = 6000;
        }

        if (steps >= maxRecord) {
            String recordDateKey = "key_max_record_date" + suffix;
            String recordLog = "";
            if (!sameWeek) {
                long storedRecordDate = prefs.getLong("key_max_record_date", -1L);
                long recordDate = prefs.getLong(recordDateKey, -1L);
                boolean shouldUpdate = (steps > maxRecord && (todayKey != storedRecordDate || storedRecordDate != recordDate))
                    || (steps == maxRecord && todayKey == storedRecordDate && recordDate != storedRecordDate);
                if (shouldUpdate) {
                    if (todayKey != storedRecordDate) {
                        editor.putLong("key_max_record_date", todayKey);
                        recordLog = "" + storedRecordDate + "->" + todayKey;
                    } else {
                        recordLog = "" + storedRecordDate;
                    }
                    editor.putLong(recordDateKey, todayKey);
                    changed = true;
                }
            }

            editor.putInt("key_max_record", steps);
            Logger.debug("UpdateRecord", "checkStepNewRecord " + recordLog + ": " + steps);
            applyChanges = true;
        }

        if (applyChanges) {
            editor.apply();
        }
        return changed;
    }

    /**
     * Any stored value other than 1 reads as 0.
     */
    public static int getGenderValue(Context context) {
        int gender = getMainPrefs(context).getInt("key_gender", 0);
        return gender == 1 ? gender : 0;
    }

    /**
     * Returns the water goal for an option index: 250 plus 250 per step up to 5000 for metric, 16
     * plus 8 per step up to 160 for imperial. Example: index 1 is 500 metric or 24 imperial;
     * metric index 25 would be 6500 and is capped at 5000.
     */
    public static float getCupLimit(Context context, int index, Long unitTypeOpt) {
        long unitType = unitTypeOpt != null ? unitTypeOpt.longValue() : getWaterCupUnit(context, null);
        int base = 250;
        int step = 250;
        int max = 5000;
        if (unitType != 0L) {
            base = 16;
            step = 8;
            max = 160;
        }
        int value = base + step * index;
        return value <= max ? value : max;
    }

    /**
     * Stores a new step goal and broadcasts it when it changed. Raising it clears the not-now
     * counter, the consecutive counter and the near-goal date, and opens a re-goal day when
     * today's goal was already reached but today's steps are below the new goal. Lowering the goal
     * keeps the counters.
     */
    public static void setGoal(Context context, int newGoal) {
        SharedPreferences prefs = getMainPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        int oldGoal = prefs.getInt("key_goal", 6000);
        if (newGoal > oldGoal) {
            editor.putInt("key_con_not_now_counter", 0);
            editor.putInt("key_con_goal_counter", 0);
            editor.putLong("key_nearly_goal_date", -1L);
            resetConGoalIfNeeded(prefs, editor, newGoal);
            CrashLogger.getInstance().appendCrash(context, "new goal " + newGoal + ", old goal " + oldGoal);
        }
        if (oldGoal != newGoal) {
            editor.putInt("key_goal", newGoal);
            editor.apply();
            // The broadcast is limited to this app's package; notifyConfigChanged then sends the
            // full configuration including the new goal.
            Intent intent = new Intent("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG");
            intent.setPackage("com.kaixin.zouzou");
            context.sendBroadcast(intent);
            notifyConfigChanged(context);
        }
    }

    /**
     * Marks the current weekly step badge as seen, after which isBadgeChecked returns true until a
     * higher badge arrives.
     */
    public static void updateCheckedBestBadge(Context context) {
        SharedPreferences prefs = getMainPrefs(context);
        int gotBadge = prefs.getInt("key_got_badge", -1);
        int checkedBadge = prefs.getInt("key_checked_best_badge", -1);
        if (gotBadge > checkedBadge) {
            prefs.edit().putInt("key_checked_best_badge", gotBadge).apply();
        }
    }

    /**
     * Reads when newValue is null; otherwise writes newValue only when it differs from the stored
     * one and returns it. getWaterData uses this on the water record.
     */
    public static String getOrSetString(Context context, String key, String newValue, String defaultValue) {
        SharedPreferences prefs = getMainPrefs(context);
        String current = prefs.getString(key, defaultValue);
        if (newValue == null) {
            return current;
        }
        if (!newValue.equals(current)) {
            prefs.edit().putString(key, newValue).apply();
        }
        return newValue;
    }

    public static int getGoal(Context context) {
        return getMainPrefs(context).getInt("key_goal", 6000);
    }

    /**
     * Seven low bits mark the days; 127 means all days and gives the "every day" text, anything
     * else lists the day names through daysToString.
     */
    public static String getRepeatDaysText(Context context, String key, String[] weekNames) {
        long mask = getLongPrefSafe(context, key, 127L);
        if (mask == 127L) {
            return context.getString(R.string.every_day);
        }
        return daysToString(mask, weekNames);
    }

    public static void setGoogleDriveAccount(Context context, String account) {
        getMainPrefs(context).edit().putString("key_google_drive_account_name", account).apply();
    }

    /**
     * Clears the given days. recordKeys must be sorted ascending for the binary search that finds
     * today. Today is reset at once through resetTodayData and removed from the caller's list; the
     * other days are cleared on a background thread that reads the list later, so the caller must
     * not change it afterwards. The thread empties each record's hourly stats, refreshes and
     * stamps the reset time, then resets the week caches, recomputes badges and asks the settings
     * list to refresh.
     */
    public static void clearRecordsAsync(Context context, ArrayList<Long> recordKeys, long resetTime) {
        // Only a weak reference to the application context reaches the thread, which does nothing
        // if it has been collected.
        final WeakReference<Context> safeContext = new WeakReference<>(context.getApplicationContext());
        int todayIndex = Collections.binarySearch(recordKeys, Long.valueOf(DateUtils.todayDateKey()));
        if (todayIndex >= 0) {
            resetTodayData(context);
            recordKeys.remove(todayIndex);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context contextRef = safeContext.get();
                if (contextRef == null) {
                    return;
                }
                for (Long key : recordKeys) {
                    UsageProfile profile = StepDao.queryByDate(contextRef, key.longValue());
                    if (profile != null) {
                        profile.hourlyStats.clear();
                        profile.refresh(contextRef);
                        profile.setResetTime(resetTime);
                        StepDao.saveStepInfo(contextRef, profile);
                    }
                }
                resetWeekRecordDate(contextRef);
                updateBadgeRecords(contextRef, todaySteps, todayCalories);
                LocalBroadcastManager.getInstance(contextRef).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
            }
        }).start();
    }

    /**
     * The cache file wins when it holds the key; otherwise the main file, then the default.
     */
    public static boolean getBoolFromEither(SharedPreferences mainPrefs, SharedPreferences cachePrefs, String key, boolean defaultValue) {
        return cachePrefs.contains(key) ? cachePrefs.getBoolean(key, defaultValue) : mainPrefs.getBoolean(key, defaultValue);
    }

    /**
     * Counts cups from the list in order until their volume reaches the target and returns that
     * count. When the list runs out first, the rest is covered with cups of avgCupVolume, rounded
     * up. Example: target 2000 with four 250 cups sums 1000, then 1000 / 250 adds 4 for a total of
     * 8.
     */
    public static int getCupsNeeded(Context context, ArrayList<Integer> cupIndexes, long unitType, float avgCupVolume, float targetLiters) {
        float sum = 0.0F;
        int count = 0;
        Iterator iterator = cupIndexes.iterator();
        while (iterator.hasNext()) {
            int cupIndex = ((Integer) iterator.next()).intValue();
            sum += getCupVolume(context, cupIndex, Long.valueOf(unitType));
            count++;
            if (sum >= targetLiters) {
                return count;
            }
        }
        return count + (int) Math.ceil((targetLiters - sum) / avgCupVolume);
    }

    public static String getReminderDaysText(Context context, String[] weekNames) {
        return getRepeatDaysText(context, "key_reminder_day", weekNames);
    }

    /**
     * Stores the height as given and treats it as already in unitType. A unit change runs
     * switchUnit with its isMainPrefs flag false, which converts the stored weight and writes the
     * new unit; the same unit with a new height re-clamps the weight. The configuration is
     * broadcast only when the stride is derived from the height, since only then does the
     * counter's stride change.
     */
    public static void setHeight(Context context, float height, int unitType, boolean useMainPrefs) {
        SharedPreferences prefs = useMainPrefs ? getMainPrefs(context) : getConfigPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;

        float storedHeight = prefs.getFloat("key_height", -1.0F);
        if (height != storedHeight) {
            editor.putFloat("key_height", height);
            changed = true;
        }
        int storedUnit = prefs.getInt("key_unit_type", 0);
        if (unitType != storedUnit) {
            switchUnit(context, prefs, editor, unitType, false, true);
            changed = true;
        } else if (changed) {
            updateUnitPrefs(context, prefs, editor, unitType, unitType, false, false);
        }

        if (changed) {
            editor.apply();
            if (prefs.getBoolean("key_stride_from_height", true)) {
                notifyConfigChanged(context);
            }
        }
    }

    /**
     * Moves a boolean from the main file to the cache file: the main copy is removed and the cache
     * copy written when missing or different, so getBoolFromEither then reads the cache copy.
     */
    public static void migrateBoolean(SharedPreferences mainPrefs, SharedPreferences cachePrefs,
            String key, boolean value, boolean defaultValue) {
        if (mainPrefs.contains(key)) {
            mainPrefs.edit().remove(key).apply();
        }
        if (!cachePrefs.contains(key) || value != cachePrefs.getBoolean(key, defaultValue)) {
            cachePrefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Same read-or-write pattern as longPref, on the version_status_cache file.
     */
    public static long getVersionLong(Context context, String key, Long newValue, long defaultValue) {
        SharedPreferences prefs = getPrefsCached(context, "version_status_cache");
        long current = prefs.getLong(key, defaultValue);
        if (newValue == null) {
            return current;
        }
        if (newValue.longValue() != current) {
            prefs.edit().putLong(key, newValue).apply();
        }
        return newValue.longValue();
    }

    public static String getGoogleDriveAccount(Context context) {
        return getMainPrefs(context).getString("key_google_drive_account_name", "");
    }

    /**
     * Joins the names of the set bits with ", ", bit i picking weekNames[i]; isWeekdayChecked maps
     * Calendar Sunday to bit 0, so the names are expected in that order. Example: mask 33 (bits 0
     * and 5) gives names 0 and 5.
     */
    public static String daysToString(long mask, String[] weekNames) {
        StringBuilder builder = new StringBuilder(64);
        for (int i = 0; i < 7; i++) {
            if (((1 << i) & mask) != 0L) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(weekNames[i]);
            }
        }
        return builder.toString();
    }

    /**
     * Errors from the write are printed and not rethrown.
     */
    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences prefs = getMainPrefs(context);
        try {
            prefs.edit().putInt(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the unit from the country group to the config-wrapped file, and only when it differs
     * from the stored one.
     */
    private static void updateUnitByCountry(Context context, String countryCode) {
        int type = getCountryGroup(countryCode);
        setUnitTypeIfChanged(context, type, false);
    }

    /**
     * Default index 2, which is 200 in the metric cup table and 6 in the imperial one.
     */
    public static int getWaterCupIdx(Context context, Long override) {
        return (int) longPref(context, "key_water_cup_idx", override, 2L);
    }

    /**
     * Read once from AppConfig with default 0, which means off; kept until clearAllCaches.
     */
    public static boolean isHardFreqCheckEnabled(Context context) {
        if (hardFreqCache == null) {
            hardFreqCache = AppConfig.getNumber(context, "key_hard_freq_check_enable", 0).intValue();
        }
        return hardFreqCache.intValue() != 0;
    }

    /**
     * Falls back to 70 kg, or its pound conversion for a nonzero unit, when no weight is stored;
     * UnitConverter.roundWeight rounds the result.
     */
    public static float getWeight(Context context) {
        float weight = getMainPrefs(context).getFloat("key_weight", -1.0F);
        if (weight < 0.0F) {
            weight = getUnitCode(context) == 0 ? 70.0F : UnitConverter.kgToLb(70.0F);
        }
        return UnitConverter.roundWeight(weight);
    }

    public static void setIntroGuideSteps(Context context, int steps) {
        getMainPrefs(context).edit().putInt("key_intro_guide_steps", steps).apply();
    }

    /**
     * Tracks on which days of the week a feature was used. The stored long holds the key of the
     * week's Saturday shifted left by 7 and a 7-bit day mask, Sunday as bit 0. Within the week,
     * today's bit is added. Once today passes the stored Saturday, a new week starts with only
     * today's bit, and the previous week's used-day count is reported as "1" to "4", or "4+" for
     * five or more. Example: on a Wednesday bit 3 is set and the Saturday key is three days ahead.
     */
    public static void recordWeekUsage(Context context, String tag, boolean used) {
        SharedPreferences prefs = getMainPrefs(context);
        String key = "key_week_usage_" + tag;
        long packed = prefs.getLong(key, 0L);

        Calendar cal = Calendar.getInstance();
        long todayKey = DateUtils.dateKey(cal);
        long packedDate = packed >> 7;
        int mask = (int) (packed & 127L);
        int dayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int newBits = 0;
        if (used) {
            newBits = (1 << dayIndex) & 127;
        }

        // A stored 0 means no week was tracked; then nothing is reported because packed is not
        // positive.
        if (packed == 0L || todayKey > packedDate) {
            cal.add(Calendar.DAY_OF_YEAR, 6 - dayIndex);
            long newPacked = (DateUtils.dateKey(cal) << 7) | newBits;
            prefs.edit().putLong(key, newPacked).apply();
            int usedDays = bitCount(mask);
            if (packed > 0L && usedDays > 0) {
                String bucket = usedDays < 5 ? String.valueOf(usedDays) : "4+";
                ErrorLogger.trackEventWithValue(context, "健康统计", tag + "周使用频率", bucket, null);
            }
        } else {
            long updated = packed | newBits;
            if (packed != updated) {
                prefs.edit().putLong(key, updated).apply();
            }
        }
    }

    /**
     * Defaults to the general unit type when no water unit is stored.
     */
    public static long getWaterCupUnit(Context context, Long override) {
        return longPref(context, "key_water_cup_unit", override, getUnitType(context));
    }

    public static boolean isHardWakelockEnabled(Context context) {
        if (hardWakelockCache == null) {
            hardWakelockCache = AppConfig.getNumber(context, "key_hard_wakelock_enable", 0).intValue();
        }
        return hardWakelockCache.intValue() != 0;
    }

    /**
     * Shows the weight with one decimal and its unit, the unit shrunk to 46% of the text size; the
     * span starts after the separating space.
     */
    public static Spanned formatWeightSpanned(Context context) {
        float weight = getWeight(context);
        boolean isMetric = getUnitCode(context) == 0;
        Locale locale = getLocale(context);
        String formatted = String.format(locale, "%.1f", weight);
        String unit = context.getString(isMetric ? R.string.unit_kg : R.string.unit_lbs);
        SpannableString spannable = new SpannableString(formatted + " " + unit);
        spannable.setSpan(new RelativeSizeSpan(0.46F), formatted.length() + 1, formatted.length() + 1 + unit.length(), 33);
        return spannable;
    }

    public static void setLanguageChanged(Context context, boolean changed) {
        getMainPrefs(context).edit().putBoolean("key_language_changed", changed).apply();
    }

    /**
     * Returns false when Build.MODEL matches, ignoring case, any name in the remote-config JSON
     * array. Empty config allows the device; malformed JSON prints the error and allows it, after
     * checking the names read before the error.
     */
    public static boolean isDeviceAllowed(Context context) {
        String models = AppConfig.getStringRaw(context, "BannedType1Device");
        if (!TextUtils.isEmpty(models)) {
            try {
                JSONArray array = new JSONArray(models);
                for (int i = 0; i < array.length(); i++) {
                    String banned = array.getString(i);
                    if (Build.MODEL.equalsIgnoreCase(banned)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Reports the water total of the last finished day once. The stored record's day is read
     * through sumCupVolumes; when that day is before today and was not reported yet, it is stored
     * as reported, and a non-zero total is converted to millilitres for imperial units and sent in
     * the bucket below 300, below 500, or 500 and above. A zero total marks the day without an
     * event.
     */
    public static void reportWaterUsage(Context context) {
        long unitType = getWaterCupUnit(context, null);
        String waterData = getWaterData(context, null);
        long[] dayKeyOut = new long[1];
        float cups = sumCupVolumes(context, waterData, Long.valueOf(unitType), null, dayKeyOut);
        long dayKey = dayKeyOut[0];
        long todayKey = DateUtils.todayDateKey();
        SharedPreferences prefs = getMainPrefs(context);
        long storedDay = prefs.getLong("KEY_day_USAGE_water", 0L);
        if (todayKey > dayKey && storedDay != dayKey) {
            prefs.edit().putLong("KEY_day_USAGE_water", dayKey).apply();
            if (cups > 0.0F) {
                if (unitType != 0L) {
                    cups = UnitConverter.ozToMl(cups);
                }
                String bucket;
                if (cups < 300.0F) {
                    bucket = "100-300";
                } else if (cups < 500.0F) {
                    bucket = "300-500";
                } else {
                    bucket = "500+";
                }
                ErrorLogger.trackEventWithValue(context, "健康统计", "喝水区间", bucket, null);
            }
        }
    }

    /**
     * Falls back to 170 cm, or its inch conversion for a nonzero unit, and rounds to a whole
     * number.
     */
    public static float getHeight(Context context) {
        float height = getMainPrefs(context).getFloat("key_height", -1.0F);
        if (height < 0.0F) {
            height = getMetricFlag(context) == 0 ? 170.0F : UnitConverter.cmToInch(170.0F);
        }
        return Math.round(height);
    }

    /**
     * getUnitCode and getMetricFlag both return the stored unit type: 0 for metric, other values
     * for imperial.
     */
    public static int getUnitCode(Context context) {
        return getUnitType(context);
    }

    public static void setLanguageChangedFit(Context context, boolean changed) {
        getMainPrefs(context).edit().putBoolean("key_language_changed_fit", changed).apply();
    }

    public static int getWaterGoalIdx(Context context, Long override) {
        return (int) longPref(context, "key_water_goal_idx", override, 1L);
    }

    /**
     * Flags 0 is Html.FROM_HTML_MODE_LEGACY on Android N and later; older versions use the
     * one-argument call.
     */
    public static Spanned fromHtmlCompat(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, 0) : Html.fromHtml(html);
    }

    /**
     * Returns 0 when yesterday has no record.
     */
    public static int getYesterdaySteps(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        UsageProfile profile = StepDao.queryByDate(context, DateUtils.dateKey(cal));
        return profile != null ? profile.getTotalCount() : 0;
    }

    /**
     * An empty suffix uses the start key suffix alone; otherwise the daily key suffix plus the
     * given suffix. getLastLoadTime builds the same key.
     */
    public static void saveLastLoadTime(Context context, long loadTime, String suffix) {
        String key = TextUtils.isEmpty(suffix)
            ? FullAdConfigUtil.instance.getStartKeySuffix(context)
            : FullAdConfigUtil.instance.getDailyKeySuffix(context) + suffix;
        getMainPrefs(context).edit().putLong("key_last_load_time" + key, loadTime).apply();
    }

    public static String getWaterData(Context context, String newValue) {
        return getOrSetString(context, "key_water_now_data", newValue, "");
    }

    /**
     * Returns -1, not the default, when the stored value has another type.
     */
    public static int getIntSafe(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getMainPrefs(context);
        try {
            return prefs.getInt(key, defaultValue);
        } catch (Exception e1) {
            e1.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns false on the first call and true on every later one; the counter stops at 1, so the
     * file is written once.
     */
    public static boolean shouldShowPlanPage(Context context) {
        int count = intPrefCache(context, "key_count_show_plan_page", null, 0);
        int next = count + 1;
        if (next < 2) {
            intPrefCache(context, "key_count_show_plan_page", next, 0);
        }
        return count >= 1;
    }

    public static void setLastShowMills(Context context, long mills) {
        getMainPrefs(context).edit().putLong(
            "key_last_show_mills" + FullAdConfigUtil.instance.getStartKeySuffix(context),
            mills
        ).apply();
    }

    public static boolean isWaterTracker(Context context, Boolean newValue) {
        return booleanPref(context, "key_water_tracker", newValue, true);
    }

    public static int getIntroGuideStepsValue(Context context) {
        return getMainPrefs(context).getInt("key_intro_guide_steps", 0);
    }

    /**
     * Only clears the CoordUtils cache when the debug flag is off.
     */
    public static void clearCache(Context context) {
        if (!FeatureFlags.debugMode) {
            CoordUtils.cache = null;
        }
    }

    public static void setLastShowSteps(Context context, int steps) {
        getConfigPrefs(context).edit().putInt("key_last_show_steps", steps).apply();
    }

    public static void clearNowData() {
        cachedLocaleCode = null;
    }

    public static boolean isLanguageChanged(Context context) {
        return getMainPrefs(context).getBoolean("key_language_changed", false);
    }

    /**
     * The first version must be stored before isNewUserFrom reads it; users whose first version is
     * 69 or later count as new.
     */
    public static void initAdId(Context context) {
        initFirstVersion(context);
        newUserForAd = isNewUserFrom(context, 68);
        CrashLogger.getInstance().logError("NewUserFor", "newUserForAdId: " + newUserForAd);
    }

    public static void setLongPref(Context context, String key, long value) {
        SharedPreferences prefs = getMainPrefs(context);
        try {
            prefs.edit().putLong(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the cached remote-config values and the caches of the listed helpers, so each is read
     * again on next use.
     */
    public static void clearAllCaches() {
        aliveCheckIntervalCache = null;
        aliveFreqCache = null;
        softFreqCache = null;
        hardFreqCache = null;
        softWakelockCache = null;
        hardWakelockCache = null;
        skipShortWakeLockCache = null;
        ToggleSettingsView.loadDefaults();
        GoalSettingsView.resetGoalValues();
        CountryUtil.clearCountryCode();
        FullAdConfigUtil.instance.clearCache();
        clearNowData();
    }

    public static boolean isLanguageChangedFit(Context context) {
        return getMainPrefs(context).getBoolean("key_language_changed_fit", false);
    }

    /**
     * Default 1, so the result is true unless remote config sets 0.
     */
    public static boolean isAdsChild(Context context) {
        return AppConfig.getNumber(context, "ads_child", Integer.valueOf(1)).intValue() != 0;
    }

    /**
     * Handles the answer to raising the goal. Accepting adds 1000 to the goal, clears the
     * consecutive and not-now counters and may open a re-goal day. Declining adds one to the
     * not-now counter and stores the current consecutive count as the baseline getPendingGoalCount
     * subtracts. Broadcasts go out only when the goal changed.
     */
    public static void handleNotNow(Context context, boolean increaseGoal) {
        SharedPreferences prefs = getMainPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        int counter = prefs.getInt("key_con_not_now_counter", 0);
        int newCounter = 0;

        if (increaseGoal) {
            int goal = prefs.getInt("key_goal", 6000) + 1000;
            editor.putInt("key_goal", goal);
            editor.putInt("key_con_goal_counter", 0);
            editor.putInt("key_con_not_now_goal", 0);
            resetConGoalIfNeeded(prefs, editor, goal);
        } else {
            newCounter = counter + 1;
            editor.putInt("key_con_not_now_goal", prefs.getInt("key_con_goal_counter", 0));
        }

        editor.putInt("key_con_not_now_counter", newCounter);
        CrashLogger.getInstance().appendCrash(context, "new goal notNow: " + newCounter);
        editor.apply();

        if (increaseGoal) {
            Intent intent = new Intent("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG");
            intent.setPackage("com.kaixin.zouzou");
            context.sendBroadcast(intent);
            notifyConfigChanged(context);
        }
    }

    /**
     * Removes the three keys readServiceStepInfo reads from the counter's "service" file; mode 4
     * is Context.MODE_MULTI_PROCESS.
     */
    public static void clearServiceData(Context context) {
        Context serviceContext = migratePrefsContext(context, "service");
        serviceContext.getSharedPreferences("service", 4).edit()
                .remove("step_date").remove("step_info").remove("step_info_base").apply();
    }

    public static long getLastLoadTime(Context context, String suffix) {
        String key = TextUtils.isEmpty(suffix)
            ? FullAdConfigUtil.instance.getStartKeySuffix(context)
            : FullAdConfigUtil.instance.getDailyKeySuffix(context) + suffix;
        return getMainPrefs(context).getLong("key_last_load_time" + key, 0L);
    }

    /**
     * Depends on isServiceRunning, which returns false when the service list cannot be read.
     */
    public static boolean isCounterServiceRunning(Context context) {
        return isServiceRunning(context, CounterService.class.getName());
    }

    public static void setOpenTimes(Context context, int times) {
        getMainPrefs(context).edit().putInt("key_open_times", times).apply();
    }

    /**
     * With these removed, getHeight, getWeight and getUnitType return their defaults.
     */
    public static void clearUserUnit(Context context) {
        SharedPreferences prefs = getMainPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("key_unit_type").remove("key_height").remove("key_weight");
        editor.apply();
    }

    public static long getLastShowMills(Context context) {
        return getMainPrefs(context).getLong(
            "key_last_show_mills" + FullAdConfigUtil.instance.getStartKeySuffix(context),
            0L
        );
    }

    /**
     * Uses the cached language code, so a language change shows only after clearNowData.
     */
    public static boolean isGermanLocale(Context context) {
        return "de".equals(getLanguageCode(context));
    }

    /**
     * Stores the stride as given and treats it as already in unitType; a unit change converts the
     * stored weight through switchUnit with its flag false. The configuration is broadcast only
     * when the stride is set by hand, because with key_stride_from_height on the counter's stride
     * comes from the height.
     */
    public static void setStepStride(Context context, float stride, int unitType) {
        SharedPreferences prefs = getMainPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;

        float oldStride = prefs.getFloat("key_step_stride", -1.0F);
        if (stride != oldStride) {
            editor.putFloat("key_step_stride", stride);
            changed = true;
        }

        int oldUnit = prefs.getInt("key_unit_type", 0);
        if (unitType != oldUnit) {
            switchUnit(context, prefs, editor, unitType, false, true);
            changed = true;
        } else if (changed) {
            updateUnitPrefs(context, prefs, editor, unitType, unitType, false, false);
        }

        if (changed) {
            editor.apply();
            if (!getBooleanSafe(context, "key_stride_from_height", true)) {
                notifyConfigChanged(context);
            }
        }
    }

    public static boolean isNewTodayClickedEdit(Context context, Boolean newValue) {
        return booleanPref(context, "key_newtoday_clicked_edit_step", newValue, false);
    }

    public static int getLastShowSteps(Context context) {
        return getConfigPrefs(context).getInt("key_last_show_steps", -1);
    }

    /**
     * True only when the debug flag is on and AdForceShow does not allow ads; the show helpers
     * below send nothing otherwise.
     */
    public static boolean canShowNotification() {
        return FeatureFlags.debugMode && !AdForceShow.isAdAllowed();
    }

    /**
     * Opens a re-goal day when today's goal was already recorded but today's steps are below the
     * given goal: today becomes the re-goal date and the three sources' re-goal dates are cleared,
     * so each announces again through checkGoalAndCounter. Writes only into the caller's editor
     * and returns whether it did.
     */
    private static boolean resetConGoalIfNeeded(SharedPreferences prefs, SharedPreferences.Editor editor, int goal) {
        boolean changed = false;
        long todayKey = DateUtils.todayDateKey();
        long lastGoalDate = prefs.getLong("key_goal_date", -1L);
        if (lastGoalDate == todayKey && todaySteps < goal) {
            editor.putLong("key_can_re_goal_date", todayKey);
            String[] suffixes = {"_source_ui", "_source_ribbon", "_source_notification"};
            for (String suffix : suffixes) {
                editor.putLong("key_can_re_goal_date" + suffix, 0L);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Storing 1 makes isOS13FirstStart false from then on.
     */
    public static void markOS13FirstStart(Context context) {
        intPrefCache(context, "OS13FirstStartCount", 1, 0);
    }

    /**
     * Returns "" for 0, the failure text for a negative time, and otherwise the label followed by
     * date and time. When the sync year differs from the current year the date uses DateUtils'
     * year-month format, otherwise its long date format.
     */
    public static String formatLastSync(Context context, long syncTime) {
        if (syncTime <= 0L) {
            return syncTime == 0L ? "" : context.getString(R.string.drive_sync_failed);
        }

        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(syncTime);
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int syncYear = target.get(Calendar.YEAR);
        SimpleDateFormat dateFormat = nowYear != syncYear
            ? DateUtils.getYearMonthFormat(context)
            : DateUtils.getLongDateFormat(context);
        SimpleDateFormat timeFormat = DateUtils.getTimeFormatLocale(context);
        Date date = target.getTime();
        return String.format(
            Locale.getDefault(),
            "%s %s %s",
            context.getString(R.string.drive_last_sync),
            dateFormat.format(date),
            timeFormat.format(date)
        );
    }

    /**
     * Returns false, so getGender reads through getGenderValue.
     */
    public static boolean isTestMode(Context context) {
        return false;
    }

    /**
     * The flag is written once; after that the stored value is kept.
     */
    public static void markReached7Days(Context context) {
        SharedPreferences prefs = getMainPrefs(context);
        if (!prefs.contains("key_reached_7_days")) {
            prefs.edit().putBoolean("key_reached_7_days", true).apply();
        }
    }

    /**
     * Each step clears the lowest set bit, so the loop runs once per set bit. Example: 11 (binary
     * 1011) becomes 1010, 1000, 0, giving 3. Zero and negative values return 0 because the loop
     * needs a positive value.
     */
    public static int bitCount(int value) {
        int count = 0;
        int v = value;
        while (v > 0) {
            v &= (v - 1);
            count++;
        }
        return count;
    }

    public static int getMetricFlag(Context context) {
        return getUnitType(context);
    }

    /**
     * Reads the code from LanguageUtils directly, not the cached one, and searches the sorted
     * table.
     */
    public static boolean isMaskLang(Context context) {
        String lang = LanguageUtils.getLanguageCode(context);
        return Arrays.binarySearch(MASK_LANGS, lang) >= 0;
    }

    public static void setRemoveAds(Context context, boolean removeAds) {
        getMainPrefs(context).edit().putBoolean("remove_ads", removeAds).apply();
    }

    /**
     * Adds one to the counter; canScheduleAlarm is true only while it is below 1.
     */
    public static void countExactAlarm(Context context) {
        int count = intPrefCache(context, "exactAlarmCount", null, 0);
        intPrefCache(context, "exactAlarmCount", count + 1, 0);
    }

    public static boolean isDailyDownloadSuccess(Context context, Boolean newValue) {
        return booleanPref(context, "key_daily_download_status", newValue, false);
    }

    public static long getLongPrefDefault(Context context, String key) {
        return getLongPrefSafe(context, key, -1L);
    }

    /**
     * True when the stored first version is above baseVersion; a missing version reads as -1 and
     * gives false.
     */
    public static boolean isNewUserFrom(Context context, int baseVersion) {
        int targetVersion = baseVersion + 1;
        Logger.debug("StepUtils", "isNewUserFrom: "
            + intPrefCache(context, "key_first_version", null, -1));
        Logger.debug("StepUtils", "isNewUserFrom2: " + targetVersion);
        return intPrefCache(context, "key_first_version", null, -1) >= targetVersion;
    }

    /**
     * Values outside 1 to 5 are stored as 2, the same fallback getSensitivity applies on read.
     */
    public static void setSensitivity(Context context, int sensitivity) {
        int value = sensitivity;
        if (value > 5 || value < 1) {
            value = 2;
        }
        getMainPrefs(context).edit().putInt("key_sensitivity_new", value).apply();
        notifyConfigChanged(context);
    }

    /**
     * Applies restored step data and tells the app. The counter is asked to update first. When the
     * backup holds days, the next initSteps reloads, today's record is broadcast as a status that
     * marks the database changed, and its update time becomes the weight timestamp. The last
     * record's day becomes the first date when none is stored or the stored one is later; the
     * record day and value are recomputed and the week cache invalidated. The configuration
     * broadcasts and the local plan refresh always go out; any exception is printed.
     */
    public static void syncStepData(Context context, SyncBackup backup) {
        try {
            Intent requestIntent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
            context.sendBroadcast(requestIntent);
            long updateTime = -1L;
            ArrayList<UsageProfile> profiles = (backup != null) ? backup.steps : null;
            if (profiles != null && profiles.size() > 0) {
                loadDate = -1L;
                long todayKey = DateUtils.todayDateKey();
                UsageProfile todayProfile = profiles.get(0);
                // Today is the first element when its day matches; otherwise a binary search by
                // day finds it, and a miss leaves today without a status broadcast.
                if (todayProfile.dayBucket != todayKey) {
                    int index = Collections.binarySearch(profiles,
                            new UsageProfile(context, -1L, todayKey, null),
                            new Comparator<UsageProfile>() {
                                @Override
                                public int compare(UsageProfile left, UsageProfile right) {
                                    return (int) (left.dayBucket - right.dayBucket);
                                }
                            });
                    todayProfile = index >= 0 ? profiles.get(index) : null;
                }
                if (todayProfile != null) {
                    notifyStepUpdate(context, todayProfile.getTotalCount(), todayProfile.getTotalSeconds(),
                            todayProfile.getTotalPrimary(), todayProfile.getRatio(),
                            !shouldAlive(context), false, true, true);
                    updateTime = todayProfile.getUpdateTime();
                }

                UsageProfile lastProfile = profiles.get(profiles.size() - 1);
                SharedPreferences prefs = getMainPrefs(context);
                SharedPreferences.Editor editor = prefs.edit();
                long firstDate = prefs.getLong("key_first_date", -1L);
                if (firstDate < 0L || firstDate > lastProfile.dayBucket) {
                    firstDate = lastProfile.dayBucket;
                    editor.putLong("key_first_date", firstDate);
                }
                updateMaxStepFirstDate(profiles, firstDate, prefs, editor);
                // A 0 record date makes getWeekStats recount the restored week.
                editor.putLong("key_last_days_in_week_record_date", 0L);
                editor.apply();
                Intent refreshIntent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REFRESH_LIST");
                context.sendBroadcast(refreshIntent);
            }
            // updateTime stays -1 without a record for today, so the config broadcast then carries
            // no weight timestamp.
            broadcastConfig(context, updateTime);
            Intent configIntent = new Intent("com.kaixin.zouzou.BROADCAST_EXTRA_CONFIG");
            context.sendBroadcast(configIntent);
            Intent typeIntent = new Intent("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
            context.sendBroadcast(typeIntent);
            Intent planIntent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
            LocalBroadcastManager.getInstance(context).sendBroadcast(planIntent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static boolean isReached7Days(Context context) {
        return getMainPrefs(context).getBoolean("key_reached_7_days", false);
    }

    /**
     * Returns -1, not the default, when the stored value has another type.
     */
    public static long getLongPrefSafe(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getMainPrefs(context);
        try {
            return prefs.getLong(key, defaultValue);
        } catch (Exception e1) {
            e1.printStackTrace();
            return -1L;
        }
    }

    /**
     * Stored as 1 when clicked; any other value reads as false.
     */
    public static boolean isRateStarClicked(Context context, Integer newValue) {
        return intPrefCache(context, "key_clicked_rate_star", newValue, 0) == 1;
    }

    /**
     * Goes through migrateBoolean, so the value lives in config_cache and the main copy is
     * removed.
     */
    public static void setShouldAlive(Context context, boolean shouldAlive) {
        migrateBoolean(getMainPrefs(context), getConfigCachePrefs(context), "key_should_alive", shouldAlive, false);
    }

    public static void requestServiceUpdate(Context context) {
        try {
            Intent intent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
            context.sendBroadcast(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Counts all goal days, consecutive or not, in the editor; an event is sent when the new total
     * is 3, 7 or 15.
     */
    private static void updateConGoalTotal(Context context, SharedPreferences prefs, SharedPreferences.Editor editor) {
        int total = prefs.getInt("key_con_goal_counter_total", 0);
        if (total < 0) {
            total = 0;
        }
        int next = total + 1;
        editor.putInt("key_con_goal_counter_total", next);
        if (next == 3 || next == 7 || next == 15) {
            ErrorLogger.trackEventSample1(context, "用户统计", "累计达标", String.valueOf(next), null);
        }
    }

    /**
     * Read once with default 300000 and kept; startCounterWithAction uses it as the minimum time
     * between restarts that carry an action.
     */
    public static long getMinStartCounterTime(Context context) {
        if (minStartCounterTimeCache == null) {
            minStartCounterTimeCache = AppConfig.getNumber(context, "key_min_start_counter_time", 300000).longValue();
        }
        return minStartCounterTimeCache.longValue();
    }

    /**
     * A subscription counts as removed ads before the stored purchase flag is checked.
     */
    public static boolean isAdRemoved(Context context) {
        if (ExerciseStateManager.getInstance(context).isSubscribed()) {
            return true;
        }
        return getMainPrefs(context).getBoolean("remove_ads", false);
    }

    /**
     * After storing and broadcasting, initSteps makes sure today's totals are loaded so the
     * notification gets current numbers; null leaves the quit extra out.
     */
    public static void setNotification(Context context, boolean enabled) {
        getMainPrefs(context).edit().putBoolean("key_notification", enabled).apply();
        notifyConfigChanged(context);
        initSteps(context);
        updateNotification(context, todaySteps, todayCalories, null);
    }

    /**
     * True only when FeatureUtil's device check and the A/B switch both pass.
     */
    public static boolean isMiStepFilterEnabled(Context context) {
        return FeatureUtil.isMiuiDevice(context) && AppConfig.readAbBool(context, SwitchConfig.FilterMiLotsSteps2);
    }

    /**
     * Builds the water record "todayKey,index,index,..." and returns it, with the summed cup
     * volume in outTotal[0] when that array has room. The trailing comma is cut, so an empty list
     * gives just the day key, which sumCupVolumes reads back with date 0.
     */
    public static String encodeCupRecord(Context context, ArrayList<Integer> cups, long unitType, float[] outTotal) {
        StringBuilder builder = new StringBuilder();
        builder.append(DateUtils.todayDateKey());
        builder.append(',');
        float total = 0.0F;
        Iterator iterator = cups.iterator();
        while (iterator.hasNext()) {
            int index = ((Integer) iterator.next()).intValue();
            builder.append(index);
            builder.append(',');
            total += getCupVolume(context, index, Long.valueOf(unitType));
        }
        int lastIndex = builder.length() - 1;
        if (builder.charAt(lastIndex) == ',') {
            builder.setLength(lastIndex);
        }
        if (outTotal != null && outTotal.length > 0) {
            outTotal[0] = total;
        }
        return builder.toString();
    }

    /**
     * Read once with default 5000 and kept; notifyStepUpdate throttles notifications with it.
     */
    public static long getMinStartNotifyTime(Context context) {
        if (minStartNotifyTimeCache == null) {
            minStartNotifyTimeCache = AppConfig.getNumber(context, "key_min_start_notify_time", 5000).longValue();
        }
        return minStartNotifyTimeCache.longValue();
    }

    /**
     * Looks through at most 1000 running services for the class name. Since Android O
     * getRunningServices lists only the caller's own services, which covers this app's counter.
     * Any exception gives false.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(1000);
                for (int i = 0; i < services.size(); i++) {
                    if (services.get(i).service.getClassName().equals(serviceClassName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    public static void setProfileSet(Context context, boolean set) {
        getMainPrefs(context).edit().putBoolean("key_setprofile", set).apply();
    }

    /**
     * All conditions must hold: the daily page may be shown, the user is not from before version
     * tracking, seven days were reached, the daily page was not checked, a download day is stored
     * and earlier than today, and the invite dialog was not shown.
     */
    public static boolean isDailyInviteReady(Context context) {
        long downloadDate = longPref(context, "key_download_success_date", null, 0L);
        long todayKey = DateUtils.todayDateKey();
        return canShowDailyPage(context)
            && !isOldUser(context)
            && isReached7Days(context)
            && !booleanPref(context, "key_has_check_daily", null, false)
            && 0L != downloadDate
            && todayKey > downloadDate
            && (intPrefCache(context, "key_daily_showed_invited_dialog", null, 0) == 0);
    }

    /**
     * Replaces every step record with generated data on a background thread. 1095 days are
     * written, starting today and going back one day at a time, each with what the UsageProfile
     * constructor produces. The day with most steps becomes the record day, ties keeping the newer
     * day; the oldest day becomes the first date when earlier. Week caches are reset and today's
     * totals reloaded.
     */
    public static void generateTestData(Context context) {
        final WeakReference<Context> appContextRef = new WeakReference<>(context.getApplicationContext());
        new Thread() {
            @Override
            public void run() {
                Context appContext = appContextRef.get();
                Logger.debug("StepUtils", "generateTest start and context " + appContext);
                if (appContext != null) {
                    StepDao.deleteAll(appContext);
                    Logger.debug("StepUtils", "generateTest clear all records");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    UsageProfile maxProfile = null;
                    long startDate = 0L;

                    for (int i = 0; i < 1095; i++) {
                        long dateKey = DateUtils.dateKeyOf(cal.getTimeInMillis());

                        UsageProfile profile = new UsageProfile(appContext, -1L, dateKey);
                        if (i == 0) {
                            System.out.println(profile.getTotalCount() + "==startDate==" + dateKey);
                        }
                        if (i == 1094) {
                            System.out.println(profile.getTotalCount() + "==endDate==" + dateKey);
                            startDate = profile.dayBucket;
                        }
                        if (maxProfile == null) {
                            maxProfile = profile;
                        } else if (profile.getTotalCount() > maxProfile.getTotalCount()) {
                            maxProfile = profile;
                        }
                        if (i % 30 == 0) {
                            Logger.debug("StepUtils", "generateTest date " + dateKey);
                        }
                        StepDao.saveStepInfo(appContext, profile);
                        cal.add(Calendar.DAY_OF_YEAR, -1);
                    }
                    System.out.println("==maxDate==" + maxProfile.dayBucket);
                    SharedPreferences prefs = StepUtils.getMainPrefs(appContext);
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putLong("key_max_record_date", maxProfile.dayBucket);
                    // Long.MAX_VALUE as default makes a missing first date always replaced.
                    long firstDate = prefs.getLong("key_first_date", Long.MAX_VALUE);
                    if (firstDate > startDate) {
                        editor2.putLong("key_first_date", startDate);
                    }
                    Logger.debug("UpdateRecord", "generateTest maxStep Date:" + maxProfile.dayBucket);
                    editor2.apply();

                    Logger.debug("StepUtils", "generateTest quit");
                    StepUtils.checkWeekReset(appContext, -1L);
                    StepUtils.loadDate = -1L;
                    StepUtils.initSteps(appContext);
                }
            }
        }.start();
    }

    /**
     * The file read and written by intPrefCache and longPrefCache.
     */
    public static SharedPreferences getMiscPrefs(Context context) {
        return getPrefsCached(context, "nonsense_cache");
    }

    /**
     * Reads config_cache first, where setShouldAlive stores the flag, then the main file; false
     * when neither has it.
     */
    public static boolean shouldAlive(Context context) {
        return getBoolFromEither(getMainPrefs(context), getConfigCachePrefs(context),
                "key_should_alive", false);
    }

    /**
     * Maps option 0 to 1.0, 1 to 0.8, 2 to 0.6, 3 to 0.4; any other index stores 1.0.
     */
    public static void setDurationFromIndex(Context context, int index) {
        float duration = 1.0F;
        if (index != 0) {
            if (index == 1) {
                duration = 0.8F;
            } else if (index == 2) {
                duration = 0.6F;
            } else if (index == 3) {
                duration = 0.4F;
            }
        }
        setStepDuration(context, duration);
    }

    /**
     * True when the A/B switch allows it, the daily download succeeded, the language is not in
     * MASK_LANGS and a pay status is stored; the inputs are logged and written to the crash log
     * each call.
     */
    public static boolean canShowDailyPage(Context context) {
        boolean abDailyWorkout = AppConfig.allowsAppOpen(context);
        boolean dailyDownloadSuccess = isDailyDownloadSuccess(context, null);
        boolean isMaskLang = isMaskLang(context);
        int save_pay_status = intPref(context, "key_daily_save_pay_status", null, -1);
        Log.i("StepUtils", "canShowDailyPage: abDailyWorkout:" + abDailyWorkout + " -dailyDownloadSuccess " + dailyDownloadSuccess + " -isMaskLang " + isMaskLang + " -save_pay_status " + save_pay_status);
        CrashLogger.getInstance().appendCrash(context, "canShowDailyPage: abDailyWorkout:" + abDailyWorkout + " -dailyDownloadSuccess " + dailyDownloadSuccess + " -isMaskLang " + isMaskLang + " -save_pay_status " + save_pay_status);
        return abDailyWorkout && dailyDownloadSuccess && !isMaskLang && save_pay_status != -1;
    }

    /**
     * Takes a time as hours times 100 plus minutes and prints it in 12-hour form. Example: 2130
     * sets 21:30 and prints "09:30 PM" in English.
     */
    public static String formatTime(Context context, int timeValue) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timeValue / 100);
        calendar.set(Calendar.MINUTE, timeValue % 100);
        return new SimpleDateFormat("hh:mm a", getLocale(context)).format(calendar.getTime());
    }

    /**
     * Only two locales result: Germany for "de", English otherwise.
     */
    public static Locale getLocale(Context context) {
        return "de".equals(getLanguageCode(context)) ? Locale.GERMANY : Locale.ENGLISH;
    }

    /**
     * Returns true with no condition.
     */
    public static boolean isEnabled(Context context) {
        return true;
    }

    /**
     * The config broadcast lets the counter take the new duration.
     */
    public static void setStepDuration(Context context, float duration) {
        getMainPrefs(context).edit().putFloat("key_step_duration", duration).apply();
        notifyConfigChanged(context);
    }

    /**
     * True only in debug builds before markOS13FirstStart has run.
     */
    public static boolean isOS13FirstStart(Context context) {
        return Logger.isDebug() && intPrefCache(context, "OS13FirstStartCount", null, 0) == 0;
    }

    public static String formatTimeRange(Context context, int startTime, int endTime) {
        String start = formatTime(context, startTime);
        String end = formatTime(context, endTime);
        return String.format(context.getResources().getConfiguration().locale, "%1$s - %2$s", start, end);
    }

    /**
     * Same truncation as formatValue but printed with String.valueOf, so non-whole values show the
     * float's own digits. Example: 2.75 with 1 gives "2.7"; 3.0 gives "3".
     */
    public static String formatFloat(float value, int decimals) {
        float rounded = value;
        if (decimals >= 0 && decimals < DECIMAL_SCALES.length) {
            rounded = (int)(DECIMAL_SCALES[decimals] * rounded) * 1.0f / DECIMAL_SCALES[decimals];
        }
        boolean isWhole = rounded == (int) rounded;
        return isWhole ? String.valueOf((int) rounded) : String.valueOf(rounded);
    }

    public static boolean isNotificationOn(Context context) {
        return getMainPrefs(context).getBoolean("key_notification", true);
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences prefs = getMainPrefs(context);
        try {
            prefs.edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes height and stride (isMainPrefs true) or weight (false) in the target unit, clamped,
     * plus the unit type, into the caller's editor. Lengths are clamped to 25 to 250 cm for height
     * and 10 to 100 cm for stride, or their rounded inch conversions; weight to 15 to 300.9 kg or
     * their rounded pound conversions. With fromType equal to toType nothing is converted, only
     * clamped, which the setters use after a value change. The unit-change broadcast is optional.
     */
    public static void updateUnitPrefs(Context context, SharedPreferences prefs,
            SharedPreferences.Editor editor, int fromType, int toType, boolean isMainPrefs, boolean broadcast) {
        float height = 0.0F;
        float stride = 0.0F;
        float weight = 0.0F;

        if (toType == 1) {
            if (fromType == 0) {
                if (isMainPrefs) {
                    height = prefs.getFloat("key_height", 170.0F);
                    stride = prefs.getFloat("key_step_stride", 68.0F);
                    // clampValue with its flag true converts the centimetre values to inches
                    // before clamping.
                    height = clampValue(height, 0, true, 25, 250);
                    stride = clampValue(stride, 0, true, 10, 100);
                } else {
                    weight = UnitConverter.kgToLb(prefs.getFloat("key_weight", 70.0F));
                    float minWeight = UnitConverter.roundWeight(UnitConverter.kgToLb(15.0F));
                    float maxWeight = UnitConverter.roundWeight(UnitConverter.kgToLb(300.9F));
                    weight = Math.max(weight, minWeight);
                    weight = Math.min(weight, maxWeight);
                }
            } else if (isMainPrefs) {
                height = prefs.getFloat("key_height", (float) Math.round(UnitConverter.cmToInch(170.0F)));
                stride = prefs.getFloat("key_step_stride", (float) Math.round(UnitConverter.cmToInch(68.0F)));
                // Stored values are already inches here, so the flag is false and only clamping
                // happens.
                height = clampValue(height, 1, false, 25, 250);
                stride = clampValue(stride, 1, false, 10, 100);
            } else {
                weight = prefs.getFloat("key_weight", UnitConverter.kgToLb(70.0F));
                float minWeight = UnitConverter.roundWeight(UnitConverter.kgToLb(15.0F));
                float maxWeight = UnitConverter.roundWeight(UnitConverter.kgToLb(300.9F));
                weight = Math.max(weight, minWeight);
                weight = Math.min(weight, maxWeight);
            }
        } else {
            if (fromType == 1) {
                if (isMainPrefs) {
                    height = prefs.getFloat("key_height", (float) Math.round(UnitConverter.cmToInch(170.0F)));
                    stride = prefs.getFloat("key_step_stride", (float) Math.round(UnitConverter.cmToInch(68.0F)));
                    // Inches to centimetres, then clamped in centimetres.
                    height = clampValue(height, 1, true, 25, 250);
                    stride = clampValue(stride, 1, true, 10, 100);
                } else {
                    weight = prefs.getFloat("key_weight", UnitConverter.kgToLb(70.0F));
                    // Pounds are converted to kilograms before the kilogram bounds apply.
                    weight = Math.max(UnitConverter.lbToKg(weight), 15.0F);
                    weight = Math.min(weight, 300.9F);
                }
            } else if (isMainPrefs) {
                height = prefs.getFloat("key_height", 170.0F);
                stride = prefs.getFloat("key_step_stride", 68.0F);
                height = clampValue(height, 0, false, 25, 250);
                stride = clampValue(stride, 0, false, 10, 100);
            } else {
                weight = prefs.getFloat("key_weight", 70.0F);
                weight = Math.max(weight, 15.0F);
                weight = Math.min(weight, 300.9F);
            }
        }

        if (isMainPrefs) {
            editor.putFloat("key_height", height);
            editor.putFloat("key_step_stride", stride);
        } else {
            editor.putFloat("key_weight", weight);
        }

        editor.putInt("key_unit_type", toType);
        if (broadcast) {
            Intent intent = new Intent("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
            intent.setPackage("com.kaixin.zouzou");
            context.sendBroadcast(intent);
        }
    }

    /**
     * The high part holds the start and the low 16 bits the end, each as hours times 100 plus
     * minutes. Values above 2359 fall back to 900 and 2100. Example: 900 * 65536 + 2100 decodes to
     * 900 and 2100. The given array is filled and returned when it has room, otherwise a new one.
     */
    public static int[] decodeTimeRange(long encoded, int[] outRange) {
        long start = encoded >> 16;
        long end = encoded & 0xFFFFL;
        if (start > 2359L) {
            start = 900L;
        }
        if (end > 2359L) {
            end = 2100L;
        }
        if (outRange != null && outRange.length >= 2) {
            outRange[0] = (int) start;
            outRange[1] = (int) end;
            return outRange;
        }
        return new int[] { (int) start, (int) end };
    }

    public static int getOpenTimes(Context context) {
        return getMainPrefs(context).getInt("key_open_times", 0);
    }

    /**
     * Reads or writes the last-shown time under a per-country key and returns whether more than
     * the interval has passed. The interval is 5 minutes, or splashAnimInterval when the debug
     * flag is on and that value is positive. The absolute difference also counts a clock set back
     * as elapsed. Passing the current time stores it, and the result is then false.
     */
    public static boolean shouldShowSplashAnim(Context context, Long newValue) {
        String country = CountryUtil.getCountryCode(context).toLowerCase(Locale.ENGLISH);
        long lastShown = longPref(context, country + "_splash_anim_inv", newValue, 0L);
        long now = System.currentTimeMillis();
        boolean useConfig = FeatureFlags.debugMode;
        int intervalMinutes = 5;
        if (useConfig) {
            int configMinutes = intPrefCache(context, "splashAnimInterval", null, 0);
            if (configMinutes > 0) {
                intervalMinutes = configMinutes;
            }
        }
        return Math.abs(now - lastShown) > intervalMinutes * 60 * 1000;
    }

    public static void setLastSyncTime(Context context, long time) {
        getMainPrefs(context).edit().putLong("key_last_sync_time", time).apply();
    }

    /**
     * The source unit is taken as the opposite of newType: 0 when newType is 1, and 1 for any
     * other value.
     */
    public static void switchUnit(Context context, SharedPreferences prefs, SharedPreferences.Editor editor, int newType, boolean isMainPrefs, boolean broadcast) {
        int fromType = newType == 1 ? 0 : 1;
        updateUnitPrefs(context, prefs, editor, fromType, newType, isMainPrefs, broadcast);
    }

    /**
     * Read once with default 1800000 and kept until clearAllCaches.
     */
    public static int getAliveCheckInterval(Context context) {
        if (aliveCheckIntervalCache == null) {
            aliveCheckIntervalCache = AppConfig.getNumber(context, "key_alive_check_interval", 1800000).intValue();
        }
        return aliveCheckIntervalCache.intValue();
    }

    /**
     * Multiplies the fraction by 100 and rounds to scale decimals; rounding mode 4 is
     * BigDecimal.ROUND_HALF_UP. Turkish puts the percent sign first. Example: 0.125 with scale 0
     * gives "13%", "%13" in Turkish.
     */
    public static String formatPercent(Context context, float value, int scale) {
        Locale locale = LanguageUtils.resolveLocale(context);
        String lang = locale.getLanguage().toLowerCase();
        String pattern = "tr".equals(lang) ? "%%%s" : "%s%%";
        BigDecimal decimal = new BigDecimal(value * 100.0F);
        BigDecimal rounded = decimal.setScale(scale, 4);
        return String.format(locale, pattern, rounded.toString());
    }

    /**
     * Compares today with the stored start day; when updateIfNew is true, the first call of a day
     * stores today, so later calls that day return false.
     */
    public static boolean isNewStartDay(Context context, boolean updateIfNew) {
        SharedPreferences prefs = getMainPrefs(context);
        long lastStartDate = prefs.getLong("key_last_start_date", 0L);
        long todayKey = DateUtils.todayDateKey();
        boolean isNew = todayKey != lastStartDate;
        if (isNew && updateIfNew) {
            prefs.edit().putLong("key_last_start_date", todayKey).apply();
        }
        return isNew;
    }

    /**
     * Without forceUpdate 0 is stored, so the next isNewStartDay returns true.
     */
    public static void setLastStartDate(Context context, boolean forceUpdate) {
        SharedPreferences prefs = getMainPrefs(context);
        long value = forceUpdate ? DateUtils.todayDateKey() : 0L;
        prefs.edit().putLong("key_last_start_date", value).apply();
    }

    /**
     * Reads when newValue is null; otherwise writes it when different and returns it.
     */
    public static boolean booleanPref(Context context, String key, Boolean newValue, boolean defaultValue) {
        SharedPreferences prefs = getMainPrefs(context);
        boolean current = prefs.getBoolean(key, defaultValue);
        if (newValue == null) {
            return current;
        }
        if (newValue.booleanValue() != current) {
            prefs.edit().putBoolean(key, newValue.booleanValue()).apply();
        }
        return newValue.booleanValue();
    }

    public static int getBestBadge(Context context) {
        return getMainPrefs(context).getInt("key_history_best_badge", -1);
    }

    /**
     * Same "config" file as getMainPrefs, wrapped with TracingPreferences(raw, false) and cached
     * separately in cachedMainPrefs.
     */
    public static SharedPreferences getConfigPrefs(Context context) {
        WeakReference<SharedPreferences> cached = StepUtils.cachedMainPrefs;
        SharedPreferences prefs = (cached != null) ? cached.get() : null;
        if (prefs == null) {
            Context targetContext = migratePrefsContext(context, "config");
            SharedPreferences raw = targetContext.getSharedPreferences("config", 0);
            prefs = new TracingPreferences(raw, false);
            StepUtils.cachedMainPrefs = new WeakReference<>(prefs);
        }
        return prefs;
    }

    /**
     * Bounds are 25 to 250 cm, or the rounded inch conversions of those for non-metric input.
     */
    public static boolean isHeightInRange(double heightValue, boolean metric) {
        if (!metric) {
            return heightValue <= Math.round(UnitConverter.cmToInch(250.0F)) && heightValue >= Math.round(UnitConverter.cmToInch(25.0F));
        }
        return heightValue <= 250.0 && heightValue >= 25.0;
    }

    /**
     * Converts all stored body values to a new unit with one editor: the first switchUnit call
     * converts height and stride, the second the weight, and both write the unit type. Their own
     * broadcasts are off so that the single broadcast goes out after apply.
     */
    public static void setUnitTypeIfChanged(Context context, int unitType, boolean isMainPrefs) {
        SharedPreferences prefs = isMainPrefs ? getMainPrefs(context) : getConfigPrefs(context);
        int current = prefs.getInt("key_unit_type", 0);
        if (current != unitType) {
            SharedPreferences.Editor editor = prefs.edit();
            switchUnit(context, prefs, editor, unitType, true, false);
            switchUnit(context, prefs, editor, unitType, false, false);
            editor.apply();
            Intent intent = new Intent("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
            intent.setPackage("com.kaixin.zouzou");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns false on the first call, which stores 1, and true afterwards.
     */
    public static boolean isDailyPageCreated(Context context) {
        int flag = intPrefCache(context, "key_daily_page_created", null, 0);
        if (flag == 0) {
            intPrefCache(context, "key_daily_page_created", 1, 0);
        }
        return flag == 1;
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getBooleanSafe(context, key, false);
    }

    /**
     * Falls back to 68 cm, or its inch conversion for a nonzero unit, and rounds to a whole
     * number.
     */
    public static float getStride(Context context) {
        float stride = getMainPrefs(context).getFloat("key_step_stride", -1.0F);
        if (stride < 0.0F) {
            stride = getMetricFlag(context) == 0 ? 68.0F : UnitConverter.cmToInch(68.0F);
        }
        return Math.round(stride);
    }

    /**
     * 300.8999938964844 is the float 300.9F widened to double, matching the bound updateUnitPrefs
     * clamps to.
     */
    public static boolean isWeightInRange(double weightValue, boolean metric) {
        if (!metric) {
            return weightValue <= UnitConverter.roundWeight(UnitConverter.kgToLb(300.9F))
                && weightValue >= UnitConverter.roundWeight(UnitConverter.kgToLb(15.0F));
        }
        return weightValue <= 300.8999938964844 && weightValue >= 15.0;
    }

    /**
     * Stores height, weight and unit in one write. The height is clamped in the given unit. The
     * weight is clamped to 15 to 300.9 kg, or the rounded pound conversions for unit 1; the
     * variable minWeight ends up holding that clamped weight. Today's record gets the weight in
     * kilograms marked as touched. Then the unit change, the settings list refresh and the
     * configuration with the current time as weight timestamp are broadcast.
     */
    public static void saveHeightWeight(Context context, int unitType, float heightValue, float weightValue) {
        SharedPreferences prefs = getMainPrefs(context);
        float clampedHeight = clampValue(heightValue, unitType, false, 25, 250);
        float minWeight = 15.0F;
        float maxWeight = 300.9F;
        if (unitType == 1) {
            minWeight = Math.max(weightValue, UnitConverter.roundWeight(UnitConverter.kgToLb(15.0F)));
            maxWeight = UnitConverter.roundWeight(UnitConverter.kgToLb(300.9F));
        } else {
            minWeight = Math.max(weightValue, 15.0F);
        }
        minWeight = Math.min(minWeight, maxWeight);
        prefs.edit()
            .putFloat("key_height", clampedHeight)
            .putFloat("key_weight", minWeight)
            .putInt("key_unit_type", unitType)
            .apply();
        float todayWeight = unitType != 0 ? UnitConverter.lbToKg(minWeight) : minWeight;
        saveTodayRecord(context, DateUtils.todayDateKey(), todayWeight, true);
        Intent configIntent = new Intent("com.kaixin.zouzou.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        configIntent.setPackage("com.kaixin.zouzou");
        context.sendBroadcast(configIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        broadcastConfig(context, System.currentTimeMillis());
    }

    /**
     * With the debug flag on and the HealthDailyNew switch set, the page is hidden; otherwise a
     * recent workout or an earlier click shows it.
     */
    public static boolean shouldShowHealthDaily(Context context) {
        if (FeatureFlags.debugMode && AppConfig.readAbBool(context, SwitchConfig.HealthDailyNew)) {
            return false;
        }
        boolean hasRecent = DailyData.hasRecentWorkout(context);
        boolean manual = booleanPref(context, "key_health_daily_new_clicked", null, false);
        return hasRecent || manual;
    }

    /**
     * Returns false, not the default, when the stored value has another type.
     */
    public static boolean getBooleanSafe(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = getMainPrefs(context);
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds an "android.resource" URI of this package's resource type and entry name, then passes
     * the builder through UriConverter.build.
     */
    public static Uri getIconUri(Context context, int resId) {
        Resources resources = context.getResources();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("android.resource");
        builder.authority("com.kaixin.zouzou");
        builder.path(resources.getResourceTypeName(resId));
        builder.appendPath(resources.getResourceEntryName(resId));
        return UriConverter.build(builder);
    }

    /**
     * Builds today's record from the counter service's snapshot and the database. A snapshot for
     * another day is saved to the database when it has more steps than that day's stored record
     * and that record was not reset later; today's database record is then returned. For today,
     * the snapshot wins under the same rule and gets the database record merged in. Example:
     * database 5000 steps, snapshot 5200 with equal reset times returns the merged snapshot.
     */
    public static UsageProfile loadTodayRecord(Context context, long todayKey, StringBuilder entries) {
        UsageProfile servicesInfo = readServiceStepInfo(context, entries);
        UsageProfile dbInfo = StepDao.queryByDateWithLog(context, todayKey, entries);

        if (dbInfo != null) {
            Log.d("StepUtils", "DB " + dbInfo.toDebugString());
        }

        if (servicesInfo != null) {
            Log.d("StepUtils", "SP " + servicesInfo.toDebugString());
            long recordDate = servicesInfo.dayBucket;
            if (recordDate != todayKey) {
                UsageProfile existing = StepDao.queryByDate(context, recordDate);
                boolean shouldSave = false;
                if (existing == null || existing.getTotalCount() < servicesInfo.getTotalCount()) {
                    // A database record reset after the snapshot was taken keeps precedence even
                    // with fewer steps.
                    if (existing != null && existing.getResetTime() > servicesInfo.getResetTime()) {
                        shouldSave = false;
                    } else {
                        shouldSave = true;
                    }
                }
                if (shouldSave) {
                    StepDao.saveStepInfo(context, servicesInfo);
                }
            } else {
                boolean shouldSave = false;
                if (dbInfo == null || dbInfo.getTotalCount() < servicesInfo.getTotalCount()) {
                    if (dbInfo != null && dbInfo.getResetTime() > servicesInfo.getResetTime()) {
                        shouldSave = false;
                    } else {
                        shouldSave = true;
                    }
                }
                if (!shouldSave) {
                    return dbInfo;
                }
                if (dbInfo != null) {
                    servicesInfo.mergeFrom(dbInfo);
                }
                return servicesInfo;
            }
        }
        return dbInfo;
    }

    /**
     * Stores the weight as given and treats it as already in unitType. A unit change runs
     * switchUnit with its flag true, which converts the stored height and stride; the same unit
     * with a new weight re-clamps them. Today's record gets the weight in kilograms, marked as
     * touched when isMainPrefs is true. The configuration and settings refresh are broadcast even
     * when nothing changed, with the current time as weight timestamp only for isMainPrefs.
     */
    public static void saveWeight(Context context, float weightValue, int unitType, boolean isMainPrefs) {
        SharedPreferences prefs = isMainPrefs ? getMainPrefs(context) : getConfigPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;

        float currentWeight = prefs.getFloat("key_weight", -1.0F);
        if (weightValue != currentWeight) {
            editor.putFloat("key_weight", weightValue);
            changed = true;
        }

        int currentUnit = prefs.getInt("key_unit_type", 0);
        if (unitType != currentUnit) {
            switchUnit(context, prefs, editor, unitType, true, true);
            changed = true;
        } else if (changed) {
            updateUnitPrefs(context, prefs, editor, unitType, unitType, true, false);
        }

        float todayWeight = unitType != 0 ? UnitConverter.lbToKg(weightValue) : weightValue;
        saveTodayRecord(context, DateUtils.todayDateKey(), todayWeight, isMainPrefs);
        if (changed) {
            editor.apply();
        }
        broadcastConfig(context, isMainPrefs ? System.currentTimeMillis() : 0L);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
    }

    /**
     * Calendar day 1 (Sunday) maps to bit 0 and 7 (Saturday) to bit 6; other values wrap around by
     * 7. Example: Wednesday (4) checks bit 3.
     */
    public static boolean isWeekdayChecked(Context context, int dayOfWeek, long mask) {
        int shift = (dayOfWeek - 1) % 7;
        if (shift < 0) {
            shift += 7;
        }
        return (mask & (1 << shift)) != 0L;
    }

    public static boolean isButtonClicked(Context context, String key) {
        return getMainPrefs(context).getBoolean("key_button_clicked" + key, false);
    }

    /**
     * Values outside 1 to 5 read as 2.
     */
    public static int getSensitivity(Context context) {
        int value = getMainPrefs(context).getInt("key_sensitivity_new", 2);
        if (value > 5 || value < 1) {
            value = 2;
        }
        return value;
    }

    /**
     * Reads the snapshot the counter service keeps in its "service" file. Returns null when no day
     * is stored or both snapshot strings are empty. A base snapshot that decodes wins; otherwise
     * the raw JSON array builds a record for the stored day, and bad JSON gives null. When a
     * builder is given, the raw values are appended to it for logging.
     */
    public static UsageProfile readServiceStepInfo(Context context, StringBuilder logBuilder) {
        Context serviceContext = migratePrefsContext(context, "service");
        SharedPreferences prefs = new TracingPreferences(
            serviceContext.getSharedPreferences("service", 4),
            false
        );
        long dateKey = prefs.getLong("step_date", 0L);
        String infoJsonRaw = prefs.getString("step_info", "");
        String infoJsonBase = prefs.getString("step_info_base", "");

        if (logBuilder != null) {
            logBuilder.append(",step_date:");
            logBuilder.append(dateKey);
            logBuilder.append(",step_info_base:");
            logBuilder.append(infoJsonBase);
            logBuilder.append(",step_info:");
            logBuilder.append(infoJsonRaw);
        }

        if (dateKey == 0L) {
            return null;
        }
        if (infoJsonRaw.length() == 0 && infoJsonBase.length() == 0) {
            return null;
        }

        try {
            if (infoJsonBase.length() != 0) {
                UsageProfile baseProfile = UsageProfile.decode(context, infoJsonBase, dateKey);
                if (baseProfile != null) {
                    return baseProfile;
                }
            }
            if (infoJsonRaw.length() != 0) {
                JSONArray array = new JSONArray(infoJsonRaw);
                return new UsageProfile(context, -1L, dateKey, array);
            }
            return null;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Sends only when canShowNotification allows it.
     */
    public static void showExerciseComplete(Context context) {
        if (canShowNotification()) {
            Intent intent = new Intent(context, NotificationService.class);
            intent.setAction("com.kaixin.zouzou.ACTION_BROADCAST_SHOW_EXCEISE_COMPLETE");
            context.startService(intent);
        }
    }

    /**
     * For German, dots become commas; localizeComma below does the reverse.
     */
    public static String localizeDecimal(Context context, String value) {
        if (isGermanLocale(context)) {
            return value.replace(".", ",");
        }
        return value;
    }

    /**
     * An empty result is not kept, so LanguageUtils is asked again on the next call.
     */
    public static String getLanguageCode(Context context) {
        if (TextUtils.isEmpty(cachedLocaleCode)) {
            cachedLocaleCode = LanguageUtils.getLanguageCode(context);
        }
        return cachedLocaleCode;
    }

    /**
     * Returns how many consecutive goal days passed since the last not-now, when that is at least
     * two more than the not-now count and fewer than three not-nows were given; otherwise 0. A
     * baseline that is negative or above the current counter, as after a counter reset, is stored
     * as 0 first. Example: counter 5, baseline 2, not-now 1: pending 3, and 3 - 1 = 2 returns 3.
     */
    public static int getPendingGoalCount(Context context) {
        SharedPreferences prefs = getMainPrefs(context);
        int notNowCount = prefs.getInt("key_con_not_now_counter", 0);
        int goalCount = prefs.getInt("key_con_goal_counter", 0);
        int notNowGoal = prefs.getInt("key_con_not_now_goal", 0);
        if (notNowCount < 0) {
            notNowCount = 0;
        }
        if (goalCount < 0) {
            goalCount = 0;
        }
        if (notNowGoal < 0 || notNowGoal > goalCount) {
            prefs.edit().putInt("key_con_not_now_goal", 0).apply();
            notNowGoal = 0;
        }
        int pending = goalCount - notNowGoal;
        if (pending - notNowCount >= 2 && notNowCount < 3) {
            CrashLogger.getInstance().appendCrash(context, "counter: goal " + pending + ", notNow " + notNowCount);
            return pending;
        }
        return 0;
    }

    /**
     * Start failures are reported under "showAlarm" and swallowed.
     */
    public static void showAchievement(Context context, int level, int value) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.kaixin.zouzou.ACTION_BROADCAST_SHOW_ACHIEVEMENT");
        intent.putExtra("type", level);
        intent.putExtra("value", value);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.startService(intent);
        } catch (Exception e) {
            ErrorLogger.reportException(context, "showAlarm", e, false);
        }
    }

    /**
     * Sends only when canShowNotification allows it.
     */
    public static void showNearGoal(Context context) {
        if (canShowNotification()) {
            Intent intent = new Intent(context, NotificationService.class);
            intent.setAction("com.kaixin.zouzou.ACTION_BROADCAST_SHOW_NEAR_GOAL");
            context.startService(intent);
        }
    }

    public static String localizeComma(Context context, String value) {
        if (isGermanLocale(context)) {
            return value.replace(",", ".");
        }
        return value;
    }

    /**
     * Opens the named file through migratePrefsContext on a cache miss and caches it weakly by
     * name.
     */
    public static SharedPreferences getPrefsCached(Context context, String name) {
        WeakReference<SharedPreferences> ref = prefsCache.get(name);
        SharedPreferences prefs = (ref != null) ? ref.get() : null;
        if (prefs == null) {
            Context targetContext = migratePrefsContext(context, name);
            prefs = targetContext.getSharedPreferences(name, 0);
            prefsCache.put(name, new WeakReference<>(prefs));
        }
        return prefs;
    }

    /**
     * Defaults to true, so the reminders below send nothing until the flag is stored false.
     */
    public static boolean isSetProfile(Context context) {
        return getMainPrefs(context).getBoolean("key_setprofile", true);
    }

    /**
     * Broadcasts today's status to this app's package. The distance argument goes into the
     * bundle_key_seconds extra; updateTodayStats passes todayDistance, which it fills from
     * getTotalSeconds. Send failures are reported, and a failing report is only printed.
     */
    private static void broadcastStatus(Context context, int steps, int distance, double calories,
            double speed, boolean isQuit, boolean dateChanged, boolean forceSave) {
        Intent intent = new Intent("com.kaixin.zouzou.BROADCAST_STATUS");
        intent.setPackage("com.kaixin.zouzou");
        intent.putExtra("bundle_key_steps", steps);
        intent.putExtra("bundle_key_seconds", distance);
        intent.putExtra("bundle_key_calorie", calories);
        intent.putExtra("bundle_key_now_speed", speed);
        intent.putExtra("bundle_key_counter_is_quit", isQuit);
        intent.putExtra("bundle_key_date_changed", dateChanged);
        intent.putExtra("bundle_key_db_changed", forceSave);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e1) {
            try {
                ErrorLogger.reportException(context, "notifyAllSteps", e1, false);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Skipped while isSetProfile is true; start failures are reported, not thrown.
     */
    public static void showReminder(Context context) {
        if (isSetProfile(context)) {
            return;
        }
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.kaixin.zouzou.ACTION_BROADCAST_SHOW_REMINDER");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            context.startService(intent);
        } catch (Exception e) {
            ErrorLogger.reportException(context, "showReminder", e, false);
        }
    }

    /**
     * Any last update day before today resets the week caches; generateTestData passes -1 to force
     * it.
     */
    public static void checkWeekReset(Context context, long lastUpdateDay) {
        long todayKey = DateUtils.todayDateKey();
        if (lastUpdateDay < todayKey) {
            resetWeekRecordDate(context);
        }
    }

    /**
     * Colors the whole text through colorSpan.
     */
    public static Spanned htmlSpan(String text, int color) {
        return colorSpan(text, color, 0, text.length());
    }

    public static boolean isSoftFreqCheckEnabled(Context context) {
        if (softFreqCache == null) {
            softFreqCache = AppConfig.getNumber(context, "key_soft_freq_check_enable", 1).intValue();
        }
        return softFreqCache.intValue() != 0;
    }

    /**
     * -1 means the configuration goes out without a weight timestamp.
     */
    public static void notifyConfigChanged(Context context) {
        broadcastConfig(context, -1L);
    }

    /**
     * Skipped while isSetProfile is true.
     */
    public static void showDailyReminder(Context context) {
        if (isSetProfile(context)) {
            return;
        }
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.kaixin.zouzou.ACTION_BROADCAST_SHOW_REMINDER_DAILY");
        try {
            context.startService(intent);
        } catch (Exception e) {
            ErrorLogger.reportException(context, "showReminder-dailyExercise", e, false);
        }
    }

    /**
     * True only while countExactAlarm has not run yet.
     */
    public static boolean canScheduleAlarm(Context context) {
        return intPrefCache(context, "exactAlarmCount", null, 0) < 1;
    }

    /**
     * The span covers start to start + end, so end acts as a length; htmlSpan passes 0 and the
     * text length. Only the text color is set in the TextAppearanceSpan.
     */
    public static Spanned colorSpan(String text, int color, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        TextAppearanceSpan span = new TextAppearanceSpan(
            null,
            0,
            -1,
            ColorStateList.valueOf(color),
            null
        );
        spannable.setSpan(span, start, start + end, 33);
        return spannable;
    }

    /**
     * Read once with default 1, which means on; kept until clearAllCaches.
     */
    public static boolean isSoftWakelockEnabled(Context context) {
        if (softWakelockCache == null) {
            softWakelockCache = AppConfig.getNumber(context, "key_soft_wakelock_enable", 1).intValue();
        }
        return softWakelockCache.intValue() != 0;
    }

    /**
     * The configuration extras are rebuilt from the stored values on every call; a negative time
     * leaves the weight timestamp out.
     */
    public static void broadcastConfig(Context context, long weightUpdateTime) {
        Intent intent = new Intent("com.kaixin.zouzou.BROADCAST_CONFIG");
        intent.setPackage("com.kaixin.zouzou");
        putConfigExtras(context, intent);
        if (weightUpdateTime >= 0L) {
            intent.putExtra("bundle_key_weight_ts", weightUpdateTime);
        }
        context.sendBroadcast(intent);
    }

    /**
     * The action is passed through unchanged; skipped while isSetProfile is true.
     */
    public static void showWaterReminder(Context context, String action) {
        if (isSetProfile(context)) {
            return;
        }
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(action);
        try {
            context.startService(intent);
        } catch (Exception e) {
            ErrorLogger.reportException(context, "showReminderWater", e, false);
        }
    }

    /**
     * Recomputes this week's step and calorie badge levels from today's figures plus the week so
     * far. Levels are the AchievementFragment levels minus one, so -1 means none. A new week, or a
     * level lower than the stored one after data was cleared, resets both stored levels to -1
     * first. A higher step level stores it, sets the recent flag and may raise the best ever.
     * Returns the new step level, or -1 when no step badge was reached.
     */
    public static int updateBadgeRecords(Context context, int steps, double calories) {
        int totalSteps = steps + getWeekStats(context, 0).intValue();
        double totalCalories = calories + getWeekStats(context, 1).doubleValue();
        int stepLevel = AchievementFragment.updateBadgeLevel(null, totalSteps) - 1;
        int calorieLevel = AchievementFragment.getCalorieLevel(totalCalories) - 1;
        SharedPreferences prefs = getMainPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        long now = cal.getTimeInMillis();
        int offset = DateUtils.weekStartOffset(context, now);
        cal.add(Calendar.DAY_OF_YEAR, offset);
        long weekKey = DateUtils.dateKey(cal);
        int storedStep = prefs.getInt("key_got_badge", -1);
        int storedCalorie = prefs.getInt("key_got_badge_calorie", -1);
        long storedWeekKey = prefs.getLong("key_got_badge_date", 0L);

        boolean changed = false;
        if (weekKey != storedWeekKey || stepLevel < storedStep || calorieLevel < storedCalorie) {
            editor.putLong("key_got_badge_date", weekKey);
            editor.putInt("key_got_badge", -1);
            editor.putInt("key_got_badge_calorie", -1);
            changed = true;
            storedStep = -1;
            storedCalorie = -1;
        }

        int updatedStep = -1;
        if (stepLevel > storedStep) {
            editor.putInt("key_got_badge", stepLevel);
            editor.putBoolean("key_recent_got_badge", true);
            int bestBadge = prefs.getInt("key_history_best_badge", -1);
            if (stepLevel > bestBadge) {
                editor.putInt("key_history_best_badge", stepLevel);
            }
            updatedStep = stepLevel;
            changed = true;
        }

        if (calorieLevel > storedCalorie) {
            editor.putInt("key_got_badge_calorie", calorieLevel);
            changed = true;
        }

        if (changed) {
            editor.apply();
        }
        return updatedStep;
    }

    /**
     * Turns bold tags into font tags in the accent color and newlines into line breaks; the mask
     * drops the alpha byte so six hex digits remain. Example: accent 0xFF3F51B5 gives "#3F51B5".
     */
    public static String wrapBoldWithColor(Context context, String html) {
        int accentColor = ContextCompat.getColor(context, R.color.colorAccent) & 0x00FFFFFF;
        String target = html.replace("<b>", String.format("<font color = '#%06X'>", accentColor));
        return target.replace("</b>", "</font>").replace("\n", "<br/>");
    }

    public static String getHeightText(Context context) {
        float height = getHeight(context);
        int unit = getMetricFlag(context);
        return formatHeight(context, height, unit);
    }

    /**
     * Always broadcasts the status, with NaN or infinite calories sent as 0. The notification is
     * updated when the counter quits, or when force is false and getMinStartNotifyTime has passed
     * since the last one. With force true and no quit, only the broadcast goes out.
     */
    public static void notifyStepUpdate(Context context, int steps, int distance, double calories,
            double speed, boolean isQuit, boolean dateChanged, boolean forceSave, boolean force) {
        if (Double.isInfinite(calories) || Double.isNaN(calories)) {
            calories = 0.0;
        }
        broadcastStatus(context, steps, distance, calories, speed, isQuit, dateChanged, forceSave);
        if ((!force && SystemClock.elapsedRealtime() > lastNotifyTime + getMinStartNotifyTime(context))
                || isQuit) {
            updateNotification(context, steps, calories, !isQuit);
        }
    }

    public static void openReportDetail(Context context, int type, boolean isDaily) {
        ChartModel chartModel = new ChartModel(context, StepCache.getStepList(), false,
                System.currentTimeMillis(), 1, type);
        ReportDetailActivity.start(context, chartModel, type, isDaily);
    }

    /**
     * Reads when newValue is null; otherwise writes it when different and returns it.
     */
    public static int intPref(Context context, String key, Integer newValue, int defaultValue) {
        SharedPreferences prefs = getMainPrefs(context);
        int current = prefs.getInt(key, defaultValue);
        if (newValue == null) {
            return current;
        }
        if (newValue.intValue() != current) {
            prefs.edit().putInt(key, newValue.intValue()).apply();
        }
        return newValue.intValue();
    }

    public static CharSequence htmlFromStr(Context context, String text) {
        String wrapped = wrapBoldWithColor(context, text);
        return Html.fromHtml(wrapped);
    }

    /**
     * Unit 0 prints whole centimetres; other units split whole inches into feet and inches.
     * Example: 68 inches gives 5 feet 8 inches. getStrideText uses the same format for stride.
     */
    public static String formatHeight(Context context, float heightValue, int unitType) {
        if (unitType == 0) {
            return String.format(Locale.ENGLISH, "%.0f %s", heightValue, context.getString(R.string.unit_cm));
        }
        int totalInches = (int) heightValue;
        int footPart = totalInches / 12;
        return String.format(Locale.ENGLISH, "%d %s %d %s", footPart, context.getString(R.string.unit_feet),
                totalInches - footPart * 12, context.getString(R.string.unit_inch));
    }

    /**
     * On Android P and later, lets content reach into the short-edge cutout and sets a translucent
     * status bar; failures are printed.
     */
    public static void setCutoutMode(ShadowActivity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default 1, so the rate prompt is allowed unless remote config sets another value.
     */
    public static boolean shouldShowRate(Context context) {
        return AppConfig.getNumber(context, "show_rate", Integer.valueOf(1)).intValue() == 1;
    }

    /**
     * Counts process kills per UTC day in one long: day key times 1000 plus the count. On a new
     * UTC day with a stored value, the previous day's kill and wake counts are reported when
     * reportWake is true, and device events when kills were counted; then the count restarts at 1
     * with reportWake or 0 without. On the same day the count rises by one with reportWake, up to
     * 999. Example: key * 1000 + 3 means 3 kills that day.
     */
    public static String handleDailyKill(Context context, SharedPreferences prefs, boolean reportWake) {
        long stored = prefs.getLong("key_today_kill_count_utc", 0L);
        long storedDate = stored / 1000L;
        long todayKey = DateUtils.dateKey(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        long killCount = stored - storedDate * 1000L;
        SharedPreferences.Editor editor = prefs.edit();
        String debugMsg = "";

        if (storedDate != todayKey) {
            if (stored != 0L) {
                if (reportWake) {
                    long wakeCount = prefs.getLong("key_idle_try_wake_count", 0L);
                    editor.putLong("key_idle_try_wake_count", 0L);
                    ErrorLogger.trackEventWithValue(context, "daily_kill", String.valueOf(storedDate), "", killCount);
                    ErrorLogger.trackEventWithValue(context, "daily_wake", String.valueOf(storedDate), "", wakeCount);
                    debugMsg = "DK_D_C_W: " + String.valueOf(storedDate) + ", " + killCount + "," + wakeCount;
                }
                if (killCount > 0L) {
                    String device = "\"" + Build.MANUFACTURER + "\" \"" + Build.DEVICE + "\" \"" + Build.MODEL;
                    ErrorLogger.trackEventWithLabel(context, "device_kill", device, "");
                    ErrorLogger.trackData(context, "被杀用户数");
                    String brand = Build.BRAND + " ,android " + Build.VERSION.RELEASE;
                    // Under 10 kills and 10 or more are reported with different wording.
                    if (killCount < 10L) {
                        ErrorLogger.trackEventWithLabel(context, "单用户被杀数", "一天被杀了" + killCount + "次的用户数", "");
                        ErrorLogger.trackEventWithLabel(context, "品牌 + 系统的被杀数", "一天被杀了" + killCount + "次数", brand);
                        ErrorLogger.trackEventWithLabel(context, "设备被杀数", "一天被杀了" + killCount + "次的设备数", device);
                    } else {
                        ErrorLogger.trackEventWithLabel(context, "单用户被杀数", "一天被杀了" + killCount + "次以上的用户数", "");
                        ErrorLogger.trackEventWithLabel(context, "品牌 + 系统的被杀数", "一天被杀了" + killCount + "次以上", brand);
                        ErrorLogger.trackEventWithLabel(context, "设备被杀数", "一天被杀了" + killCount + "次以上的设备数", device);
                    }
                    Log.d("FA", "被杀统计: " + killCount);
                }
            }
            if (reportWake) {
                stored = todayKey * 1000L + 1L;
            } else {
                stored = todayKey * 1000L;
            }
        } else if (killCount < 999L && reportWake) {
            stored += 1L;
        }

        editor.putLong("key_today_kill_count_utc", stored).apply();
        return debugMsg;
    }

    /**
     * Caches the "config_cache" file weakly, opening it through migratePrefsContext on a miss.
     */
    public static SharedPreferences getConfigCachePrefs(Context context) {
        WeakReference<TracingPreferences> ref = configCacheRef;
        TracingPreferences prefs = (ref != null) ? ref.get() : null;
        if (prefs == null) {
            Context targetContext = migratePrefsContext(context, "config_cache");
            SharedPreferences raw = targetContext.getSharedPreferences("config_cache", 0);
            prefs = new TracingPreferences(raw, false);
            configCacheRef = new WeakReference<>(prefs);
        }
        return prefs;
    }

    public static String getStrideText(Context context) {
        return formatHeight(context, getStrideCm(context), getMetricFlag(context));
    }

    /**
     * Returns the default as a Double when parsing fails, including for null text.
     */
    public static Number parseDoubleSafe(String value, Number defaultValue) {
        Double result = defaultValue.doubleValue();
        try {
            result = Double.parseDouble(value);
        } catch (Exception e1) {
        }
        return result;
    }

    /**
     * Read once from the A/B switch and kept until clearAllCaches.
     */
    public static boolean isSkipShortWakeLock(Context context) {
        if (skipShortWakeLockCache == null) {
            skipShortWakeLockCache = AppConfig.readAbBool(context, SwitchConfig.AbSkipShortWakeLock);
        }
        return skipShortWakeLockCache.booleanValue();
    }

    /**
     * Reads when newValue is null; otherwise writes it when different and returns it.
     */
    public static long lastFullAdsShow(Context context, Long newValue) {
        SharedPreferences prefs = getMainPrefs(context);
        long current = prefs.getLong("key_last_full_ads_show", 0L);
        if (newValue == null) {
            return current;
        }
        if (current != newValue.longValue()) {
            prefs.edit().putLong("key_last_full_ads_show", newValue.longValue()).apply();
        }
        return newValue.longValue();
    }

    /**
     * Builds one entry for each key in allConfigKeys from the config file, skipping keys with no
     * stored value unless one of the six profile keys supplies its default. The type comes from
     * the value's class, and the stamp from the "_HSpEdit_TS" companion or 0. saveConfigList
     * writes the list back.
     */
    public static ArrayList<ConfigEntry> buildConfigList(Context context) {
        SharedPreferences prefs = getConfigPrefs(context);
        Map<String, ?> all = prefs.getAll();
        ArrayList<ConfigEntry> entries = new ArrayList<>();

        for (String key : allConfigKeys) {
            ConfigEntry.ValueType type = ConfigEntry.ValueType.EMPTY_T;
            Object value = all.get(key);

            if (value == null) {
                if ("key_gender".equals(key)) {
                    value = 0;
                } else if ("key_stride_from_height".equals(key)) {
                    value = true;
                } else if ("key_step_stride".equals(key)) {
                    value = 68.0F;
                } else if ("key_unit_type".equals(key)) {
                    value = 0;
                } else if ("key_height".equals(key)) {
                    value = 170.0F;
                } else if ("key_weight".equals(key)) {
                    value = 70.0F;
                }
            }

            long stamp = 0L;
            Object stampValue = all.get(key + "_HSpEdit_TS");
            if (stampValue instanceof Long) {
                stamp = (Long) stampValue;
            }

            if (value instanceof String) {
                type = ConfigEntry.ValueType.STR_T;
            } else if (value instanceof Long) {
                type = ConfigEntry.ValueType.LONG_T;
            } else if (value instanceof Integer) {
                type = ConfigEntry.ValueType.INT_T;
            } else if (value instanceof Float) {
                type = ConfigEntry.ValueType.FLOAT_T;
            } else if (value instanceof Boolean) {
                type = ConfigEntry.ValueType.BOOL_T;
            }

            if (type != ConfigEntry.ValueType.EMPTY_T) {
                entries.add(new ConfigEntry(key, type, value, stamp));
            }
        }

        return entries;
    }

    /**
     * Always English, unlike formatWeightLocale, which uses getLocale.
     */
    public static String formatWeightLabel(Context context) {
        float weight = getWeight(context);
        boolean isKg = getUnitCode(context) == 0;
        if (isKg) {
            return String.format(Locale.ENGLISH, "%.1f %s", weight, context.getString(R.string.unit_kg));
        }
        return String.format(Locale.ENGLISH, "%.1f %s", weight, context.getString(R.string.unit_lbs));
    }

    /**
     * Without an output date array, a record that is not from today sums to 0.
     */
    public static float getSumCups(Context context, String recordData, Long unitType, ArrayList<Integer> outCups) {
        return sumCupVolumes(context, recordData, unitType, outCups, null);
    }

    /**
     * A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity; a null
     * context is ignored and any Throwable reported.
     */
    public static void startActivitySafe(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof ShadowActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            ErrorLogger.reportException(context, "Utils-startActivity", e, false);
        }
    }

    /**
     * Reports yesterday's steps once per day in 2000-step buckets. Example: 4500 steps gives (2 +
     * 1) * 2000, labelled 6000; 0 or no record gives the not-walked label. The day is checked
     * before starting the thread and again inside the lock, so only one worker reports.
     */
    public static void reportDailySteps(Context context) {
        final WeakReference<Context> safeContext = new WeakReference<>(context.getApplicationContext());
        final long todayKey = DateUtils.todayDateKey();
        long lastReported = getLongPrefDefault(context, "key_last_step_day");
        if (todayKey != lastReported) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Context contextRef = safeContext.get();
                    if (contextRef == null) {
                        return;
                    }
                    synchronized (StepUtils.badgeLock) {
                        if (todayKey != StepUtils.getLongPrefDefault(contextRef, "key_last_step_day")) {
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.DAY_OF_YEAR, -1);
                            long dateKey = DateUtils.dateKey(cal);
                            UsageProfile profile = StepDao.queryByDate(contextRef, dateKey);
                            long steps = profile != null ? profile.getTotalCount() : 0L;
                            ErrorLogger.trackEventSample1(contextRef, "用户统计", "每日步数",
                                    steps > 0L ? String.valueOf(((int)(steps / 2000) + 1) * 2000) + "步以下" : "未走",
                                    steps);
                            StepUtils.setLongPref(contextRef, "key_last_step_day", todayKey);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Opens the "config" file through migratePrefsContext on a cache miss and keeps the wrapper
     * weakly.
     */
    public static SharedPreferences getMainPrefs(Context context) {
        WeakReference<TracingPreferences> ref = configPrefsRef;
        TracingPreferences prefs = (ref != null) ? ref.get() : null;
        if (prefs == null) {
            Context targetContext = migratePrefsContext(context, "config");
            SharedPreferences raw = targetContext.getSharedPreferences("config", 0);
            prefs = new TracingPreferences(raw);
            configPrefsRef = new WeakReference<>(prefs);
        }
        return prefs;
    }

    public static String formatWeightLocale(Context context) {
        float weight = getWeight(context);
        boolean isMetric = getUnitCode(context) == 0;
        Locale locale = getLocale(context);
        if (isMetric) {
            return String.format(locale, "%.1f %s", weight, context.getString(R.string.unit_kg));
        }
        return String.format(locale, "%.1f %s", weight, context.getString(R.string.unit_lbs));
    }

    /**
     * Parses a water record "dayKey,index,index,..." and returns the summed cup volume. The day is
     * read only when there is at least one index. A record not from today returns 0 unless an
     * output date array is given, in which case the day is written there and the sum still
     * computed. outCups is cleared and filled with the indexes; an index that does not parse
     * counts as 0.
     */
    public static float sumCupVolumes(Context context, String recordData, Long unitType, ArrayList<Integer> outCups, long[] outDate) {
        String[] parts = recordData.split(String.valueOf(','));
        long recordDate = 0L;
        if (parts.length > 1) {
            recordDate = parseDoubleSafe(parts[0], 0L).longValue();
        }
        long todayKey = DateUtils.todayDateKey();
        if (recordDate != todayKey && (outDate == null || outDate.length < 1)) {
            return 0.0F;
        }
        if (outDate != null && outDate.length > 0) {
            outDate[0] = recordDate;
        }

        long unit = unitType != null ? unitType.longValue() : getWaterCupUnit(context, null);
        if (outCups != null) {
            outCups.clear();
        }

        float total = 0.0F;
        for (int i = 1; i < parts.length; i++) {
            int cupIndex = parseDoubleSafe(parts[i], 0).intValue();
            if (outCups != null) {
                outCups.add(cupIndex);
            }
            total += getCupVolume(context, cupIndex, Long.valueOf(unit));
        }
        return total;
    }

    /**
     * A null activity is ignored and any Throwable reported.
     */
    public static void startActivityForResultSafe(ShadowActivity activity, Intent intent, int requestCode) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            ErrorLogger.reportException(activity, "Utils-startActivityForResult", e, false);
        }
    }

    /**
     * Reads when newValue is null; otherwise writes it when different and returns it.
     */
    public static long longPref(Context context, String key, Long newValue, long defaultValue) {
        SharedPreferences prefs = getMainPrefs(context);
        long current = prefs.getLong(key, defaultValue);
        if (newValue == null) {
            return current;
        }
        if (newValue.longValue() != current) {
            prefs.edit().putLong(key, newValue.longValue()).apply();
        }
        return newValue.longValue();
    }

    /**
     * The listed country codes map to unit type 1, all others to 0.
     */
    private static int getCountryGroup(String countryCode) {
        String code = countryCode.toLowerCase();
        if (code.equals("us") || code.equals("gb") || code.equals("ca")
                || code.equals("au") || code.equals("nz") || code.equals("ie")
                || code.equals("in") || code.equals("my") || code.equals("lk")
                || code.equals("hk")) {
            return 1;
        }
        return 0;
    }

    public static float getStepDuration(Context context) {
        return getMainPrefs(context).getFloat("key_step_duration", 1.0F);
    }

    /**
     * Copies a day record into the static totals, or zeroes them for null, and sets reachedGoal
     * against the current goal. notify true means the counter is running, so it is asked for its
     * data; false publishes the totals through StepCache, a status broadcast marked as quit and a
     * local status update; null only sets the fields.
     */
    public static void updateTodayStats(Context context, UsageProfile today, Boolean notify) {
        if (today != null) {
            todaySteps = today.getTotalCount();
            todayDistance = today.getTotalSeconds();
            todayCalories = today.getTotalPrimary();
            todayDistanceKm = today.getTotalSecondary();
            boolean reached = todaySteps >= getGoal(context);
            reachedGoal = reached ? 1 : 0;
        } else {
            todaySteps = 0;
            todayDistance = 0;
            todayCalories = 0.0;
            todayDistanceKm = 0.0;
            reachedGoal = 0;
        }
        nowSpeed = 0.0;
        if (notify != null) {
            if (notify.booleanValue()) {
                Intent reqIntent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA");
                context.sendBroadcast(reqIntent);
                Logger.debug("InitSteps", "req data");
            } else {
                StepCache.getInstance(context).updateToday(context, todaySteps, todayDistance, todayCalories, nowSpeed, false, null);
                broadcastStatus(context, todaySteps, todayDistance, todayCalories, nowSpeed, true, true, false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
                Logger.debug("InitSteps", "update today");
            }
        }
    }

    /**
     * NEW_TASK is added for non-activity contexts; a null fragment is ignored and any Throwable
     * reported.
     */
    public static void startFragmentForResult(Context context, Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null) {
            return;
        }
        if (!(context instanceof ShadowActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            ErrorLogger.reportException(context, "Utils-startActivityForResultF", e, false);
        }
    }

    /**
     * Same read-or-write pattern as intPref, on the file from getMiscPrefs.
     */
    public static int intPrefCache(Context context, String key, Integer newValue, int defaultValue) {
        SharedPreferences prefs = getMiscPrefs(context);
        int current = prefs.getInt(key, defaultValue);
        if (newValue == null) {
            return current;
        }
        if (newValue.intValue() != current) {
            prefs.edit().putInt(key, newValue.intValue()).apply();
        }
        return newValue.intValue();
    }

    public static long getDailyFullAdShowTime(Context context) {
        String key = "key_daily_full_ad_last_show_mills" + FullAdConfigUtil.instance.getDailyKeySuffix(context);
        return getMainPrefs(context).getLong(key, 0L);
    }

    /**
     * Returns the record day, or -1 when no first date is stored or the record day falls in the
     * first week, counted from the earlier of the first date and the first step date.
     */
    public static long getRecordDateIfValid(Context context) {
        SharedPreferences prefs = getMainPrefs(context);
        long firstDate = prefs.getLong("key_first_date", -1L);
        if (firstDate < 0L) {
            return -1L;
        }
        long maxDate = prefs.getLong("key_max_record_date", -1L);
        long firstStepDate = prefs.getLong("key_first_step_date", -1L);
        if (firstStepDate > 0L && firstStepDate < firstDate) {
            firstDate = firstStepDate;
        }
        if (DateUtils.isSameWeek(context, firstDate, maxDate)) {
            return -1L;
        }
        return maxDate;
    }

    /**
     * Zero dates make getWeekStats recount and updateBadgeRecords treat the week as new.
     */
    public static void resetWeekRecordDate(Context context) {
        getMainPrefs(context).edit()
                .putLong("key_last_days_in_week_record_date", 0L)
                .putLong("key_got_badge_date", 0L)
                .apply();
        Logger.debug("StepUtils", "week record date was reset");
    }

    public static void startCounter(Context context) {
        startCounterWithAction(context, null);
    }

    /**
     * Same read-or-write pattern as longPref, on the file from getMiscPrefs.
     */
    public static long longPrefCache(Context context, String key, Long newValue, long defaultValue) {
        SharedPreferences prefs = getMiscPrefs(context);
        long current = prefs.getLong(key, defaultValue);
        if (newValue == null) {
            return current;
        }
        if (newValue.longValue() != current) {
            prefs.edit().putLong(key, newValue.longValue()).apply();
        }
        return newValue.longValue();
    }

    public static int getCountryFlag(Context context) {
        Locale locale = LanguageUtils.getSystemLocale(context);
        String country = locale.getCountry();
        return getCountryGroup(country);
    }

    /**
     * With key_stride_from_height on, the stride is 0.4 of the height in the user's unit, so 170
     * cm gives 68; otherwise the stored stride.
     */
    public static float getStrideCm(Context context) {
        boolean autoStride = getBooleanSafe(context, "key_stride_from_height", true);
        if (!autoStride) {
            return getStride(context);
        }
        return cmToInch(context, getHeight(context));
    }

    /**
     * Resets today's steps. The counter is told first and the goal may be announced again. When
     * the counter is running the method stops there. Otherwise an empty record stamped with the
     * reset time is saved so loadTodayRecord prefers it over an older snapshot, the snapshot keys
     * are cleared, the static totals zeroed, and a zero status is sent as a quit.
     */
    public static void resetTodayData(Context context) {
        long todayKey = DateUtils.todayDateKey();
        Intent intent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_RESET_DATA");
        intent.putExtra("bundle_key_date", todayKey);
        context.sendBroadcast(intent);

        SharedPreferences prefs = getMainPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = resetConGoalIfNeeded(prefs, editor, Integer.MAX_VALUE);
        if (prefs.getLong("key_nearly_goal_date", -1L) == todayKey) {
            editor.putLong("key_nearly_goal_date", -1L);
            changed = true;
        }
        if (changed) {
            editor.apply();
        }

        if (isCounterServiceRunning(context)) {
            return;
        }

        UsageProfile profile = new UsageProfile(context, -1L, todayKey, null);
        profile.setResetTime(System.currentTimeMillis());
        StepDao.saveStepInfo(context, profile);

        SharedPreferences serviceSp = migratePrefsContext(context, "service").getSharedPreferences("service", 4);
        // commit writes at once, so a loadTodayRecord right after does not read the old snapshot.
        Logger.debug("StepUtils", "resetTodayData clean service sp " + serviceSp.edit().putLong("step_date", 0L).putString("step_info", "").putString("step_info_base", "").commit());

        todayDistance = 0;
        todaySteps = 0;
        // 0 never equals a day key, so the next initSteps reloads.
        loadDate = 0L;
        nowSpeed = 0.0;
        todayDistanceKm = 0.0;
        reachedGoal = 0;

        StepCache.getInstance(context).saveRecord(context, todayKey, profile);
        notifyStepUpdate(context, 0, 0, 0.0, 0.0, true, false, true, false);
    }

    /**
     * Starts the counter with the current configuration. On Android O and later a stopped counter
     * is started in the foreground. A running one gets a plain start: always without an action,
     * and with an action only when none was sent before or getMinStartCounterTime has passed; an
     * action within that interval is dropped. A failing plain start falls back to a foreground
     * start. On success the keep-alive flag and counterStarted are set.
     */
    public static void startCounterWithAction(Context context, String action) {
        Intent intent = new Intent(context, CounterService.class);
        if (action != null) {
            intent.putExtra("bundle_key_custom_action", action);
        }
        putConfigExtras(context, intent);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            CrashReporter.getInstance().logBreadcrumb(context, "startCount startService counter");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean useForeground = !isCounterServiceRunning(context);
                if (!useForeground) {
                    try {
                        long now = SystemClock.elapsedRealtime();
                        long minInterval = getMinStartCounterTime(context);
                        if (action != null && (lastStartCounterTime == 0L || now - lastStartCounterTime > minInterval)) {
                            context.startService(intent);
                            lastStartCounterTime = now;
                        } else if (action == null) {
                            context.startService(intent);
                            lastStartCounterTime = now;
                        }
                    } catch (Exception e1) {
                        useForeground = true;
                    }
                }
                if (useForeground) {
                    context.startForegroundService(intent);
                }
            } else {
                context.startService(intent);
            }
            setShouldAlive(context, true);
            counterStarted = true;
        } catch (Exception e) {
            ErrorLogger.reportException(context, "startCount", e, false);
        }
    }

    // Launch state of the main screen.

    public static boolean isFirstOpen(Context context) {
        // Defaults to true until setFirstOpen stores a value.
        return booleanPref(context, "key_first_open", null, true);
    }

    public static void setFirstOpen(Context context, boolean firstOpen) {
        booleanPref(context, "key_first_open", firstOpen, true);
    }

    /**
     * Defaults to true until setFreshInstall stores a value.
     */
    public static boolean isFreshInstall(Context context) {
        return booleanPref(context, "key_fresh_install", null, true);
    }

    public static void setFreshInstall(Context context, boolean fresh) {
        booleanPref(context, "key_fresh_install", fresh, true);
    }

    /** Users whose step records predate version tracking; initFirstVersion gives them version 0. */
    public static boolean isOldUser(Context context) {
        return intPrefCache(context, "key_first_version", null, -1) == 0;
    }

    /**
     * Writes the same key isNewStartDay and setLastStartDate use.
     */
    public static void setStartTime(Context context, long time) {
        getMainPrefs(context).edit().putLong("key_last_start_date", time).apply();
    }

    public static void setResetTime(Context context, long time) {
        getMainPrefs(context).edit().putLong("key_reset_time", time).apply();
    }

    /** Whether the main screen is open; the counter's notification reads it. */
    public static void setRunning(Context context, boolean running) {
        // The write goes through saveBoolean, which swallows write errors.
        saveBoolean(context, "key_main_running", running);
    }

    /** Exact alarms are needed while a reminder is switched on. */
    public static boolean needsExactAlarm(Context context) {
        // The general reminder defaults to on and the water reminder to off.
        return getBooleanSafe(context, "key_reminder_switch", true)
                || getBooleanSafe(context, "key_reminder_water_switch", false);
    }

    /** 1 when the goal was announced today through the source, else 0. */
    public static int getFlag(Context context, String baseKey, String suffix) {
        // Example: with suffix "_source_ui", the key key_goal_date_source_ui holding today's key
        // gives 1.
        return getMainPrefs(context).getLong(baseKey + suffix, 0L) == DateUtils.todayDateKey() ? 1 : 0;
    }

    /**
     * Whether the goal is reached today and not yet announced through the source; the screen it
     * opens announces it with checkGoalAndCounter.
     */
    public static boolean consumeFlag(Context context, String baseKey, String suffix) {
        return todaySteps >= getGoal(context) && getFlag(context, baseKey, suffix) == 0;
    }

    public static void onSyncStart(Context context) {
        // Both flags are set together here and cleared together in onSyncEnd.
        driveSyncing = true;
        syncing = true;
    }

    public static void onSyncEnd(Context context, SyncBackup backup) {
        driveSyncing = false;
        syncing = false;
        // A null backup ends the sync without touching the step data.
        if (backup != null) {
            syncStepData(context, backup);
        }
    }

    /** After days were edited: today's totals are read again and the records checked. */
    public static void notifyDatesChanged(Context context, ArrayList<Long> dates, long updateTime) {
        // contains compares the autoboxed today key by value, so a matching day forces initSteps
        // to reload today.
        if (dates.contains(DateUtils.todayDateKey())) {
            loadDate = -1;
            initSteps(context);
        }
        resetWeekRecordDate(context);
        updateBadgeRecords(context, todaySteps, todayCalories);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
    }
}
