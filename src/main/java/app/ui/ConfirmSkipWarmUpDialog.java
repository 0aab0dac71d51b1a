/*
 * Dialog built on DrivePermissionDialog with its own layout; when dismissed while clicked is
 * false, it sends a local broadcast whose action is cancelAction.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.kaixin.zouzou.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ConfirmSkipWarmUpDialog extends DrivePermissionDialog {

    public ConfirmSkipWarmUpDialog(Context context, boolean cancelable, String confirmAction, boolean autoDismiss, String cancelAction) {
        super(context, cancelable, confirmAction, autoDismiss, cancelAction);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Nothing is sent when cancelAction is null or empty. LocalBroadcastManager
                // delivers only to receivers registered in this app process.
                if (!clicked && (dialogInterface instanceof ConfirmSkipWarmUpDialog) && !TextUtils.isEmpty(ConfirmSkipWarmUpDialog.this.cancelAction)) {
                    LocalBroadcastManager.getInstance(((ConfirmSkipWarmUpDialog) dialogInterface).getContext()).sendBroadcast(new Intent(ConfirmSkipWarmUpDialog.this.cancelAction));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_skip_warm_up;
    }
}
