package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import eg.k_2;

/**
 * Opens preferences without letting an exception from getSharedPreferences escape.
 */
final class SafeSharedPrefs implements SharedPrefsSource {
    @Override
    public SharedPreferences openPrefs(Context context, String name, int mode) {
        k_2.f(context, "context");
        k_2.f(name, "name");
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences(name, mode);
        } catch (Exception ignored) {
        }

        // Null when getSharedPreferences threw, so callers must handle a null result.
        return prefs;
    }
}
