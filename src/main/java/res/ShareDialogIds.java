package res;

import com.kaixin.zouzou.R;

/**
 * View ids of the "app not installed" share dialog.
 */
public final class ShareDialogIds {
    public static final int title = R.id.share_app_title;
    public static final int content = R.id.share_app_content;
    public static final int action = R.id.share_app_action;
    public static final int share = R.id.share_app_share;
    public static final int cancel = R.id.share_app_cancel;
}
