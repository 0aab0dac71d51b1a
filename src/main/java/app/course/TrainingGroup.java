/*
 * Defines training groups, each with a kind, an index and a level, and returns an array of groups
 * for a kind and level. The lookup map is used only when FeatureFlags reports the widget enabled.
 * Otherwise, or when the packed key is missing, every constant is returned in declaration order.
 * Display names come from CourseInfo by the constant's name.
 */
package app.course;

import android.content.Context;

import app.util.FeatureFlags;
import app.workout4.CourseInfo;

import java.util.HashMap;
import java.util.Map;

public enum TrainingGroup {
    G_Routine(2, 1, 0),
    G_FullBody(2, 2, 0),
    G_LowerBody(2, 4, 0),
    G_UpperBody(2, 3, 0),
    G_Back(2, 5, 0),
    G_Min2(0, 6, 5),
    G_Min7(0, 7, 5);
    static Map<Integer, TrainingGroup[]> lookup = new HashMap<>(1);

    static {
        // Stored under kind 0, level 0, which packs to key 0, even though these constants carry
        // kind 2. The array order, with UpperBody before LowerBody, differs from declaration
        // order.
        TrainingGroup[] men = new TrainingGroup[]{G_Routine, G_FullBody, G_UpperBody, G_LowerBody, G_Back};
        lookup.put(packKey(0, 0), men);
    }

    private int kind;
    private int index;
    private int level;

    /**
     * For kind 0 and level 5, the key is 0 | 5<<2 = 20. No entry exists for it, so findGroups
     * falls back to values().
     */
    private static int packKey(int kind, int level) {
        // kind fills the low two bits, level the bits above
        return kind | level << 2;
    }

    public static TrainingGroup[] findGroups(Context context, int kind, int level) {
        TrainingGroup[] groups = null;
        if (FeatureFlags.isWidgetEnabled(context)) {
            int key = packKey(kind, level);
            groups = lookup.get(key);
        }
        if (groups == null) {
            groups = TrainingGroup.values();
        }
        return groups;
    }

    /**
     * Argument order is kind, index, level. G_Min7(0, 7, 5) has kind 0, index 7 and level 5.
     */
    TrainingGroup(int kind, int index, int level) {
        this.kind = kind;
        this.index = index;
        this.level = level;
    }
    public int getLevel(){
        return this.level;
    }


    public int getKind() {
        return kind;
    }

    public int getIndex() {
        return index;
    }

    public String getDisplayName(Context context) {
        return CourseInfo.instance.getCourseDescription(context, this.name());
    }

}
