/*
 * Behaves like DrivePermissionDialog, with its continue button and location prompt, but inflates
 * dialog_drive_permission3 instead.
 */
package app.ui;

import android.content.Context;

import com.kaixin.zouzou.R;

public class DrivePermission3Dialog extends DrivePermissionDialog {

    public DrivePermission3Dialog(Context context, boolean openSettingsOnConfirm, String action, boolean showLocationText, String cancelAction) {
        super(context, openSettingsOnConfirm, action, showLocationText, cancelAction);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_drive_permission3;
    }
}
