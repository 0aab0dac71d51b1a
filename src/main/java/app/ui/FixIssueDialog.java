/*
 * Reuses the permission guide dialog to report that step counting was killed and to ask the user
 * to fix protection or auto-start settings. While either guide line is visible, onStart switches
 * the text and confirm label to a go-to-settings prompt, and the confirm button leaves the dialog
 * open. Once both lines are hidden, confirm records the issue as fixed through ConfigManager and
 * dismisses.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.util.ConfigManager;

import com.kaixin.zouzou.R;

public class FixIssueDialog extends PermissionGuideDialog {
    private TextView contentText;
    boolean shown = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_fix_issue;
    }

    public FixIssueDialog(Context context) {
        super(context, null);
    }

    @Override
    protected int initContent(Context context, View view, Object comp) {
        contentText = view.findViewById(R.id.tv_fix_content);
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The statistics prefix is rebuilt on each start from a fixed base, then gets one suffix
        // per visible line, protection first, so showing both lines adds both suffixes.
        statPrefix = "被杀显示";
        if (lineProtect.getVisibility() == View.VISIBLE || lineAutoStart.getVisibility() == View.VISIBLE) {
            String title = getContext().getString(R.string.pg_permission_dialog_title)
                    + ". " + getContext().getString(R.string.pg_permission_dialog_sub_title, getContext().getString(R.string.app_name));
            contentText.setText(title);
            confirmButton.setText(R.string.pg_go_to_set);
        }
        if (lineProtect.getVisibility() == View.VISIBLE) {
            statPrefix += "保护";
        }
        if (lineAutoStart.getVisibility() == View.VISIBLE) {
            statPrefix += "自启";
        }
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
        if (view.getId() == R.id.tv_confirm_button) {
            if (lineProtect.getVisibility() == View.VISIBLE || lineAutoStart.getVisibility() == View.VISIBLE) {
                // don't dismiss
            } else {
                ConfigManager.getInstance(getContext()).onIssueFixed(getContext());
                dismiss();
            }
        }
    }
}
