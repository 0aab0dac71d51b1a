/*
 * Defines card categories, each with a gender code and an order value, and maps a gender key to
 * the categories shown for it. findByKey reads that map only when FeatureFlags reports the widget
 * enabled. If the flag is off, or the key has no entry, it returns every constant in declaration
 * order. Title, subtitle and description are fetched from CourseInfo by the constant's name, so
 * renaming a constant changes which text is found.
 */
package app.course;

import android.content.Context;

import app.util.FeatureFlags;
import app.workout4.CourseInfo;

import java.util.HashMap;
import java.util.Map;

public enum CardCategory {
    Ca_PainRelief(2, 2),
    Ca_Stretch(2, 0),
    Ca_FaceLift(1, 1),
    Ca_FastWorkout(2, 5),
    Ca_Correction(1, 3),
    Ca_WarmUp(2, 4),
    Ca_BodyFocus(0, 6),
    Ca_Recently(-1, -1);

    private final int order;
    private final int gender;

    /**
     * Arguments arrive as gender, then order, so Ca_WarmUp(2, 4) has gender 2 and order 4.
     */
    CardCategory(int gender, int order) {
        this.gender = gender;
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle(Context context) {
        return CourseInfo.instance.getCategoryTitle(context, this.name());
    }

    public int getGender() {
        return gender;
    }

    private static int packKey(int gender) {
        return gender;
    }

    /**
     * Holds entries only for keys 0 and 1. The arrays are stored and handed out as-is, so a caller
     * that writes into a returned array changes later results.
     */
    static Map<Integer, CardCategory[]> lookup = new HashMap<>(1);

    static {
        CardCategory[] male = new CardCategory[]{Ca_FastWorkout, Ca_BodyFocus, Ca_Stretch, Ca_WarmUp, Ca_PainRelief, Ca_Recently};
        lookup.put(packKey(0), male);
        CardCategory[] female = new CardCategory[]{Ca_FaceLift, Ca_FastWorkout, Ca_Stretch, Ca_PainRelief, Ca_WarmUp, Ca_Correction, Ca_Recently};
        lookup.put(packKey(1), female);
    }

    /**
     * Key 1 with the flag on yields the seven-entry female array. Key 2 has no entry, so it falls
     * back to values().
     */
    public static CardCategory[] findByKey(Context context, int key) {
        CardCategory[] values = null;
        if (FeatureFlags.isWidgetEnabled(context)) {
            int packed = packKey(key);
            values = lookup.get(packed);
        }
        if (values == null) {
            values = CardCategory.values();
        }
        return values;
    }

    public String getSubtitle(Context context) {
        return CourseInfo.instance.getCourseLocalizedName(context, this.name());
    }

    public String getDescription(Context context) {
        return CourseInfo.instance.getCategoryDescription(context, this.name());
    }
}
