package app.course;

import android.content.Context;

import app.core.DateUtils;
import app.util.StepUtils;
import app.workout.RecentWorkoutHelper;

import com.kaixin.zouzou.R;

import java.util.Random;

/**
 * The tip shown at the top of the daily workout list: its type, the category it suggests, and its
 * texts once load has run.
 */
public class DailyLevel {
    public static final int TYPE_NONE = 0;
    /**
     * No workout done yet.
     */
    public static final int TYPE_START = 1;
    /**
     * Suggests the category categoryId.
     */
    public static final int TYPE_CATEGORY = 2;
    /**
     * The first workout has just been finished.
     */
    public static final int TYPE_FLOW_COMPLETE = 3;
    /**
     * Reminds that today's workout is still to do.
     */
    public static final int TYPE_CHECK = 4;
    /**
     * The debug screen's names of the tips shown once (start), after the first workout and later.
     */
    public static final int TYPE_ONCE = TYPE_START;
    public static final int TYPE_FIRST = TYPE_FLOW_COMPLETE;
    public static final int TYPE_LATER = TYPE_CATEGORY;

    public static final String TIP_DAILY = "daily";

    private static final String KEY_TYPE = "key_daily_tip_type";
    private static final String KEY_DISMISSED = "key_daily_tip_dismissed_";

    public int type;
    public int categoryId;
    public String title;
    public String description;

    public DailyLevel(int type) {
        this(type, -1);
    }

    public DailyLevel(int type, int categoryId) {
        this.type = type;
        this.categoryId = categoryId;
    }

    /**
     * A category order (0 to 6) picked at random.
     */
    public static int nextCategoryId() {
        return new Random().nextInt(7);
    }

    /**
     * No tip on a day the tip was dismissed. Otherwise: the start tip before any workout, the
     * flow-complete tip once saved, the check tip while today's workout is not done, else a
     * category.
     */
    public static int getType(Context context) {
        long today = DateUtils.startOfDay(System.currentTimeMillis());
        if (StepUtils.longPref(context, KEY_DISMISSED + TIP_DAILY, null, 0L) == today) {
            return TYPE_NONE;
        }
        if (RecentWorkoutHelper.getRecentWorkout() == null) {
            return TYPE_START;
        }
        int saved = StepUtils.intPref(context, KEY_TYPE, null, TYPE_NONE);
        if (saved == TYPE_FLOW_COMPLETE) {
            return TYPE_FLOW_COMPLETE;
        }
        if (!new DailyLevel(TYPE_CHECK).isDone(context)) {
            return TYPE_CHECK;
        }
        return TYPE_CATEGORY;
    }

    /**
     * Hides the tip for the rest of today; a flow-complete tip is not shown again.
     */
    public static void dismiss(Context context, String tip) {
        StepUtils.setLongPref(context, KEY_DISMISSED + tip, DateUtils.startOfDay(System.currentTimeMillis()));
        if (StepUtils.intPref(context, KEY_TYPE, null, TYPE_NONE) == TYPE_FLOW_COMPLETE) {
            StepUtils.setIntPref(context, KEY_TYPE, TYPE_NONE);
        }
    }

    public void saveType(Context context, int type) {
        this.type = type;
        StepUtils.setIntPref(context, KEY_TYPE, type);
    }

    /**
     * True when a workout was done today.
     */
    public boolean isDone(Context context) {
        return RecentWorkoutHelper.getWorkoutsOfDay(System.currentTimeMillis(), false).size() > 0;
    }

    /**
     * Fills title and description for the type.
     */
    public void load(Context context) {
        switch (type) {
            case TYPE_START:
                title = context.getString(R.string.daily_tip_start_title);
                description = context.getString(R.string.daily_tip_start_desc);
                break;
            case TYPE_FLOW_COMPLETE:
                title = context.getString(R.string.daily_tip_flow_complete_title);
                description = context.getString(R.string.daily_tip_flow_complete_desc);
                break;
            case TYPE_CHECK:
                title = context.getString(R.string.daily_tip_check_title);
                description = context.getString(R.string.daily_tip_check_desc);
                break;
            case TYPE_CATEGORY:
                CardCategory category = DailyData.getCategoryById(context, categoryId);
                String name = category == null ? "" : category.getDescription(context);
                title = context.getString(R.string.daily_tip_category_title, name);
                description = context.getString(R.string.daily_tip_category_desc);
                break;
            default:
                title = "";
                description = "";
                break;
        }
    }
}
