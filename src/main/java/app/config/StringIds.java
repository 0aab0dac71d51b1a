/*
 * Maps the exercise screens' string names to ids in the generated R class; each is resolved
 * through a Context.
 */
package app.config;

import com.kaixin.zouzou.R;

/**
 * String resources of the exercise screens.
 */
public final class StringIds {
    /**
     * The field named unit resolves to the each-side string, not a unit name.
     */
    public static final int unit = R.string.exercise_each_side;
    public static final int ready_heading = R.string.exercise_ready_heading;
    public static final int next = R.string.exercise_next;
    public static final int info_state_label = R.string.exercise_info;
    public static final int video_state_label = R.string.exercise_video;
    public static final int rest = R.string.exercise_rest;
    public static final int addTimeLimitToast = R.string.exercise_add_time_limit;
    public static final int roundLabel = R.string.exercise_round;
}
