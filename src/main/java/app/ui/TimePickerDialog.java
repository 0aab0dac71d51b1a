/*
 * Lets the user pick a reminder time on a ReminderPicker wheel in a bottom-docked dialog. The mode
 * chooses the title and an analytics label, and times travel in and out as one int, hour * 100 +
 * minute. Done reads the wheel, dismisses and passes the encoded time to the listener; skip
 * dismisses and calls the listener's cancel. The listener is set through setListener after
 * construction.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.util.ErrorLogger;
import config.ThrottledClickListener;
import steptracker.stepcounter.pedometer.dailyworkout.widget.ReminderPicker;

public class TimePickerDialog extends androidx.appcompat.app.AlertDialog {
    private          TextView               titleView;
    private          TextView               skipView;
    private          TextView               doneView;
    private          ReminderPicker         picker;
    /**
     * Tag prefix for the debug logs written while setting and reading the time.
     */
    private final    String                 logTag             = "TimePickerWheelDialog-";
    private          int                    mode;
    private          String                 source             = "type_from_daily";
    private          OnTimeSelectedListener listener;
    private          int                    initialTime;

    /**
     * Modes 0, 1, 2 and 3 each pick a title; any other value keeps the layout's texts.
     */
    public TimePickerDialog(Context context, int mode, int initialTime) {
        super(context);
        this.mode = mode;
        this.initialTime = initialTime;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_set_reminder_daily, null);
        bindViews(rootView);
        // Both steps need the views bound just above.
        setupViews(context);
        showInitialTime(context);
        setView(rootView);
    }

    private void bindViews(View v) {
        titleView = v.findViewById(R.id.tv_title);
        skipView = v.findViewById(R.id.tv_skip);
        doneView = v.findViewById(R.id.tv_done);
        picker = v.findViewById(R.id.reminderPicker);
    }

    private void showInitialTime(Context context) {
        // initialTime is encoded as hour * 100 + minute
        int hour = initialTime / 100;
        // For example 2145 gives hour 21 and minute 45, and 905 gives 9 and 5.
        int minute = initialTime % 100;
        Log.i(logTag, "hour原始时间- " + hour + " : " + minute);
        picker.setTime(hour, minute);
    }

    private void setupViews(Context context) {
        // With a null context no texts, listeners or analytics are set.
        if (context == null) {
            return;
        }
        Resources res   = context.getResources();
        String    label = "";
        // Mode 3 sets texts but leaves the label empty, so no event is tracked for it.
        if (mode == 3) {
            titleView.setText(res.getString(R.string.exercise_reminder));
            doneView.setText(res.getString(R.string.btn_confirm_ok));
            skipView.setText(res.getString(R.string.btn_cancel));
        }else if (mode == 0) {
            titleView.setText(res.getString(R.string.daily_report_reminder));
            doneView.setText(res.getString(R.string.btn_confirm_ok));
            skipView.setText(res.getString(R.string.btn_cancel));
            label = "设置每日报告选择时间";
        } else if (mode == 2) {
            //walking
            titleView.setText(res.getString(R.string.walking_reminder_time));
            doneView.setText(res.getString(R.string.btn_confirm_ok));
            skipView.setText(res.getString(R.string.btn_cancel));
            label = "设置Workout锻炼选择时间";
        } else if (mode == 1) {
            titleView.setText(res.getString(R.string.notification_start_end));
            doneView.setText(res.getString(R.string.btn_confirm_ok));
            skipView.setText(res.getString(R.string.btn_cancel));
            label = "设置喝水选择时间";
        }

        if (!TextUtils.isEmpty(label)) {
            // Tracked from the constructor, so it counts each dialog created, whether or not it is
            // shown.
            ErrorLogger.trackEventWithLabel(context, label, "弹窗展示数", "");
        }

        doneView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ReminderPicker.HourMinute time = picker.getTime();
                int hour = time.getHour();
                int minute = time.getMinute();
                Log.i(logTag, "getHour: " + hour + " : " + minute);
                // Encodes like initialTime: 9:05 becomes 905.
                int get= hour * 100 + minute;
                Log.i(logTag, "get HM： " + get );

                // The dialog is dismissed before the listener runs, and a null listener just skips
                // the callback.
                dismiss();
                if (listener != null) {
                    listener.onTimeSelected(get);
                }
            }
        });
        skipView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });

        picker.setAlpha(1.0F);
        picker.hideDividers();
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width, content height, docked to the bottom center.
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectedListener {
        /**
         * formattedTime uses the hour * 100 + minute encoding.
         */
        void onTimeSelected(int formattedTime);

        /**
         * Called when skip is tapped.
         */
        void cancel();
    }
}
