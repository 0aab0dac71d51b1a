package app.storage;

import android.content.SharedPreferences;

import eg.k_2;

public final class EditorExtKt {
    /**
     * Writes the edits: commit blocks and writes to disk now, apply queues the write in the
     * background.
     */
    public static final void commitOrApply(SharedPreferences.Editor editor, boolean synchronous) {
        k_2.f(editor, "$this$execute");
        if (synchronous) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

}
