/*
 * Wraps one private SharedPreferences file with static, class-synchronized string getters and
 * setters; values can be written either asynchronously via apply or synchronously via commit.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

public class ExplorePrefs {
    private synchronized static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("explore_sp", Context.MODE_PRIVATE);
    }

    public synchronized static String getValue(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public synchronized static void putValueAsync(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public synchronized static void putValueSync(Context context, String key, String value) {
        // commit blocks the calling thread until the write reaches disk, unlike putValueAsync's
        // apply.
        getPrefs(context).edit().putString(key, value).commit();
    }
}
