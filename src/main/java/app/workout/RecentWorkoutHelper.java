package app.workout;

import android.content.Context;

/**
 * The store of recent daily workouts and the workout history. init gives it the application
 * context its data is kept under.
 */
public class RecentWorkoutHelper {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
