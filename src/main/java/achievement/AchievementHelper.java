package achievement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.StepUtils;

/**
 * Finds the achievements whose new level the pop-up ("_source_ui") has not shown yet.
 */
public class AchievementHelper {
    private static final String SOURCE_UI = "_source_ui";

    /** First type with a level the pop-up did not show yet, or -1. */
    public static int nextPending(Context context) {
        return nextPending(context, SOURCE_UI);
    }

    private static int nextPending(Context context, String source) {
        for (AchievementData data : AchievementData.loadAll(context)) {
            if (data.isPending(source)) {
                return data.getType();
            }
        }
        return -1;
    }

    /** code -1: any type with news for the pop-up; else code itself when it has news; -1 otherwise. */
    public static int findIndex(Context context, int code) {
        if (code < 0) {
            return nextPending(context);
        }
        AchievementData data = AchievementData.load(context, code);
        return data != null && data.isPending(SOURCE_UI) ? code : -1;
    }

    /** Marks the first achievement with news for source as shown there. */
    public static void markSource(Context context, String source) {
        int type = nextPending(context, source);
        if (type < 0) {
            return;
        }
        SharedPreferences.Editor editor = StepUtils.getMainPrefs(context).edit();
        if (AchievementData.load(context, type).update(source, false, editor)) {
            editor.apply();
        }
    }

    /**
     * Keeps the levels the current values reach, and tells the screens (UPDATE_STATUS) when one
     * of them has news for the pop-up. Without an editor one is made and applied here.
     */
    public static void check(Context context, SharedPreferences.Editor editor) {
        SharedPreferences.Editor e = editor != null ? editor : StepUtils.getMainPrefs(context).edit();
        boolean changed = false;
        for (AchievementData data : AchievementData.loadAll(context)) {
            changed |= data.saveIfChanged(data.level, data.getSavedLevel(""), e);
        }
        if (changed && editor == null) {
            e.apply();
        }
        if (nextPending(context) >= 0) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_UPDATE_STATUS"));
        }
    }
}
