/*
 * A permission guide dialog that puts the app name into its subtitle and, on every start, rebuilds
 * the shared static PermissionGuideDialog.statPrefix label from whether the guide was shown before
 * and which guide rows are visible.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.util.StepUtils;

public class FirstGuideDialog extends PermissionGuideDialog {

    boolean protectEnabled = false;
    boolean selfStartEnabled = true;
    private boolean firstGuideFlag = false;

    public FirstGuideDialog(Context context, boolean autoDismiss) {
        super(context, autoDismiss);
        firstGuideFlag = autoDismiss;
    }

    @Override
    protected int initContent(Context context, View contentView, Object param) {
        TextView subTitle = (TextView) contentView.findViewById(R.id.tv_sub_title);
        subTitle.setText(context.getString(R.string.pg_permission_dialog_sub_title, context.getString(R.string.app_name)));
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionGuideDialog.statPrefix = "点击显示";

        // When the saved flag is not yet true, this start gets the first-show prefix and the flag
        // is saved, so every later start keeps the click-show prefix set just above.
        boolean isFirstShow = StepUtils.getBooleanPref(getContext(), "key_guide_first_showed");
        if (!isFirstShow) {
            PermissionGuideDialog.statPrefix = "首次显示";
            StepUtils.saveBoolean(getContext(), "key_guide_first_showed", true);
        }

        // Suffixes are appended in a fixed order, protect then auto-start, so the label ends with
        // neither, one or both.
        if (lineProtect.getVisibility() == View.VISIBLE) {
            PermissionGuideDialog.statPrefix += "保护";
        }
        if (lineAutoStart.getVisibility() == View.VISIBLE) {
            PermissionGuideDialog.statPrefix += "自启";
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_first_guide;
    }
}
