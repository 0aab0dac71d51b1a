/*
 * Gives the voice engine screens and dialogs their string resource ids under short constant names,
 * each holding the id of the R.string entry of the same name.
 */
package app.tts;

import com.kaixin.zouzou.R;

/**
 * String resources of the voice engine screens and dialogs.
 */
public final class StringRes {
    /**
     * These are ids, not text: a screen resolves each one through a lookup such as getString
     * before showing it.
     */
    public static final int cancel = R.string.cancel;
    public static final int choose_tts_engine = R.string.choose_tts_engine;
    public static final int continue_installation_manually = R.string.continue_installation_manually;
    public static final int download_data_x = R.string.download_data_x;
    public static final int install_voice_data = R.string.install_voice_data;
    public static final int loading = R.string.loading;
    public static final int no_tts_engine_message = R.string.no_tts_engine_message;
    public static final int no_tts_engine_title = R.string.no_tts_engine_title;
    public static final int setup_tts = R.string.setup_tts;
    public static final int setup_tts_retry = R.string.setup_tts_retry;
    public static final int step_x = R.string.step_x;
    public static final int tts_initializing = R.string.tts_initializing;
    public static final int tts_test_heard = R.string.tts_test_heard;
    public static final int tts_test_not_heard = R.string.tts_test_not_heard;
    public static final int tts_test_question = R.string.tts_test_question;
    public static final int tts_test_text = R.string.tts_test_text;
    public static final int tts_voice_data_missing = R.string.tts_voice_data_missing;
}
