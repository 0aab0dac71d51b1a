/*
 * A dialog anchored to the bottom of the screen that asks when to schedule the next workout
 * reminder. The constructor finds the views, wires Done and Skip, and sets the picker to the
 * current time rounded to a half hour. Done reads the picker, encodes the time as hour * 100 +
 * minute, and stores it together with an enabled switch under keys chosen by fromType, then
 * dismisses and calls onSave. Skip dismisses and calls onSkip without saving anything.
 */
package steptracker.stepcounter.pedometer.dailyworkout.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import config.ThrottledClickListener;

import app.util.StepUtils;

import app.workout4.AnalyticsHelper;

import java.util.Calendar;

public class SetReminderDialog extends AlertDialog {

    /**
     * Used as the tag for every Log.i call in this dialog.
     */
    private final String logTag = "DailySetReminderDialog-";

    private TextView titleView;
    private TextView skipView;
    private TextView doneView;

    private ReminderPicker reminderPicker;

    private ReminderListener listener;
    private int hour;
    private int minute;
    /**
     * Chooses the preference keys when Done is tapped. Any value other than the two known ones
     * saves nothing, but the dialog still dismisses and notifies the listener.
     */
    private String fromType = "type_from_daily";

    public interface ReminderListener{
        void onSave();
        void onSkip();
    }

    public SetReminderDialog(Context context) {
        super(context, R.style.BottomUpDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_reminder_daily,null);

        // Must run first, because setupListeners and initTime both use the views found here.
        bindViews(view);
        setupListeners(context);
        initTime(context);
        setView(view);

        // Logged once per constructed dialog, not once per show.
        AnalyticsHelper.trackDailyCourseDetail(context, "schedule弹窗展示", "");
    }

    private void bindViews(View view) {
        titleView     = view.findViewById(R.id.tv_title);
        skipView      = view.findViewById(R.id.tv_skip);
        doneView      = view.findViewById(R.id.tv_done);

        reminderPicker = view.findViewById(R.id.reminderPicker);
    }

    private void initTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        // 设置时间为当前系统时间
        calendar.setTimeInMillis(System.currentTimeMillis());
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        int curMinute = calendar.get(Calendar.MINUTE);

        hour = curHour;

        // Rounds to a half hour. Minutes 0-15 give :00 of the same hour, 16-45 give :30, and 46-59
        // give :00 of the next hour. For example, 9:50 becomes 10:00, and 23:50 rolls over through
        // Calendar to 0:00.
        if (curMinute < 16 || curMinute > 45) {
            minute = 0;
            if (curMinute >= 16) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
            }
        } else {
            minute = 30;
        }


        Log.i(logTag, "hour原始时间- " + curHour + " : " + curMinute);
        Log.i(logTag, "hour处理后- " + hour + " : " + minute);
        reminderPicker.setTime(hour, minute);
    }

    private void setupListeners(Context context) {
        // With a null context no click handlers are set, the title stays unset and the dividers
        // are left visible.
        if(context == null){
            return;
        }

        Resources resources = context.getResources();
        titleView.setText(resources.getString(R.string.schedule_next_workout));

        doneView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ReminderPicker.HourMinute hourMinute = reminderPicker.getTime();
                int hour = hourMinute.getHour();
                int minute = hourMinute.getMinute();

                Log.i(logTag, "getHour: " + hour + " : " + minute);
                // For example, 19:05 is stored as 1905.
                long time = hour * 100 + (long) minute;
                Log.i(logTag, "save： " + time);
                // The enabled switch is written along with the time, so saving also turns the
                // reminder on.
                if(fromType.equals("type_from_daily")){
                    StepUtils.saveBoolean(context,"key_reminder_daily_switch",true);
                    StepUtils.setLongPref(context, "key_reminder_daily_time", time);
                }else if(fromType.equals("type_from_plan")){
                    StepUtils.saveBoolean(context,"key_reminder_workout_switch",true);
                    StepUtils.setLongPref(context, "key_reminder_workout_time", time);
                }
                //关闭弹框
                SetReminderDialog.this.dismiss();

                AnalyticsHelper.trackDailyCourseDetail(context, "schedule弹窗点击done", "");

                // Called after the preferences are written and the dialog is dismissed, so onSave
                // can read the new values.
                if(listener != null){
                    listener.onSave();
                }
            }
        });

        skipView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Writes no preference.
                SetReminderDialog.this.dismiss();
                if(listener != null){
                    listener.onSkip();
                }
            }
        });

        reminderPicker.setAlpha(1.0f);
        reminderPicker.hideDividers();
    }

    /**
     * fromType is read when Done is tapped, so this can be called at any point before then.
     */
    public void setFrom(String from) {
        this.fromType = from;
    }

    public void setListener(ReminderListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start. It makes the window full width, pins it to the bottom and replaces
        // the default dialog background with the no_color resource.
        Window dialogWindow = getWindow();
        if(dialogWindow != null) {
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
