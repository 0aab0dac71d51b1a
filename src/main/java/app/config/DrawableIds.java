/*
 * Maps each exercise-screen drawable name to its id in the generated R class. Fields pair up by
 * screen state, such as the running and paused countdown icons or the info and video icon with its
 * background.
 */
package app.config;

import com.kaixin.zouzou.R;

/**
 * Drawable resources of the exercise screens.
 */
public final class DrawableIds {
    public static final int countdown_running_icon = R.drawable.exercise_countdown_running;
    public static final int countdown_paused_icon = R.drawable.exercise_countdown_paused;
    public static final int pause_background = R.drawable.exercise_pause_bg;
    public static final int info_state_icon = R.drawable.exercise_info_icon;
    public static final int info_state_background = R.drawable.exercise_info_bg;
    public static final int video_state_icon = R.drawable.exercise_video_icon;
    public static final int video_state_background = R.drawable.exercise_video_bg;
    public static final int restBackground = R.drawable.exercise_rest_bg;
    public static final int addTimeBackground = R.drawable.exercise_add_time_bg;
    /**
     * A second add-time background beside addTimeBackground; which of the two is shown is left to
     * the code that reads these fields.
     */
    public static final int addTimeBackgroundLegacy = R.drawable.exercise_add_time_bg_legacy;
}
