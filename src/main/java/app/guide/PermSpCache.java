package app.guide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small preference store of the permission guide (for example the "don't show this row again"
 * flags).
 */
public class PermSpCache {
    private static final String PREFS_NAME = "permission_guide";

    /**
     * Stores value under key when value is given and returns it; with a null value returns the
     * stored int, or defValue when nothing is stored.
     */
    public static int getOrPutInt(Context context, String key, Integer value, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (value != null) {
            prefs.edit().putInt(key, value).apply();
            return value;
        }
        return prefs.getInt(key, defValue);
    }
}
