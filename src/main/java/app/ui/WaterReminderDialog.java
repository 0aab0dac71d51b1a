/*
 * Bottom-anchored, full-width, non-cancelable dialog for the drink-water reminder. Cancel sets the
 * shared MainActivity.drinkWaterSwitchState to 0 and stores false for the first-switch preference.
 * Confirm moves that state from 1 to 2 and opens ReminderActivity. Both buttons log an event and
 * dismiss.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.util.ErrorLogger;
import app.util.StepUtils;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;

public class WaterReminderDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener {

    public WaterReminderDialog(Context context) {
        super(context, R.style.BottomUpDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_reminder_water, null);

        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(view);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_button:
                // Static state shared with MainActivity; cancel resets it to 0 from any value.
                MainActivity.drinkWaterSwitchState = 0;
                StepUtils.saveBoolean(getContext(), "key_drink_water_first_switch_status",
                        false);
                ErrorLogger.trackEventSample1(getContext(), "点击", "设置喝水提醒弹窗", "取消",
                        null);
                break;

            case R.id.tv_confirm_button:
                // Only state 1 moves to 2; any other value stays as it is, and the reminder screen
                // opens either way.
                if (MainActivity.drinkWaterSwitchState == 1) {
                    MainActivity.drinkWaterSwitchState = 2;
                }
                // Confirm is the last case, so it goes straight on to dismiss.
                ReminderActivity.launch(view.getContext(), 1);
                ErrorLogger.trackEventSample1(getContext(), "点击", "设置喝水提醒弹窗", "确定",
                        null);
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Combined with MATCH_PARENT width, the dialog spans the bottom edge of the screen.
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }

    }
}
