/*
 * Gives the voice engine screens and dialogs their layout resource ids under short constant names;
 * each constant holds the id of the R.layout entry of the same name, for inflating.
 */
package app.tts;

import com.kaixin.zouzou.R;

/**
 * Layouts of the voice engine screens and dialogs.
 */
public final class IdRes {
    public static final int activity_tts_not_found = R.layout.activity_tts_not_found;
    public static final int dialog_tts_progress = R.layout.dialog_tts_progress;
    public static final int fragment_step1 = R.layout.fragment_step1;
    public static final int fragment_step1_complete = R.layout.fragment_step1_complete;
    public static final int fragment_step1_waiting = R.layout.fragment_step1_waiting;
    public static final int fragment_step2 = R.layout.fragment_step2;
    public static final int fragment_step2_complete = R.layout.fragment_step2_complete;
    public static final int fragment_step2_waiting = R.layout.fragment_step2_waiting;
}
