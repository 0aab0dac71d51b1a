/*
 * Maps each exercise-screen colour name to its id in the generated R class; the values are
 * resource ids to resolve through a Context, not colour values.
 */
package app.config;

import com.kaixin.zouzou.R;

/**
 * Colour resources of the exercise screens.
 */
public final class ColorRes {
    public static final int countdownText = R.color.exercise_countdown_text;
    public static final int highlight = R.color.exercise_highlight;
    public static final int progress = R.color.exercise_progress;
    public static final int progressBackground = R.color.exercise_progress_bg;
    public static final int segmentBackground = R.color.exercise_segment_bg;
    public static final int text = R.color.exercise_text;
}
