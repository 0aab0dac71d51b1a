/*
 * View ids of the permission guide layouts, kept as constants so the guide code looks each view up
 * by one name.
 */
package app.permission;

import com.kaixin.zouzou.R;

/**
 * Views of the permission guide screens.
 */
public final class ViewIds {
    public static final int stubContent = R.id.pg_stub_content;
    public static final int btnSetup = R.id.pg_btn_setup;
    public static final int btnClose = R.id.pg_btn_close;
    public static final int btnPrev = R.id.pg_btn_prev;
    public static final int btnNext = R.id.pg_btn_next;
    public static final int spaceStart = R.id.pg_space_start;
    public static final int spaceEnd = R.id.pg_space_end;
    /**
     * Pager and its indicator in the resource guide, which pages through the downloaded steps.
     */
    public static final int viewPager = R.id.pg_view_pager;
    public static final int indicator = R.id.pg_indicator;
    public static final int tvDescGuide = R.id.pg_tv_desc;
    public static final int tvDetailGuide = R.id.pg_tv_detail;
    public static final int layoutNoPages = R.id.pg_layout_no_pages;
    /**
     * Views for the three numbered steps, matching the step texts in Strings.
     */
    public static final int tvStep1 = R.id.pg_tv_step1;
    public static final int tvStep2 = R.id.pg_tv_step2;
    public static final int tvStep3 = R.id.pg_tv_step3;
    /**
     * Where the app's name and icon from PermissionConfig are shown.
     */
    public static final int tvAppName = R.id.pg_tv_app_name;
    public static final int ivAppIcon = R.id.pg_iv_app_icon;
}
