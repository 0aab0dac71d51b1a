package ttscore;

import com.kaixin.zouzou.R;

/**
 * Slide animations between the pages of the voice engine setup guide.
 */
public final class AnimRes {
    public static final int step_enter = R.anim.step_enter;
    public static final int step_exit = R.anim.step_exit;
    public static final int step_pop_enter = R.anim.step_pop_enter;
    public static final int step_pop_exit = R.anim.step_pop_exit;
}
