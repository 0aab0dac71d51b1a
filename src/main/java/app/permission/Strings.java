/*
 * Resource ids of the texts on the permission guide screens, kept as constants so the guide code
 * names each text in one place.
 */
package app.permission;

import com.kaixin.zouzou.R;

/**
 * Texts of the permission guide screens.
 */
public final class Strings {
    public static final int descGuideText = R.string.pg_desc_guide;
    public static final int detailGuideText = R.string.pg_detail_guide;
    /**
     * Texts of the three numbered guide steps.
     */
    public static final int guideStep1 = R.string.pg_guide_step1;
    public static final int guideStep2 = R.string.pg_guide_step2;
    public static final int guideStep3 = R.string.pg_guide_step3;
    public static final int btnSetupText = R.string.pg_go_to_set;
}
