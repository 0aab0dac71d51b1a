package levels;

import com.kaixin.zouzou.R;

/**
 * Level tables of the five achievements and the counts worked out from the step history. Each
 * achievement has, per level: a threshold, a badge background, a badge icon and (except the level
 * achievement) a title.
 */
public class AchievementStats {
    private static final int BG1 = R.drawable.ac_badge_bg_1, BG2 = R.drawable.ac_badge_bg_2, BG3 = R.drawable.ac_badge_bg_3;
    private static final int I1 = R.drawable.vector_ic_badge_1, I2 = R.drawable.vector_ic_badge_2,
            I3 = R.drawable.vector_ic_badge_3, I4 = R.drawable.vector_ic_badge_4,
            I5 = R.drawable.vector_ic_badge_5, I6 = R.drawable.vector_ic_badge_6;
    /** Titles of the levels, from the first up; each achievement takes as many as it has levels. */
    private static final int[] RANKS = {R.string.ach_rank_1, R.string.ach_rank_2, R.string.ach_rank_3,
            R.string.ach_rank_4, R.string.ach_rank_5, R.string.ach_rank_6, R.string.ach_rank_7,
            R.string.ach_rank_8, R.string.ach_rank_9, R.string.ach_rank_10, R.string.ach_rank_11};

    /** Background of a badge not reached yet. */
    public static final int lockedBadge = R.drawable.ac_badge_bg_locked;

    // Type 0, level: total steps.
    public static int[] stepThresholds = {0, 10000, 30000, 60000, 100000, 200000, 350000, 500000, 750000,
            1000000, 1500000, 2000000, 3000000, 4000000, 5000000, 7000000, 10000000, 15000000};
    public static int[] stepLevels = {BG1, BG1, BG1, BG1, BG1, BG1, BG2, BG2, BG2, BG2, BG2, BG2, BG3, BG3, BG3, BG3, BG3, BG3};
    public static int[] stepIcons = {I1, I1, I1, I2, I2, I2, I3, I3, I3, I4, I4, I4, I5, I5, I5, I6, I6, I6};
    public static int stepLevelName = R.string.ach_level_name;
    /** Share of users below each level, in percent; replaced by the served table when there is one. */
    public static float[] stepPercents = {0f, 42.4f, 47.1f, 52.6f, 56.1f, 63.5f, 70.8f, 72.8f, 76.2f, 82.4f,
            83.9f, 86.6f, 87.7f, 91.8f, 92.4f, 95.5f, 97.6f, 98.8f};
    /** Date key of the day each level of stepThresholds was reached (0: not reached). */
    public static long[] milestoneDates;

    // Type 1, daily steps.
    public static int[] countThresholds = {3000, 5000, 7000, 10000, 14000, 20000, 30000, 40000, 60000};
    public static int[] countLevels = {BG1, BG1, BG1, BG2, BG2, BG2, BG3, BG3, BG3};
    public static int[] countIcons = {I1, I2, I3, I4, I5, I6, I4, I5, I6};
    public static int[] countLevelNames = java.util.Arrays.copyOf(RANKS, 9);
    public static int[] countTitles = countLevelNames;
    public static int countTitleRes = R.string.daily_steps;
    /** Past days that reached each daily-step level (a day counts for its level and all below). */
    public static long[] categoryTotals;
    /** 1 for each daily-step level that today reached, else 0. */
    public static long[] countReached;

    // Type 2, combo days: goal reached on days in a row.
    public static int[] metricThresholds = {2, 3, 5, 7, 14, 21, 30, 60, 100, 365};
    public static int[] metricLevels = {BG1, BG1, BG1, BG2, BG2, BG2, BG2, BG3, BG3, BG3};
    public static int[] metricIcons = {I1, I1, I2, I2, I3, I3, I4, I5, I6, I6};
    public static int[] metricTitles = java.util.Arrays.copyOf(RANKS, 10);
    public static int metricTitleRes = R.string.combo_days;
    public static int metricLevelPlural = R.plurals.ach_combo_name;

    // Type 3, total days with steps.
    public static int[] altitudeThresholds = {1, 7, 14, 30, 60, 100, 200, 365, 500, 730, 1000};
    public static int[] altitudeLevels = {BG1, BG1, BG1, BG1, BG2, BG2, BG2, BG3, BG3, BG3, BG3};
    public static int[] altitudeIcons = {I1, I1, I2, I2, I3, I3, I4, I4, I5, I6, I6};
    public static int[] altitudeTitles = RANKS;
    public static int altitudeTitleRes = R.string.total_days;
    public static int altitudeLevelPlural = R.plurals.ach_days_name;

    // Type 4, total distance, in km or in miles after the unit setting.
    public static int[] kmThresholds = {5, 10, 21, 42, 100, 160, 320, 500, 1000, 2000};
    public static int[] mileThresholds = {3, 6, 13, 26, 62, 100, 200, 310, 620, 1240};
    public static int[] kmLevels = {BG1, BG1, BG1, BG2, BG2, BG2, BG2, BG3, BG3, BG3};
    public static int[] mileLevels = kmLevels;
    public static int[] distanceIcons = {I1, I1, I2, I2, I3, I3, I4, I5, I6, I6};
    public static int[] distanceLevelNames = {R.string.ach_dist_1, R.string.ach_dist_2, R.string.ach_dist_3,
            R.string.ach_dist_4, R.string.ach_dist_5, R.string.ach_dist_6, R.string.ach_dist_7,
            R.string.ach_dist_8, R.string.ach_dist_9, R.string.ach_dist_10};
    public static int[] distanceTitles = distanceLevelNames;
    public static int distanceTitleRes = R.string.total_distance_2;
}
