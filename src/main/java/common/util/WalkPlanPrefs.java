/*
 * Holds one process-wide wrapper around the "walk_plan_prefs" SharedPreferences file and exposes
 * typed getters and setters. The file is opened from the context that
 * StepUtils.migratePrefsContext returns. All reads and writes go through a TracingPreferences
 * wrapper around that file.
 */
package common.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui3.TracingPreferences;
import app.util.StepUtils;

public class WalkPlanPrefs {

    private static WalkPlanPrefs sInstance;
    /**
     * Every getter and setter delegates to this wrapper rather than to the file's preferences
     * directly.
     */
    private SharedPreferences mPrefs;

    protected WalkPlanPrefs(Context context) {
        Context ctx = StepUtils.migratePrefsContext(context, "walk_plan_prefs");
        SharedPreferences fpTp = ctx.getSharedPreferences("walk_plan_prefs", Context.MODE_PRIVATE);
        mPrefs = new TracingPreferences(fpTp);
    }

    public static WalkPlanPrefs getInstance(Context context) {
        // The instance is built on the first call only, so any context passed on later calls is
        // ignored.
        if (sInstance == null) {
            sInstance = new WalkPlanPrefs(context);
        }
        return sInstance;
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putInt(key, value);
        // With a standard SharedPreferences editor, apply() commits to memory at once, queues the
        // disk write asynchronously and reports no failure.
        edit.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }
}
