package exercise;

import android.content.Context;

import app.core.AppConfig;

/**
 * Whether the exit prompt of an exercise may also offer the "come back later" message; a stored
 * config switch, on unless turned off.
 */
public class ExerciseGate {

    public static boolean allows(Context context) {
        return AppConfig.getBooleanSafe(context, "exercise_exit_extra_message", true);
    }
}
