/*
 * Decides whether to show a per-category motivational tip and builds its text. createIfDue turns
 * the stored per-category slot data into a day offset and can veto it. The vetoes are a config
 * flag, a workout-count check for offset 5, one tip per day, and no walk today. The handed-out
 * offset waits in the static pendingAction until commitPending or markShown records it through
 * saveShownLevel, which also stamps today's date.
 */
package app.model;

import android.content.Context;

import com.kaixin.zouzou.R;

import app.core.AppConfig;
import app.core.DateUtils;
import app.util.StepUtils;
import app.util.WorkoutCache;
import app.util.WorkoutUtils;

import java.util.List;

public class ActionTip {
    private final int category;
    private final int dayOffset;
    public final String message;
    public final int buttonTextRes;
    public final int buttonIndex;
    /**
     * Offset of the last tip returned by createIfDue, shared across all categories; commitPending
     * clears it except when it is 5.
     */
    private static Integer pendingAction;

    private static int[] buttonTextIds;
    private static int[] messageTextIds;

    static {
        buttonTextIds = new int[]{R.string.got_it, R.string.start_as_go};
        // Order matters: the constructor picks entries by day offset, so offsets 1 to 5 map to
        // entries 2 to 6, and the last entry is reached only at offset 5.
        messageTextIds = new int[]{
                R.string.motivate_sleep_health_day_1,
                R.string.motivate_lose_weight_day_1,
                R.string.motivate_day_2,
                R.string.motivate_day_3,
                R.string.motivate_day_4,
                R.string.motivate_day_5,
                R.string.one_workout_left,
        };
    }

    private ActionTip(Context context, int category, int dayOffset, int buttonIndex) {
        this.category = category;
        this.dayOffset = dayOffset;
        this.buttonIndex = buttonIndex;

        buttonTextRes = buttonTextIds[buttonIndex];
        int index = 0;

        // Offset 0 picks entry 0, or entry 1 when category is 10 to 19; offset 3, for example,
        // picks entry 4; an index past the end falls back to 0.
        if (dayOffset != 0) {
            index = 1 + dayOffset;
        } else if (category / 10 == 1) {
            // for weight loss
            index = 1;
        }

        if (index >= messageTextIds.length) {
            index = 0;
        }

        message = context.getString(messageTextIds[index]);
    }

    private static String tipKey(int category) {
        return "key_tip_action_" + category;
    }

    // get the last shown day offset
    private static int readShownLevel(Context context, int category) {
        // Scans slots 5 down to 0 and returns the highest slot where extractBits gives a positive
        // value, or -1 when nothing is stored (pref default 0).
        int bits = StepUtils.intPref(context, tipKey(category), null, 0);
        int idx = -1;
        for (int i = 5; i >= 0; i--) {
            int rc = WorkoutUtils.extractBits(bits, i, 3);
            if (rc > 0) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public static ActionTip createIfDue(Context context, int category, int weight, List<TrainingRecord> workouts) {
        if (!AppConfig.allowsExitDialog(context)) {
            return null;
        }

        // Nothing stored gives offset 0, slot 2 recorded gives 3. The button is chosen before
        // clamping, so offset 0 gets the first label and every later offset the second.
        int dayOffset = readShownLevel(context, category) + 1;
        int buttonIndex = dayOffset == 0 ? 0 : 1;
        // Slot 5 already recorded: this category gets no more tips.
        if (dayOffset > 5) {
            dayOffset = -1;
        }

        // see if we can show 'One workout left'
        if (dayOffset == 5) {
            int[] info = WorkoutUtils.getPageInfo(context, weight, workouts);
            // Example: info[0]=4 lets the last tip through only when StepUtils.bitCount(info[3])
            // returns 3.
            if (info[0] - 1 != StepUtils.bitCount(info[3])) {
                dayOffset = -1;
            }
        }

        if (dayOffset >= 0) {
            long day = DateUtils.todayDateKey();
            long workoutDay = WorkoutCache.getLastWalkDate(context);
            // Date of the last recorded tip for any category, written by saveShownLevel.
            long lastShownDay = StepUtils.longPref(context, "key_tip_action_day", null, 0);

            if ((workoutDay != 0 && day == workoutDay) || day == lastShownDay) {
                // if we have a walking record today or already shown one, we skip it
                dayOffset = -1;
            }
        }

        if (dayOffset < 0) {
            return null;
        }

        // remember which one is delivered
        pendingAction = dayOffset;
        return new ActionTip(context, category, dayOffset, buttonIndex);
    }

    /**
     * Updates the slot through WorkoutUtils.setBits and writes today's date only when the stored
     * int actually changes, so re-saving an identical value does not reset the once-per-day gate.
     */
    public static void saveShownLevel(Context context, int category, int dayOffset, int count) {
        var key = tipKey(category);
        var prefs = StepUtils.getMainPrefs(context);
        int old = prefs.getInt(key, 0);
        int val = WorkoutUtils.setBits(old, dayOffset, count, 3);
        if (val != old) {
            long day = DateUtils.todayDateKey();
            prefs.edit()
                    .putInt(key, val)
                    .putLong("key_tip_action_day", day)
                    .apply();
        }
    }

    public static void commitPending(Context context, int category) {
        // Records with count 3 under the category passed in, which need not be the one the tip was
        // built for; offset 5 is not recorded here and stays pending.
        if (pendingAction != null && pendingAction != 5) {
            saveShownLevel(context, category, pendingAction, 3);
            pendingAction = null;
        }
    }

    /**
     * Records this tip's own category and offset with a count chosen by the caller.
     */
    public void markShown(Context context, int count) {
        saveShownLevel(context, category, dayOffset, count);
    }
}
