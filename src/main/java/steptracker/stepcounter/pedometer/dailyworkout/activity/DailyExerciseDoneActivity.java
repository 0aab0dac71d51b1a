/*
 * Shows the summary screen after a workout ends. It styles the screen for the daily or the plan
 * flow, raises a stored completion counter, and shows time, calories and count. onCreate needs a
 * non-empty "type_from" extra. It then binds views, fills the UI, and posts two delayed
 * SafeHandler messages: the save step opens the reminder setup dialog the first time in the daily
 * flow, and the effects step plays a cheer sound and confetti. Saving that dialog reloads the
 * stored day mask and opens a repeat-day dialog, whose checkbox clicks come back through bind.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.DayAdapter;

import app.workout4.AnalyticsHelper;

import app.util2.Logger;

import app.course.Course;
import app.course.DailyData;

import calorie.CalorieFormatter;

import app.ui2.SafeHandler;

import config.ThrottledClickListener;

import app.model.DualValue;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.dailyworkout.widget.SetReminderDialog;

import app.presenter.TimeFormatter;

import app.util.ConfettiHelper;
import app.util.CrashLogger;
import app.util.DebugDialogs;
import app.util.ReminderUtils;
import app.util.StepUtils;
import app.util.ViewHelper;
import app.util.VolumeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DailyExerciseDoneActivity extends BaseActivity implements AppBinder, SafeHandler.MessageListener {

    private TextView timeText, descText, actionText, calorieText, reminderTimeText, reminderDescText;
    private ViewGroup rootView;
    private MaterialDialog repeatDialog;
    private ArrayList<DualValue> dayItems;
    private DayAdapter dayAdapter;
    private int completeCount;
    private long workoutId;
    private KonfettiView confettiView;
    private  ConstraintLayout reminderLayout;
    private RelativeLayout reminderArea;
    private String[] weekNames;
    long oldTime;
    long dayMark;
    private SafeHandler<DailyExerciseDoneActivity> handler;
    /**
     * Message codes handled in onMessage; onCreate posts both with different delays so the save
     * step runs before the effects step.
     */
    private final int msgPlayEffects = 1;
    private final int msgSaveComplete = 2;
    /**
     * Reminder time used when no time is stored (a negative pref value); the value is 830 and is
     * later passed to StepUtils.formatTime.
     */
    private int defaultTime = 8 * 100 + 30;

    /**
     * 0x7F is 127, the seven low bits all set, so by default fillDayItems checks every one of the
     * seven week days.
     */
    private int defaultDayMask = 1 * 0x7F;
    private SoundPool soundPool;

    private String fromType;

    /**
     * TextUtils.equals accepts null, so this is false before parseIntent has set fromType.
     */
    private boolean isFromDaily() {
        return TextUtils.equals("type_from_daily", fromType);
    }

    private boolean isFromPlan() {
        return TextUtils.equals("type_from_plan", fromType);
    }

    private void bindViews() {
        rootView = findViewById(R.id.root);
        actionText = findViewById(R.id.tv_action);
        descText = findViewById(R.id.tv_desc);
        timeText = findViewById(R.id.tv_time_data2);
        calorieText = findViewById(R.id.tv_calorie_data);
        reminderArea = findViewById(R.id.rl_reminder_time_area);
        reminderTimeText = findViewById(R.id.tv_reminder_time);
        reminderDescText = findViewById(R.id.tv_reminder_desc);
        reminderLayout = findViewById(R.id.ctl_reminder);
    }

    // bit i is set when week day i is checked
    private int buildDayMask() {
        int mask = 0;
        // Only the first seven items are read; for example, checking items 0 and 2 gives 1 | 4 =
        // 5.
        for (int i = 0; i < 7; i++) {
            if (dayItems.get(i).primary) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /**
     * Returns false after finishing the activity when there is no intent or no "type_from" extra,
     * and onCreate stops before any view is bound.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }
        fromType = intent.getStringExtra("type_from");
        if (TextUtils.isEmpty(fromType)) {
            finish();
            return false;
        }
        return true;
    }


    private boolean hasReminderPermission() {
        return Logger.isNotificationAndAlarmReady(this);
    }

    /**
     * Rebuilds the list in place so an adapter already holding it sees the new values. Item i is
     * checked when bit i of mask is set, e.g. mask 5 checks items 0 and 2; weekNames must hold at
     * least seven names.
     */
    private void fillDayItems(ArrayList<DualValue> items, long mask) {
        items.clear();
        for (int i = 0; i < 7; i++) {
            DualValue value = new DualValue(weekNames[i], 0L != (mask & (1 << i)));
            value.setValues(R.drawable.vector_ic_checkbox_rect_checked, R.drawable.vector_ic_checkbox_rect_uncheck);
            items.add(value);
        }
    }

    /**
     * Only the daily flow reads stored prefs. In other flows both stored values stay 0, which is
     * not negative, so oldTime and dayMark become 0 and no day is checked. A new dayItems list and
     * a new dayAdapter replace any earlier ones on each call.
     */
    private void loadReminderState() {
        long storedTime = 0;
        long storedDays = 0;
        if(isFromDaily()) {
            storedTime = StepUtils.getLongPrefSafe(this, "key_reminder_daily_time", -1);
            storedDays = StepUtils.getLongPrefSafe(this, "key_reminder_daily_interval", -1);

        }
        Log.i("DailyExerciseDone-", "mOldTime: "+storedTime +"  mOldDayMark- " + storedDays);
        // -1 is the "missing" default passed above, so any negative value falls back to the
        // defaults.
        oldTime = storedTime < 0 ? defaultTime : storedTime;
        dayMark = storedDays < 0 ? defaultDayMask : storedDays;
        weekNames = getResources().getStringArray(R.array.week_name_full);
        dayItems = new ArrayList<DualValue>();
        fillDayItems(dayItems, dayMark);
        dayAdapter = new DayAdapter(this, dayItems);
        // Checkbox clicks on the adapter are delivered to bind on this activity.
        dayAdapter.setItemClickListener(this);
    }



    private void updateCompletionUi() {
        if (isFromDaily()) {
            rootView.setBackgroundResource(R.drawable.bg_daily);
            ViewHelper.applyStatusBarColor(this, R.color.colorPrimaryDark);
            ViewHelper.applyNavigationBarColorIfSupported(this, R.color.blue_1a5cab);
            // completeCount holds the value before the increment, with 1 as the default, so the
            // first completion reads 1, shows the singular text and stores 2; every creation of
            // this screen adds one.
            completeCount = StepUtils.intPref(this, "key_daily_complete_exercise_count", null, 1);
            StepUtils.intPref(this, "key_daily_complete_exercise_count", completeCount + 1, 1);
            reportWorkoutDone();
        } else if (isFromPlan()) {
            rootView.setBackgroundResource(R.drawable.plan_bg);
            ViewHelper.applyStatusBarColor(this, R.color.dark_t_1);
            ViewHelper.applyNavigationBarColorIfSupported(this, R.color.dark_16131c);
            completeCount = StepUtils.intPref(this, "key_stretch_count", null, 1);
            StepUtils.intPref(this, "key_stretch_count", completeCount + 1, 1);
        }

        Log.i("DailyExerciseDone-", "total complete exercises: " + completeCount);
        // total_time is in seconds and is multiplied by 1000 because TimeFormatter receives
        // milliseconds.
        int totalSeconds = getIntent().getIntExtra("total_time", 0);
        double totalCalories = getIntent().getDoubleExtra("total_calories", 0.0);

        String timeVal = TimeFormatter.format(totalSeconds * 1000);
        // For face courses the calorie group is hidden and the guideline is moved to 100% so the
        // remaining column takes the freed space.
        if (DailyData.isFaceCourse(this, (int) workoutId)) {
            Group group = findViewById(R.id.group_cal);
            Guideline guideline = findViewById(R.id.gl_12);
            guideline.setGuidelinePercent(1);
            group.setVisibility(View.GONE);
        } else {
            calorieText.setText("" + CalorieFormatter.format(totalCalories));
        }
        timeText.setText("" + timeVal);
        actionText.setText(getResources().getString(R.string.done));
        actionText.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                onBackPressed();
            }
        });
        // The singular string is chosen only when the count is exactly 1.
        descText.setText(getResources().getString(1 == completeCount ? R.string.completed_workout : R.string.completed_workouts, "" + completeCount));
        reminderDescText.setText(getResources().getString(R.string.schedule_next_workout));
        // The reminder row is shown only in the daily flow; its click handler checks the flow
        // again before opening ReminderActivity.
        if(isFromDaily()){
            reminderLayout.setVisibility(View.VISIBLE);
        }else {
            reminderLayout.setVisibility(View.GONE);
        }
        refreshReminderText();
        reminderArea.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                if(isFromDaily()) {
                    AnalyticsHelper.trackDailyCourseDetail(DailyExerciseDoneActivity.this, "Reminder设置点击数", "完成锻炼页主动点击");
                    ReminderActivity.launch(DailyExerciseDoneActivity.this,3);
                }
            }
        });
    }

    /**
     * Any earlier pool is released before a new one is built. Loading is asynchronous, so playback
     * starts in the load-complete callback rather than right after load. The callback holds the
     * context only weakly.
     */
    private void playCheerSound(Context context) {
        if (soundPool != null) {
            soundPool.release();
        }
        final WeakReference<Context> weakContext = new WeakReference<>(context);
        // SoundPool.Builder exists from Lollipop on; older versions use the deprecated constructor
        // with the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(7)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .build();
        } else {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                Context ctx = weakContext.get();
                float volume = VolumeUtils.getVolume(ctx);
                // Same volume on both channels, priority 1, loop 0 (play once) and normal rate
                // 1.0.
                int ret = sp.play(sampleId, volume, volume, 1, 0, 1.0f);
                Log.d("Main", "sound play return " + ret);
            }
        });
        soundPool.load(context, R.raw.cheer, 1);
    }

    private void reportWorkoutDone() {
        // The gender value 0 maps to the first label, any other value to the second.
        String genderStr = StepUtils.getGenderValue(this) == 0 ? "男" : "女";
        Course course = DailyData.getCourseById(workoutId);
        if (course != null) {
            // The event label joins the category name, the workout id and the gender label with
            // underscores; nothing is sent when no course matches the id.
            AnalyticsHelper.trackDailyCourseDetail(this, "workout_done", DailyData.getCategoryName(this, course.getCategory()) + "_" + workoutId + "_" + genderStr);
        }
    }

    /**
     * Shows "off" unless the daily switch is on and a time is stored; outside the daily flow
     * isOpen stays false, so the text is always "off".
     */
    private void refreshReminderText() {
        if(reminderTimeText == null){
            return;
        }
        boolean isOpen = false;
        long time=0;
        if (isFromDaily()) {
            isOpen = StepUtils.getBooleanSafe(this, "key_reminder_daily_switch", false);
            time = StepUtils.getLongPrefSafe(this, "key_reminder_daily_time", -1);
        }
        Log.i("DailyExerciseDone-", "设置提醒时间: "+time);
        if (!isOpen || time == -1) {
            reminderTimeText.setText(getResources().getString(R.string.off));
        } else{
            reminderTimeText.setText(StepUtils.formatTime(this, (int) time));
        }
    }

    /**
     * Confirming turns the current checkbox state into a day mask, stores it for the daily flow
     * and reschedules all reminders. The dialog cannot be cancelled, so the user leaves it only
     * through its buttons. Any dialog still showing is dismissed first.
     */
    private void showRepeatDialog() {
        final DailyExerciseDoneActivity context = this;
        MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.repeat)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dayMark = buildDayMask();
                        Log.i("DailyExerciseDone-", "showIntervalDialog: " + dayMark);
                        if (isFromDaily()) {
                            StepUtils.setLongPref(context, "key_reminder_daily_interval", dayMark);
                        }
                        AnalyticsHelper.trackDailyCourseDetail(context, "repeat弹窗点击ok", "");
                        ReminderUtils.rescheduleAll(DailyExerciseDoneActivity.this);
                    }
                })
                .cancelable(false);

        // No list callback is passed; item clicks reach bind through the adapter's listener
        // instead.
        builder.adapter(dayAdapter, null);
        if (repeatDialog != null) {
            if (repeatDialog.isShowing()) {
                repeatDialog.dismiss();
            }
        }
        repeatDialog = builder.show();
        AnalyticsHelper.trackDailyCourseDetail(this, "repeat弹窗展示", "");
    }

    private void showReminderSetupDialog() {
        // Without notification and exact-alarm readiness the dialog is skipped and only an error
        // is logged.
        if(!hasReminderPermission()){
            CrashLogger.getInstance().logError("DailyExerciseDone-","没有通知或精确闹钟权限，不弹出提醒设置弹窗");
            return;
        }
        SetReminderDialog dialog = new SetReminderDialog(this);
        dialog.setFrom(fromType);
        dialog.show();
        dialog.setListener(new SetReminderDialog.ReminderListener() {
            @Override
            public void onSave() {
                // The order matters: loadReminderState rebuilds dayItems and dayAdapter from the
                // values just saved, and showRepeatDialog uses that adapter. dayAdapter is only
                // created there, so the repeat dialog must not open before it.
                refreshReminderText();
                ReminderUtils.rescheduleAll(DailyExerciseDoneActivity.this);
                loadReminderState();
                showRepeatDialog();
            }

            @Override
            public void onSkip() {

            }
        });
    }

    @Override
    public String getPageName() {
        return "daily锻炼完成页";
    }

    /**
     * Toggles the clicked day and redraws that row. The OK button is disabled while no day is
     * checked, so an empty schedule cannot be confirmed. This relies on repeatDialog existing,
     * since the adapter is only shown inside it.
     */
    @Override
    public void bind(RecyclerView.Adapter adapter, int position, Object item) {
        if (adapter instanceof DayAdapter) {
            boolean selected = dayItems.get(position).primary;
            dayItems.get(position).primary = !selected;
            adapter.notifyItemChanged(position);
            long result = buildDayMask();
            TextView okView = repeatDialog.getActionButton(DialogAction.POSITIVE);
            if (0L == result) {
                okView.setEnabled(false);
            } else {
                okView.setEnabled(true);
            }

        }
    }

    /**
     * Removes the old confetti view and any child carrying the ribbon id, then adds a full-size
     * KonfettiView. It emits in all directions from a line just above the top edge, 50 pixels
     * wider than the screen on each side.
     */
    public void showConfetti(Context activity, ViewGroup rootView) {
        if (confettiView != null) {
            ViewGroup gr = (ViewGroup) confettiView.getParent();
            if (gr != null) {
                gr.removeView(confettiView);
            }
        }
        confettiView = new KonfettiView(activity);
        confettiView.setId(R.id.main_ribbon_id);
        // findViewById returns one match at a time, so the lookup repeats until no view with the
        // id remains.
        while (true) {
            View found = rootView.findViewById(R.id.main_ribbon_id);
            if (found == null)
                break;
            rootView.removeView(found);
        }
        rootView.addView(confettiView);
        // Layout params exist only after addView, which is why the size is set afterwards.
        ViewGroup.LayoutParams lp = confettiView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        confettiView.build().addColors(
                        getResources().getColor(R.color.lt_yellow),
                        getResources().getColor(R.color.lt_orange),
                        getResources().getColor(R.color.lt_purple),
                        getResources().getColor(R.color.lt_pink)
                ).setDirection(0, 359)
                .setSpeed(4f, 9f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 6))
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
        ConfettiHelper.removeOnFinish(confettiView);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == msgPlayEffects) {
            playCheerSound(this);
            if (rootView != null) {
                showConfetti(this, rootView);
            }
        } else if (msg.what == msgSaveComplete) {
            // The dialog opens only while the first-complete flag is unset. The flag is then set
            // whether or not the dialog opened, for example when permissions were missing, so it
            // is offered once.
            if(isFromDaily()){
                StepUtils.setLongPref(this, "key_daily_complete_time", System.currentTimeMillis());
                boolean isFirst = StepUtils.getBooleanSafe(this, "key_is_daily_first_complete",false);
                if(!isFirst){
                    showReminderSetupDialog();
                }
                StepUtils.saveBoolean(this,"key_is_daily_first_complete",true);
            }
        }
    }

    /**
     * Plan returns to MainActivity and daily to the history screen. For any other flow it returns
     * without calling super, so back does nothing.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (isFromPlan()) {
            intent = new Intent(DailyExerciseDoneActivity.this, MainActivity.class);
        } else if (isFromDaily()) {
            intent = new Intent(getBaseContext(), DailyHistoryActivity.class);
        } else {
            return;
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_exercise_done);
        if (!parseIntent()) {
            return;
        }

        // Defaults to 0 when absent; the id drives the face-course check and the analytics label.
        workoutId = getIntent().getLongExtra("workout_id", 0);
        Log.i("DailyExerciseDone-", "onCreate: from " + fromType);
        bindViews();
        updateCompletionUi();
        handler = new SafeHandler<DailyExerciseDoneActivity>(this);
        // The save step runs at 300 ms and the effects step at 450 ms.
        handler.sendEmptyMessageDelayed(msgSaveComplete, 300);
        handler.sendEmptyMessageDelayed(msgPlayEffects, 450);
    }

    @Override
    protected void onDestroy() {
        // The repeat dialog is dismissed and dropped here so it is not left attached to a
        // destroyed window.
        super.onDestroy();
        if (repeatDialog != null) {
            if (repeatDialog.isShowing()) {
                repeatDialog.dismiss();
            }
            repeatDialog = null;
        }
        try {
            if (handler != null) {
                // A null token removes every pending message, so neither delayed step runs after
                // destruction.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (soundPool != null) {
            // The listener is cleared before release so a late load callback cannot try to play on
            // a released pool.
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("DailyExerciseDone-", "onLowMemory: ");
        try {
            if (rootView != null) {
                // Drops the confetti view from the layout to free its memory.
                rootView.removeView(confettiView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when the screen is actually closing. A first-flow value of 0 (the default) means
        // the first flow has not been marked complete, and in the daily flow a local broadcast is
        // sent.
        if (isFinishing()) {
            boolean isFirstComplete = StepUtils.intPref(this, "key_first_workout_flow_complete", null, 0) == 0;
            if (isFirstComplete && isFromDaily()) {
                Log.i("DailyExerciseDone-", "onPause: 发送首次锻炼完成");
                Intent localIntent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_SHOW_TIP_WORKOUT_COMPLETE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the reminder text reflects changes made in
        // ReminderActivity.
        refreshReminderText();
    }


}
