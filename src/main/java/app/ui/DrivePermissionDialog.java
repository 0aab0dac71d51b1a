/*
 * Permission dialog built on BasePermissionDialog that adds a continue button and can swap its
 * prompt for the location text. The continue button broadcasts the optional cancel action and
 * dismisses. Every other click goes to the base class handler after clicked is set.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DrivePermissionDialog extends BasePermissionDialog {

    public DrivePermissionDialog(Context context, boolean openSettingsOnConfirm, String action, boolean showLocationText, String cancelAction) {
        super(context, openSettingsOnConfirm, action, showLocationText, cancelAction);
    }

    @Override
    public void onClick(View view) {
        // Set before branching, so clicks handed to the base class are marked too.
        clicked = true;
        if (view.getId() == R.id.tv_continue_button) {
            // A null or empty cancelAction sends nothing, but the dialog still dismisses.
            if (!TextUtils.isEmpty(cancelAction)) {
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(cancelAction));
            }
            dismiss();
        }
        else {
            super.onClick(view);
        }
    }

    @Override
    protected void onBindViews(View view) {
        view.findViewById(R.id.tv_continue_button).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_drive_permission2;
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        TextView prompt = (TextView) view.findViewById(R.id.tv_prompt);
        // Without the flag, the prompt keeps whatever text it already had.
        if (showLocationText) {
            prompt.setText(R.string.gps_permission);
        }
    }
}
