/*
 * Saves SharedPreferences edits with commit when synchronous is true, which blocks until written,
 * or apply, which writes in the background.
 */
package app.storage;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class EditorExtKt {
    public static final void commitOrApply(SharedPreferences.Editor editor, boolean synchronous) {
        Intrinsics.checkNotNullParameter(editor, "$this$execute");
        if (synchronous) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

}
