/*
 * Non-cancelable dialog that offers to set a reminder for a given time. Confirm opens
 * ReminderActivity with that time through launchWithDate and logs an event, and cancel only logs.
 * Either button then dismisses.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.util.ErrorLogger;
import steptracker.stepcounter.pedometer.ReminderActivity;

public class ReminderDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    /**
     * Kept from construction until confirm, which passes it unchanged to ReminderActivity.
     */
    long reminderTime = 0;

    public ReminderDialog(Context context, long time) {
        super(context, R.style.PopUpDialog);

        reminderTime = time;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_reminder, null);

        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(view);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_button:
                ErrorLogger.trackEventSample1(getContext(), "点击", "设置提醒弹窗", "取消",
                        null);
                break;

            // As the last case, it needs no break and goes straight on to dismiss.
            case R.id.tv_confirm_button:
                ReminderActivity.launchWithDate(view.getContext(), 2, reminderTime,
                        2);
                ErrorLogger.trackEventSample1(getContext(), "点击", "设置提醒弹窗", "确定",
                        null);
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Replaces the window background with the no_color resource.
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }

    }
}
