/*
 * Opens a named SharedPreferences file and swallows any exception from getSharedPreferences, so
 * callers get null instead of a crash.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

final class SafeSharedPrefs implements SharedPrefsSource {
    @Override
    public SharedPreferences openPrefs(Context context, String name, int mode) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(name, "name");
        SharedPreferences prefs = null;
        try {
            prefs = context.getSharedPreferences(name, mode);
        } catch (Exception ignored) {
        }

        // Null whenever opening failed, so callers must check before use.
        return prefs;
    }
}
