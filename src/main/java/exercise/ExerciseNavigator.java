/*
 * Opens a daily workout's exercise list. It also sums the calories burned by daily workouts over a
 * span of days, querying the stored workouts one day at a time.
 */
package exercise;

import android.content.Context;
import android.content.Intent;

import com.zaldadex.workout.data.model.Workout;

import java.util.Calendar;
import java.util.List;

import app.core.DateUtils;
import app.workout.RecentWorkoutHelper;

import app.util.StepUtils;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyWorkoutListActivity;

/**
 * Opens the exercise list of one daily workout, telling it where the user came from.
 */
public final class ExerciseNavigator {
    public static final ExerciseNavigator INSTANCE = new ExerciseNavigator();
    public static final Companion Companion = new Companion();

    private ExerciseNavigator() {
    }

    public void start(Context context, long workoutId, String typeFrom, String moduleName) {
        Intent intent = new Intent(context, DailyWorkoutListActivity.class);
        intent.putExtra("EXTRA_WORKOUT_ID", workoutId);
        // The list always opens at day 0.
        intent.putExtra("EXTRA_WORKOUT_DAY", 0);
        intent.putExtra("type_from", typeFrom);
        intent.putExtra("module_name", moduleName);
        StepUtils.startActivitySafe(context, intent);
    }

    public static final class Companion {
        /**
         * The calories the daily workouts burned from start's day on: period 2 is that day, 1 the
         * week of seven days, 3 the rest of its calendar month.
         */
        public double getWorkoutCalories(Calendar start, int period) {
            Calendar day = Calendar.getInstance();
            // Days are counted from the day start that startOfDay gives for start's time.
            day.setTimeInMillis(DateUtils.startOfDay(start.getTimeInMillis()));
            // Any period other than 1 or 3, including 2, covers just that one day.
            int days = 1;
            if (period == 1) {
                days = 7;
            } else if (period == 3) {
                // The days left in the month, counting this one: the 20th of a 30-day month gives
                // 30 - 20 + 1 = 11 days.
                days = day.getActualMaximum(Calendar.DAY_OF_MONTH) - day.get(Calendar.DAY_OF_MONTH) + 1;
            }
            double total = 0;
            for (int i = 0; i < days; i++) {
                List<Workout> workouts = RecentWorkoutHelper.getWorkoutsOfDay(day.getTimeInMillis(), false);
                // A day with no stored list adds nothing.
                if (workouts != null) {
                    for (Workout workout : workouts) {
                        total += workout.getCalories();
                    }
                }
                // Adding by day of year rolls over month and year ends, so a week from 28 December
                // reaches into January.
                day.add(Calendar.DAY_OF_YEAR, 1);
            }
            return total;
        }
    }
}
