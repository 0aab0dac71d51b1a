/*
 * Gathers the plural resource ids of the achievement texts, each looked up with a quantity.
 */
package res;

import com.kaixin.zouzou.R;

/**
 * Plurals of the achievement texts.
 */
public final class AdRegionConfig {
    public static final int stepProgress = R.plurals.ach_steps_to_level;
    public static final int countDescription = R.plurals.ach_count_description;
    /**
     * countProgress and stepProgress hold the same plural resource id.
     */
    public static final int countProgress = R.plurals.ach_steps_to_level;
    public static final int countValue = R.plurals.ach_steps;
    public static final int metricDescription = R.plurals.ach_combo_description;
    public static final int metricProgress = R.plurals.ach_combo_progress;
    public static final int altitudeProgress = R.plurals.ach_days_progress;
    public static final int currentValue = R.plurals.ach_days;
}
