package helper;

import android.content.Context;

/**
 * How many times rest time was added in the running exercise session.
 */
public class RoundStore {
    private static final String PREFS = "exercise_process";
    private static final String KEY = "add_rest_time_count";

    public static int getRound(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY, 0);
    }

    public static void setRound(Context context, int count) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY, count).apply();
    }
}
