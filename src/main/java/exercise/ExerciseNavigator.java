package exercise;

import android.content.Context;
import android.content.Intent;

import app.util.StepUtils;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyWorkoutListActivity;

/**
 * Opens the exercise list of one daily workout, telling it where the user came from.
 */
public final class ExerciseNavigator {
    public static final ExerciseNavigator INSTANCE = new ExerciseNavigator();

    private ExerciseNavigator() {
    }

    public void start(Context context, long workoutId, String typeFrom, String moduleName) {
        Intent intent = new Intent(context, DailyWorkoutListActivity.class);
        intent.putExtra("EXTRA_WORKOUT_ID", workoutId);
        intent.putExtra("type_from", typeFrom);
        intent.putExtra("module_name", moduleName);
        StepUtils.startActivitySafe(context, intent);
    }
}
