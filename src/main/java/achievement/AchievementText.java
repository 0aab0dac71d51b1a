package achievement;

import android.content.Context;

import res.AdRegionConfig;

/** Texts of the rows of the level list. */
public class AchievementText {

    /** A step count with its unit, e.g. "10,000 steps". */
    public static CharSequence formatValue(Context context, int steps) {
        return AdListFactory.formatInitialQuantity(context, AdRegionConfig.countValue, steps, AdListFactory.formatNumber(steps), "");
    }

    /** Short name of a level after its target, e.g. 10000 gives "10K" and 1500000 "1.5M". */
    public static String getLevelName(int[] targets, int index) {
        int v = targets[index];
        if (v >= 1000000) {
            return shorten(v / 100000) + "M";
        }
        return v >= 1000 ? shorten(v / 100) + "K" : String.valueOf(v);
    }

    private static String shorten(int tenths) {
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }
}
