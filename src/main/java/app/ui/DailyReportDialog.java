/*
 * Builds a dialog summarising yesterday's step count and an average over the current week, with
 * links to history, sharing and reminder settings. The constructor inflates the layout, binds the
 * views and computes every figure once in setupViews, from StepDao records and
 * StepUtils.todaySteps, so the numbers are fixed at creation. Each click logs an event, marks
 * actionTaken and dismisses. onDismiss uses that flag to log a separate event when the dialog
 * closes without a click. onStart clears a notification and stores the show time, and onStop
 * broadcasts that a main dialog was dismissed.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.Calendar;
import java.util.Locale;

import app.core.DateUtils;
import app.core.StepDao;
import app.model.UsageProfile;
import app.util.ErrorLogger;
import app.util.LanguageUtils;
import app.util.StepUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import steptracker.stepcounter.pedometer.RecordsContainerActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.ShareReportActivity;
import app.util2.BadgeUtils;

public class DailyReportDialog extends androidx.appcompat.app.AlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private View contentView;
    private TextView yesterdayDateView, yesterdayStepView, stepsView, weeklyAverageView, historyView, shareView, reminderSettingsView;
    private ImageView closeView;

    /**
     * Set by every click, close included, before dismiss() runs, so onDismiss can tell a button
     * exit from any other dismissal.
     */
    private boolean actionTaken = false;

    public DailyReportDialog(ShadowActivity context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_daily_report, null);
        bindViews(view);
        setupViews();

        setView(view);
        setCanceledOnTouchOutside(false);
        // The dialog is its own dismiss listener, and onDismiss relies on onClick having set
        // actionTaken first.
        setOnDismissListener(this);
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.cl_main);
        yesterdayDateView = contentView.findViewById(R.id.tv_yesterday_date);
        yesterdayStepView = contentView.findViewById(R.id.tv_yesterday_step);
        stepsView = contentView.findViewById(R.id.tv_steps);
        weeklyAverageView = contentView.findViewById(R.id.tv_weekly_average);
        historyView = contentView.findViewById(R.id.tv_history);
        shareView = contentView.findViewById(R.id.tv_share);
        reminderSettingsView = contentView.findViewById(R.id.tv_reminder_settings);
        // Looked up on the inflated root rather than inside cl_main, unlike the other views.
        closeView = view.findViewById(R.id.iv_close);
    }

    private void setupViews() {
        final Context context = getContext();

        // setClipToOutline exists only from API 21, so older devices skip the clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.setClipToOutline(true);
        }

        historyView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        reminderSettingsView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        historyView.setText(BadgeUtils.createSpanned(context, context.getString(R.string.history), R.drawable.vector_ic_history_12, 0));
        shareView.setText(BadgeUtils.createSpanned(context, context.getString(R.string.share), R.drawable.vector_ic_share_12, 0));
        reminderSettingsView.setText(StepUtils.underlineSpanned(context.getString(R.string.reminder_settings)));

        yesterdayDateView.setText(context.getString(R.string.yesterday));

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        // Keys from DateUtils.dateKey are compared directly with UsageProfile.dayBucket below, so
        // both must use the same key format.
        long yesterday = DateUtils.dateKey(calendar);

        Log.i("reportlog","yesterday = " + yesterday);

        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 0);
        long today = DateUtils.dateKey(calendar);
        Log.i("reportlog","today = " + today);


        calendar = Calendar.getInstance();
        // Moves back one day more than yesterday's week offset. With an offset of 2, the calendar
        // goes 3 days back from today, two days before yesterday, and that day starts the queried
        // range.
        calendar.add(Calendar.DAY_OF_YEAR, -DateUtils.getWeekOffset(context,yesterday) - 1);
        long weekStart = DateUtils.dateKey(calendar);
        Log.i("reportlog","DateUtils.getWeekStartPassed(context, yesterday) = " + DateUtils.getWeekOffset(context,yesterday));



        Log.i("reportlog","weekStart = " + weekStart);


        // Records from weekStart through yesterday; a null result leaves yesterday's count at 0
        // and the average at 0.
        UsageProfile[] stats = StepDao.queryRange(context, weekStart, yesterday);

        int yesterdayStep = 0;
        int total = 0, count = 0;
        Log.i("reportlog","today = " + today);
        Log.i("reportlog","DateUtils.getWeekStartPassed(context, today) = " + DateUtils.getWeekOffset(context,today));
        // Today's steps count toward the average unless today starts a new week
        if(DateUtils.getWeekOffset(context,today) != 0){
            // Plain assignment is enough because total is still 0 here; today counts as one day
            // even when todaySteps is 0.
            total = StepUtils.todaySteps;
            count ++;
        }

        if (stats != null) {
            for (UsageProfile day : stats) {
                Log.i("reportlog",day.dayBucket + " " + day.getTotalCount());
                // Yesterday's figure is read before the zero check, so a zero-step yesterday still
                // shows 0 but is left out of the average.
                if (day.dayBucket == yesterday) {
                    yesterdayStep = day.getTotalCount();
                }

                // Days with no steps are left out of both total and count, so idle days do not
                // lower the average.
                if (day.getTotalCount() == 0) {
                    continue;
                }

                total += day.getTotalCount();
                count++;
            }
        }
        // Guards the division below, since with no counted days total is 0 too. Example: today at
        // 3000 plus stored days of 4000, 0 and 5000 gives total 12000 over count 3, so 4000.0 is
        // passed on.
        if (count == 0) {
            count = 1;
        }

        yesterdayStepView.setText(String.valueOf(yesterdayStep));
        stepsView.setText(LanguageUtils.getStepsLabel(context, yesterdayStep));

        // The average is passed as a double to StepUtils.formatCalories, shown in bold after the
        // label and rendered through fromHtmlCompat.
        String html = String.format(Locale.getDefault(), "%s <b>%s</b>", context.getString(R.string.weekly_average),
                StepUtils.formatCalories(context, 1.0 * total/count));
        weeklyAverageView.setText(StepUtils.fromHtmlCompat(html));
    }

    private void openShareReport(Context context) {
        Intent intent = new Intent(context, ShareReportActivity.class);
        StepUtils.startActivitySafe(context, intent);
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        switch (view.getId()) {
            case R.id.iv_close:
                ErrorLogger.trackEventSample1(context, "用户统计", "每日报告", "关闭",
                        null);
                break;

            case R.id.tv_history:
                RecordsContainerActivity.launch(context, false, false);
                ErrorLogger.trackEventSample1(context, "用户统计", "每日报告", "点击历史",
                        null);
                break;

            case R.id.tv_share:
                openShareReport(context);
                ErrorLogger.trackEventSample1(context, "用户统计", "每日报告", "点击分享",
                        null);
                break;

            case R.id.tv_reminder_settings:
                ReminderActivity.launchWithFrom(context, 0, 1);
                ErrorLogger.trackEventSample1(context, "用户统计", "每日报告", "点击提醒设置",
                        null);
                break;

            default:
                break;
        }
        // Runs after every branch, default included, so any click closes the dialog and suppresses
        // the direct-return event.
        actionTaken = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Reached only when no click came first; because outside touches are disabled, that means
        // Back or a dismiss from code.
        if (!actionTaken) {
            ErrorLogger.trackEventSample1(getContext(), "用户统计", "每日报告", "直接返回",
                    null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }

        Context context = getContext();
        if (context != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification with id 32, then overwrites the stored show time each time
            // the dialog starts.
            notificationManager.cancel(32);
            StepUtils.setLongPref(getContext(), "key_last_show_daily_report_time", System.currentTimeMillis());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sent on every stop, whatever closed the dialog.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_MAIN_DIALOG_DISMISSED"));
    }
}
