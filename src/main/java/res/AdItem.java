/*
 * Gathers the string resource ids of the achievement texts under names grouped by kind: step,
 * count, level and metric, altitude and distance, plus the two units. Each field only holds an id;
 * choosing and formatting the strings happens where they are read.
 */
package res;

import com.kaixin.zouzou.R;

/**
 * Strings of the achievement texts.
 */
public final class AdItem {
    /** Subjects of the descriptions: the user on screen, and the user in a shared picture. */
    public static final int subjectYou = R.string.ach_subject_you;
    public static final int subjectI = R.string.ach_subject_i;

    public static final int stepDescription = R.string.ach_step_description;
    public static final int stepPercent = R.string.ach_step_percent;
    public static final int stepFirstLevel = R.string.ach_step_first_level;
    public static final int stepAchieved = R.string.ach_step_achieved;
    public static final int stepMaxReached = R.string.ach_step_max;

    public static final int countAchieved = R.string.ach_count_achieved;
    public static final int countUnit = R.string.ach_count_unit;
    public static final int countMaxReached = R.string.ach_count_max;

    /**
     * levelSingular and levelPlural point at separate singular and plural day strings rather than
     * a plural resource; the plural day resource is currentValue in AdRegionConfig.
     */
    public static final int levelSingular = R.string.ach_day_singular;
    public static final int levelPlural = R.string.ach_day_plural;
    public static final int metricAchieved = R.string.ach_combo_achieved;
    public static final int metricMaxReached = R.string.ach_combo_max;

    public static final int altitudeDescription = R.string.ach_days_description;
    public static final int altitudeAchieved = R.string.ach_days_achieved;
    public static final int altitudeMaxReached = R.string.ach_days_max;

    public static final int distanceDescription = R.string.ach_distance_description;
    public static final int distanceAchieved = R.string.ach_distance_achieved;
    public static final int distanceProgress = R.string.ach_distance_progress;
    public static final int distanceMaxReached = R.string.ach_distance_max;
    /**
     * distanceValue and valueWithUnit hold the same resource id, so either one resolves to the
     * same format string.
     */
    public static final int distanceValue = R.string.ach_value_unit;
    public static final int valueWithUnit = R.string.ach_value_unit;
    /**
     * One unit string per distance unit, kilometres and miles, chosen by whoever formats the
     * distance.
     */
    public static final int unitKm = R.string.unit_km;
    public static final int unitMile = R.string.unit_miles;
}
