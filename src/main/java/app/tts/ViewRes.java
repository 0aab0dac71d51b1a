/*
 * Gives the voice engine screens and dialogs their view ids under short constant names; each holds
 * the R.id entry of the same name, for lookups such as findViewById on an inflated layout.
 */
package app.tts;

import com.kaixin.zouzou.R;

/**
 * View ids of the voice engine screens and dialogs.
 */
public final class ViewRes {
    /**
     * A lookup returns null where the inflated layout has no view with that id, so each id only
     * serves the layouts that declare it.
     */
    public static final int btn_switch = R.id.btn_switch;
    public static final int iv_close = R.id.iv_close;
    public static final int ly_container = R.id.ly_container;
    public static final int ly_fragment = R.id.ly_fragment;
    public static final int ly_root = R.id.ly_root;
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_text = R.id.progress_text;
    public static final int tv_download = R.id.tv_download;
    public static final int tv_engine_not_found_tip = R.id.tv_engine_not_found_tip;
    public static final int tv_finish = R.id.tv_finish;
    public static final int tv_language = R.id.tv_language;
    public static final int tv_next = R.id.tv_next;
    public static final int tv_step = R.id.tv_step;
    public static final int tv_sub_title = R.id.tv_sub_title;
    public static final int view_has_problem = R.id.view_has_problem;
    public static final int view_no_matter = R.id.view_no_matter;
    public static final int view_test = R.id.view_test;
}
