/*
 * Bottom dialog with a confirm button and a close icon; its text comes from an HTML string
 * resource formatted with the app name, and it reports its outcome through local broadcasts.
 * Confirm sets agreed and sends the AGREE action, while any dismissal with agreed still 0 sends
 * the CLOSE action, so a confirmed dialog sends no CLOSE. The display and each click are logged as
 * events.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.ErrorLogger;

public class PermissionRequiredTipDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    protected boolean clicked = false;
    /**
     * Stays 0 until confirm is pressed; dismiss() reads it to decide whether to send the CLOSE
     * broadcast.
     */
    private int agreed = 0;

    public PermissionRequiredTipDialog(Context context) {
        super(context, R.style.BottomUpDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_required_tip, null);
        bindViews(view);
        setView(view);
        // Outside touches are ignored, but Back still cancels, and cancel runs dismiss(), so Back
        // sends the CLOSE broadcast too.
        setCanceledOnTouchOutside(false);
        // Logged once per constructed dialog, not once per show.
        ErrorLogger.trackEventWithLabel(context, "定位索要授权弹窗", "授权引导弹窗展示数", "");
    }

    private void bindViews(View view) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        ImageView iv_close = view.findViewById(R.id.iv_close);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        TextView tv_sub = view.findViewById(R.id.tv_sub);
        Resources resources = context.getResources();
        // The string resource gets the app name as its format argument and is parsed as HTML, so
        // markup in it is rendered.
        tv_sub.setText(Html.fromHtml(resources.getString(R.string.location_require_des, resources.getString(R.string.app_name))));
    }

    private String getTitleText() {
        return "定位索要授权弹窗";
    }

    @Override
    public void dismiss() {
        if (agreed == 0) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CLOSE_PERMISSION_REQUIRED_TIP"));
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        clicked = true;
        Context context = view.getContext();
        int id = view.getId();
        if (id != R.id.iv_close) {
            if (id == R.id.tv_confirm_button) {
                // Must be set before the dismiss() below, which checks it.
                agreed = 1;
                ErrorLogger.trackEventWithLabel(context, "定位索要授权弹窗", "Allow 点击数", "");
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_AGREE_PERMISSION_REQUIRED_TIP"));
            }
        } else {
            ErrorLogger.trackEventWithLabel(context, "定位索要授权弹窗", "关闭点击数", "");
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        ErrorLogger.trackPageSample10(getContext(), getTitleText());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
