/*
 * Reads and writes workout config strings in the SharedPreferences file "workouthelper_sp",
 * keeping a separate key per display mode. Each getter and setter passes its base key through
 * withModeSuffix, then goes through getString2 or one of the put helpers. Every static method
 * synchronizes on the class, so calls from different threads run one at a time.
 */
package app.workout3;

import android.content.Context;
import android.content.SharedPreferences;

import config.FeatureFlags;

public class WorkoutPrefs {
    public WorkoutPrefs() {
    }

    /**
     * Flags are checked in a fixed order, live action before 3D before Lottie, so when several are
     * on the first one wins. For example, "service_workout_config" in 3D mode becomes
     * "service_workout_config_3d", and with no flag on the key is unchanged.
     */
    public static String withModeSuffix(String key) {
        if (FeatureFlags.isLiveActionMode()) {
            return key + "_liveaction";
        } else if (FeatureFlags.is3dMode()) {
            return key + "_3d";
        } else {
            return FeatureFlags.isLottieMode() ? key + "_lottie" : key;
        }
    }

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("workouthelper_sp", 0);
    }

    public static synchronized String getWorkoutConfig(Context context) {
        return getString2(context, withModeSuffix("service_workout_config"), "");
    }

    public static synchronized String getWorkoutRemoteConfig(Context context) {
        return getString2(context, withModeSuffix("service_workout_remoteconfig"), "");
    }

    public static synchronized String getWorkoutUpdateConfig(Context context, String defValue) {
        return getString2(context, withModeSuffix("service_workout_update_config"), defValue);
    }

    public static synchronized String getString2(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static synchronized void setWorkoutConfig(Context context, String value) {
        putStringSync(context, withModeSuffix("service_workout_config"), value);
    }

    public static synchronized void setWorkoutRemoteConfig(Context context, String value) {
        // Remote config is written with apply, which returns before the disk write; the other two
        // setters use commit, which finishes the write before returning.
        putStringAsync(context, withModeSuffix("service_workout_remoteconfig"), value);
    }

    public static synchronized void setWorkoutUpdateConfig(Context context, String value) {
        putStringSync(context, withModeSuffix("service_workout_update_config"), value);
    }

    public static synchronized void putStringAsync(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static synchronized void putStringSync(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }
}
