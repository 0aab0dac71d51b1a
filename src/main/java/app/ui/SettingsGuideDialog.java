/*
 * DrivePermissionDialog variant that uses the dialog_drive_permission3 layout and always shows the
 * settings-guide prompt.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kaixin.zouzou.R;

public class SettingsGuideDialog extends DrivePermissionDialog {

    public SettingsGuideDialog(Context context, boolean openSettingsOnConfirm, String action, boolean showLocationText, String cancelAction) {
        super(context, openSettingsOnConfirm, action, showLocationText, cancelAction);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_drive_permission3;
    }

    @Override
    protected void onViewReady(View view) {
        // Runs after the parent's onViewReady, so guide_to_settings replaces the location text
        // even when showLocationText is true.
        super.onViewReady(view);
        TextView prompt = (TextView) view.findViewById(R.id.tv_prompt);
        prompt.setText(R.string.guide_to_settings);
    }
}
