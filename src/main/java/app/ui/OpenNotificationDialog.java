/*
 * Bottom-anchored dialog with two buttons: confirm calls Logger.openNotificationSettings, and the
 * cancel text only closes the dialog. Each button logs a click event labelled "Open" or "Not now"
 * under the dialog's fixed title, and every click then dismisses. The static opened flag is set
 * only when confirming from a ReminderActivity context; being static, it stays set across
 * instances.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import steptracker.stepcounter.pedometer.ReminderActivity;
import app.util2.Logger;
import app.util.ErrorLogger;

public class OpenNotificationDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {
    public static boolean opened;
    private TextView cancelView;
    private View confirmButton;

    public OpenNotificationDialog(Context context) {
        super(context, R.style.BottomUpDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_open_notification, null);
        bindViews(view);
        setListeners(context);
        setView(view);
    }

    private void bindViews(View view) {
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmButton = view.findViewById(R.id.v_confirm_button);
    }

    private String getTitleText() {
        return "打开通知提示框";
    }

    private void setListeners(Context context) {
        cancelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Outside touches and Back both do nothing, so the dialog closes only through its buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        int id = view.getId();
        String titleText;
        String label;
        if (id != R.id.tv_cancel) {
            if (id == R.id.v_confirm_button){
                if (context instanceof ReminderActivity) {
                    opened = true;
                }
                Logger.openNotificationSettings(context);
                titleText = getTitleText();
                label = "Open";
                ErrorLogger.trackEventWithValue(context, "点击", titleText, label, null);
            }
        } else {
            titleText = getTitleText();
            label = "Not now";
            ErrorLogger.trackEventWithValue(context, "点击", titleText, label, null);
        }
        // Dismisses for any clicked view, including ids other than the two buttons.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a page view each time the dialog starts, then makes the window full width at the
        // bottom with the R.color.no_color background.
        ErrorLogger.trackPageSample10(getContext(), getTitleText());
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
