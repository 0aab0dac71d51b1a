/*
 * Maps the exercise screens' layout names to ids in the generated R class, for inflating the
 * activity, its fragments and the progress bar's segments.
 */
package app.config;

import com.kaixin.zouzou.R;

/**
 * Layouts of the exercise screens.
 */
public final class LayoutIds {
    public static final int exerciseActivity = R.layout.exercise_activity;
    public static final int fragmentAction = R.layout.exercise_fragment_action;
    public static final int fragment_ready = R.layout.exercise_fragment_ready;
    public static final int fragment_pause = R.layout.exercise_fragment_pause;
    public static final int restLayout = R.layout.exercise_fragment_rest;
    public static final int fragment_info = R.layout.exercise_fragment_info;
    public static final int challengeFragment = R.layout.exercise_fragment_challenge;
    /**
     * Field names mix camelCase and underscore styles; callers refer to each exact name, so
     * renaming one means changing them too.
     */
    public static final int progressSegment = R.layout.exercise_progress_segment;
}
