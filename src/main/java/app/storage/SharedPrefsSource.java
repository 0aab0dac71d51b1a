/*
 * Contract for opening SharedPreferences by name and mode; implementations may return null.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public interface SharedPrefsSource {
    SharedPreferences openPrefs(Context context, String name, int mode);
}
