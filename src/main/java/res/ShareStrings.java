package res;

import com.kaixin.zouzou.R;

/**
 * Format strings of the "app not installed" share dialog (each takes the app name).
 */
public final class ShareStrings {
    public static final int titleFormat = R.string.share_app_title;
    public static final int contentFormat = R.string.share_app_content;
    public static final int actionFormat = R.string.share_app_action;
}
