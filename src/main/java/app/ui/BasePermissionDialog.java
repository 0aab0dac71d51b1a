/*
 * Shows a bottom-docked permission prompt whose confirm button either opens the app's settings
 * screen or sends a local broadcast, and whose optional cancel button sends another local
 * broadcast; both buttons dismiss it. Subclasses can swap the layout through getLayoutId and run
 * code during construction through onBindViews, before click listeners are attached, and
 * onViewReady, after the location prompt is set but before the view is installed. The layout must
 * contain tv_confirm_button; tv_cancel_button may be absent.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.util.StepUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BasePermissionDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    /**
     * When true, confirm opens the app settings and confirmAction is never broadcast.
     */
    boolean    openSettingsOnConfirm = false;
    String     confirmAction         = "";
    protected String  cancelAction          = "";
    /**
     * Set by any click on a view using this listener and never cleared in this class.
     */
    protected boolean clicked             = false;

    public BasePermissionDialog(Context context, boolean openSettingsOnConfirm, String confirmAction, boolean isLocation, int custom, String cancelAction) {
        super(context, R.style.BottomUpDialog);
        // Assigned before the subclass hooks run, so onBindViews and onViewReady see its real
        // value.
        this.showLocationText = isLocation;
        clicked = false;
        View rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        onBindViews(rootView);
        rootView.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        View canceView = rootView.findViewById(R.id.tv_cancel_button);
        if (canceView != null) {
            canceView.setOnClickListener(this);
        }
        TextView tvPrompt = rootView.findViewById(R.id.tv_prompt);
        if (showLocationText) {
            Resources res = context.getResources();
            // The location text takes the app name as its format argument and is parsed as HTML;
            // tv_prompt must exist when isLocation is true.
            tvPrompt.setText(Html.fromHtml(res.getString(R.string.location_require_des, res.getString(R.string.app_name))));
        }
        onViewReady(rootView);
        setView(rootView);
        setCanceledOnTouchOutside(false);
        // The action fields are set only after onBindViews and onViewReady, so those hooks still
        // see false and empty strings here.
        this.openSettingsOnConfirm = openSettingsOnConfirm;
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
    }

    public BasePermissionDialog(Context context, boolean openSettingsOnConfirm, String confirmAction, boolean isLocation, String cancelAction) {
        this(context, openSettingsOnConfirm, confirmAction, isLocation, -1, cancelAction);
    }

    protected void onBindViews(View view) {

    }

    protected int getLayoutId() {
        return R.layout.dialog_drive_permission;
    }

    protected void onViewReady(View view) {

    }

    protected final boolean showLocationText;

    @Override
    public void onClick(View v) {
        clicked = true;
        int vId = v.getId();
        if (vId == R.id.tv_confirm_button) {
            if (openSettingsOnConfirm) {
                StepUtils.openAppSettings(v.getContext());
            }else{
                // A null or empty action sends nothing, yet the dialog still dismisses below.
                if (!TextUtils.isEmpty(confirmAction)) {
                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(confirmAction));
                }
            }

        } else  if (vId == R.id.tv_cancel_button) {
            if (!TextUtils.isEmpty(cancelAction)) {
                LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(cancelAction));
            }

        } else {
            // Clicks from other views return without dismissing.
            return;
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
