package res;

import com.kaixin.zouzou.R;

/**
 * Layout of the "app not installed" share dialog.
 */
public final class ShareDialogLayout {
    public static final int dialog = R.layout.dialog_share_app;
}
