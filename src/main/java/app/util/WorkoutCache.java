/*
 * Keeps workout state in a preferences file named config, which on N and later lives in
 * device-protected storage, wrapped in TracingPreferences and cached behind a weak reference. It
 * holds a pending done record (level, week, day, timestamp) that checkWorkoutDone can show and
 * clear, an in-progress session of four values, and a few dates and flags. The first read of the
 * done record and of the session is logged, and the matching write re-arms that log.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.core.DateUtils;
import app.exercise2.ExerciseStateManager;
import app.ui3.TracingPreferences;
import steptracker.stepcounter.pedometer.activity.ShareActivity;

public class WorkoutCache {
    /**
     * Zero means the next read is logged; after logging it holds elapsedRealtime. The writers
     * reset it to zero.
     */
    private static long lastSessionLogTime = 0;
    private static long lastDoneLogTime = 0;

    public static boolean checkAndClearWorkoutDone(Context context) {
        return checkWorkoutDone(context, true, true);
    }

    /**
     * A record counts only if ts is non-zero and level, week and day are all 0 or more, so the
     * cleared values (-1, -1, -1, 0) read as none. With show it ends the exercise state, sets up
     * the guide status and opens ShareActivity with the record; with clear it writes the cleared
     * values, which also re-arms the log.
     */
    public static boolean checkWorkoutDone(Context context, boolean show, boolean clear) {
        boolean result = false;
        long time;
        final SharedPreferences pref = getPrefs(context);
        int level = pref.getInt("workout_done_level", -1);
        int week = pref.getInt("workout_done_week", -1);
        int day = pref.getInt("workout_done_day", -1);
        long ts = pref.getLong("workout_done_date", 0);
        if (!(ts == 0 || level < 0 || week < 0 || day < 0)) {
            result = true;
        }

        if (result) {
            if (show) {
                ExerciseStateManager.getInstance(context).finishExercise(context);
                WorkoutUtils.initGuideStatus(context);
                ShareActivity.launch(context, level, week, day, ts, true, true);
            }
            if (clear) {
                markWorkoutDone(context, -1, -1, -1, 0);
            }
        }
        if (lastDoneLogTime == 0) {
            String msg =  String.format(Locale.getDefault(),"check done found %b workout(%d,%d,%d) ts:%d", result, level, week, day, ts);
            CrashLogger.getInstance().appendCrash(context, msg);
            lastDoneLogTime = SystemClock.elapsedRealtime();
        }
        return result;
    }

    public static void resetWorkoutCache(Context context) {
        saveWorkoutCache(context, null, null);
    }

    /**
     * Reuses the cached wrapper while it is still reachable; otherwise opens config through
     * getStorageContext, which on N and later also tries to move the file into device-protected
     * storage, and caches a new wrapper.
     */
    public static SharedPreferences getPrefs(Context context) {
        WeakReference<TracingPreferences> tracingPreferencesRef = cachedPrefs;
        TracingPreferences pref = tracingPreferencesRef != null ? tracingPreferencesRef.get() : null;
        if (pref == null) {
            final String name = "config";
            Context deviceContext = getStorageContext(context, name);
            SharedPreferences preferences = deviceContext.getSharedPreferences(name, Context.MODE_PRIVATE);
            pref = new TracingPreferences(preferences);
            cachedPrefs = new WeakReference<>(pref);
        }
        return pref;
    }

    /**
     * On N and later, a context not already on device-protected storage is swapped for one that
     * is, and the named preferences file is moved across; a failed move is only logged and the
     * device-protected copy is used anyway.
     */
    public static Context getStorageContext(Context context, String prefName) {
        Context deviceContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!context.isDeviceProtectedStorage()) {
                deviceContext = context.createDeviceProtectedStorageContext();
                if (!deviceContext.moveSharedPreferencesFrom(context, prefName)) {
                    Log.w("CacheUtils", "Failed to migrate shared preferences.");
                }
            }
        }
        return deviceContext;
    }

    public static long getLastWalkDate(Context context) {
        SharedPreferences pref = getPrefs(context);
        return pref.getLong("workout_last_walk_date", 0);
    }

    public static void setLastWalkDate(Context context, long date) {
        SharedPreferences pref = getPrefs(context);
        long lastDate= pref.getLong("workout_last_walk_date", 0);
        // Writes only when the value changes.
        if(date != lastDate){
            pref.edit().putLong("workout_last_walk_date", date).apply();
        }
    }

    public static void setLastDoneDate(Context context, long date) {
        SharedPreferences pref = getPrefs(context);
        long lastDate= pref.getLong("workout_last_done_date", 0);
        if(date != lastDate){
            pref.edit().putLong("workout_last_done_date", date).apply();
        }
    }

    /**
     * Stores the first workout status once: 1 if the first step date is today, else -1.
     */
    public static boolean initFirstWorkoutStatus(Context context) {
        SharedPreferences pref = getPrefs(context);
        int state = pref.getInt("key_first_workout_status", 0);
        // Any stored non-zero state means it was already decided; only the call that stores 1
        // returns true.
        if (state != 0) {
            return false;
        }
        state = -1;
        if (StepUtils.getFirstDate(context) == DateUtils.todayDateKey()) {
            state = 1;
        }
        pref.edit().putInt("key_first_workout_status", state).apply();
        return state == 1;
    }

    /**
     * Passing null reads the flag; otherwise the flag is written when it differs and the given
     * value is returned. workoutScreenLocked follows the same rule.
     */
    public static boolean mapShowing(Context context, Boolean show) {
        SharedPreferences pref = getPrefs(context);
        final boolean status = pref.getBoolean("key_map_showing", false);
        if (show == null) {
            return status;
        }
        if (status != show) {
            pref.edit().putBoolean("key_map_showing", show).apply();
        }
        return show;
    }

    public static boolean workoutScreenLocked(Context context, Boolean lock) {
        SharedPreferences pref = getPrefs(context);
        final boolean status = pref.getBoolean("workout_screen_locked", false);
        if (lock == null) {
            return status;
        }
        if (lock != status) {
            pref.edit().putBoolean("workout_screen_locked", lock).apply();
        }
        return lock;
    }

    /**
     * Read and replaced only in getPrefs; weak so the wrapper can be collected when unused.
     */
    private static WeakReference<TracingPreferences> cachedPrefs = null;

    /**
     * Returns {ts, item, cost, time value}, or null when any stored value is at its unset default
     * (ts 0 or a negative value), as after resetWorkoutCache.
     */
    public static long[] getWorkoutCache(Context context) {
        final SharedPreferences pref = getPrefs(context);
        long ts = pref.getLong("workout_cache_date", 0);
        int itemValue = pref.getInt("workout_cache_item", -1);
        long setCost = pref.getLong("workout_cache_item_cost", -1);
        long timeValue = pref.getLong("workout_cache_time_value", -1);
        if (lastSessionLogTime == 0) {
            String msg = String.format(Locale.getDefault(), "check session(%d,%d,%d,%d)", ts, itemValue, setCost, timeValue);
            CrashLogger.getInstance().appendCrash(context, msg);
            lastSessionLogTime = SystemClock.elapsedRealtime();
        }
        if (ts == 0 || itemValue < 0 || setCost < 0 || timeValue < 0) {
            return null;
        } else {
            return new long[]{ts, itemValue, setCost, timeValue};
        }
    }


    /**
     * arr must hold exactly four values {ts, item, cost, time value}; null or any other length
     * stores the unset defaults (0, -1, -1, -1), which is how resetWorkoutCache clears the
     * session. arr[1] is narrowed to int. The log line goes to sb when given, else to CrashLogger.
     */
    public static void saveWorkoutCache(Context context, long[] arr, StringBuilder sb) {
        long ts = 0;
        int itemValue = -1;
        long setTime = -1;
        long actionCost = -1;
        // Re-arms the session log so the next getWorkoutCache logs what it reads.
        lastSessionLogTime = 0;
        if (arr != null && arr.length == 4) {
            ts = arr[0];
            itemValue = (int) arr[1];
            setTime = arr[2];
            actionCost = arr[3];
        }

        String msg = String.format(Locale.getDefault(), "C SE(%d,%d,%d,%d)", ts, itemValue, setTime, actionCost);
        if (sb != null) {
            sb.append(msg);
        } else {
            CrashLogger.getInstance().appendCrash(context, msg);
        }


        final SharedPreferences pref = getPrefs(context);
        pref.edit()
                .putLong("workout_cache_date", ts)
                .putInt("workout_cache_item", itemValue)
                .putLong("workout_cache_item_cost", setTime)
                .putLong("workout_cache_time_value", actionCost).apply();
    }



    /**
     * Stores a done record for checkWorkoutDone; passing (-1, -1, -1, 0) clears it.
     */
    public static void markWorkoutDone(Context context, int level, int week, int day, long ts) {
        lastDoneLogTime = 0;
        String msg = String.format(Locale.getDefault(),"mark done workout(%d,%d,%d) ts:%d",level, week, day, ts);
        CrashLogger.getInstance().appendCrash(context, msg);
        final SharedPreferences pref = getPrefs(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("workout_done_level", level).putInt("workout_done_week", week)
                .putInt("workout_done_day", day).putLong("workout_done_date", ts);
        // The ad flag is set only for a complete valid record, never when clearing.
        if (level >= 0 && week >= 0 && day >= 0 && ts > 0) {
            editor.putBoolean("workout_ad_to_show", true);
        }
        editor.apply();
    }


}
