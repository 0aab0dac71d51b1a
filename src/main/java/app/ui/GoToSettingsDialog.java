/*
 * Dialog telling the user how to grant a permission in system settings, using BaseAlertDialog for
 * the layout and content binding. Tapping confirm broadcasts, inside this app, the action name
 * given at construction. When the dialog was opened from a MainActivity, an ordinary dismiss also
 * finishes that activity. markCancelled sets a flag first, so on that path the activity stays
 * open.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import steptracker.stepcounter.pedometer.MainActivity;

public class GoToSettingsDialog extends BaseAlertDialog {
    private String actionName = "";
    private String dialogName = "";
    private ShadowActivity shadowActivity;
    /**
     * Stays 0 until markCancelled sets it to 1. dismiss reads it to decide whether to finish the
     * activity.
     */
    private int userDismissed = 0;

    public GoToSettingsDialog(Context context, String actionName, String dialogName) {
        super(context, actionName, dialogName);
        if (context instanceof ShadowActivity) {
            shadowActivity = (ShadowActivity) context;
        }
        this.actionName = actionName;
        this.dialogName = dialogName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_activity_permission_gotoset;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Finishing happens after super.dismiss, and only for a MainActivity host. A context that
        // is not a ShadowActivity leaves shadowActivity null.
        if (shadowActivity != null && shadowActivity instanceof MainActivity) {
            if (userDismissed == 0) {
                shadowActivity.finish();
            }
        }
    }

    @Override
    protected void bindContent(View dialogView) {
        TextView tv = dialogView.findViewById(R.id.tv_prompt);
        if (tv != null) {
            String text = tv.getContext().getString(R.string.no_authorization_no_work);
            // The bold tags are removed, and the text is set as plain text rather than parsed as
            // HTML.
            text = text.replace("<b>", "").replace("</b>", "");
            tv.setText(text);
        }
        TextView step2 = dialogView.findViewById(R.id.tv_step_2);
        // API 30 (Build.VERSION_CODES.R) and newer get the step text written for Android 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            step2.setText(R.string.permission_goto_set_2_for_android11);
        } else {
            step2.setText(R.string.permission_goto_set_2);
        }
        View confirmButton = dialogView.findViewById(R.id.tv_cancel_button);
        if (confirmButton != null) {
            // GONE, unlike INVISIBLE, frees the button's space in the layout.
            confirmButton.setVisibility(View.GONE);
        }
    }

    public void markCancelled() {
        userDismissed = 1;
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // clicked is inherited from BaseAlertDialog. This override does not dismiss the dialog
        // itself, and an empty action name sends nothing.
        clicked = true;
        int viewId = v.getId();
        if (viewId == R.id.tv_confirm_button) {
            if (!TextUtils.isEmpty(actionName)) {
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(actionName));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.color.no_color);
            window.setBackgroundDrawable(drawable);
        }
    }
}
