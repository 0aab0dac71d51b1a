/*
 * Shows a confirmation dialog for a workout whose record is still referenced by WorkoutCache.
 * onCreate loads the cached record first and closes at once if the cache or the record is missing;
 * only after that are the views bound and the texts and listeners set. The yes button returns to
 * WorkoutActivity to continue. The no button ends the exercise, passes the stored values to
 * ShareActivity or deletes the record, and resets the cache. On start, a local broadcast is sent
 * when the killed-status check asks for the fix prompt.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.download.ExploreLog;

import app.exercise2.ExerciseStateManager;
import app.model.TrainingRecord;
import app.util.ErrorLogger;
import app.util.ConfigManager;
import app.util.StepUtils;
import app.util.WorkOutUtils;
import app.util.WorkoutCache;
import app.util.WorkoutUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import steptracker.stepcounter.pedometer.BaseActivity;

// Continue Workout 页面：展示继续训练或退出训练的确认弹框
public class ContinueWorkoutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 根布局，用于设置弹框背景
     */
    private ViewGroup rootLayout;

    /**
     * 故障排查入口布局
     */
    private ViewGroup troubleShootingLayout;

    /**
     * 退出标题
     */
    private TextView quitTitleView;

    /**
     * 退出说明
     */
    private TextView quitDescView;

    /**
     * 退出按钮
     */
    private TextView quitButton;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * The five values below are filled once by loadWorkoutData and read only by finishWorkout,
     * which forwards the first four and uses averageSpeed to pick its branch.
     */
    private int steps;

    private int calories;

    private int heartRate;

    private long duration;

    private float averageSpeed;

    // 获取 WorkoutCache 中记录的历史训练记录
    private boolean loadWorkoutData() {
        // Only the first element of the cached array is used, as the date key for loading the
        // record; a null array means there is nothing to continue.
        long[] arr = WorkoutCache.getWorkoutCache(this);
        if (arr == null) {
            return false;
        }
        // 获取历史训练记录
        TrainingRecord workOut = WorkOutUtils.loadWorkOutByDate(this,
                arr[0]);
        if (workOut == null) {
            return false;
        }
        // 获取历史训练数据
        steps = workOut.getLevel();
        calories = workOut.getWeek();
        heartRate = workOut.getDay();
        duration = workOut.getDate();
        averageSpeed = workOut.getScore();
        return true;
    }

    // 绑定页面控件
    private void bindViews() {
        rootLayout = findViewById(R.id.root);
        troubleShootingLayout = findViewById(R.id.cl_trouble_shooting);
        quitTitleView = findViewById(R.id.tv_quit_title);
        quitDescView = findViewById(R.id.tv_quit_desc);
        quitButton = findViewById(R.id.tv_quit);
        cancelButton = findViewById(R.id.tv_cancel);
    }

    // 退出弹框初始化，设置背景样式、文案和按钮事件
    private void setupQuitDialog() {
        rootLayout.setBackgroundResource(R.drawable.shape_plan_continue_bg);
        troubleShootingLayout.setVisibility(View.VISIBLE);
        WorkoutUtils.applyTextViewState(quitTitleView, true);
        quitTitleView.setText(R.string.continue_title);
        quitDescView.setText(R.string.continue_description);
        quitButton.setText(R.string.btn_yes);
        quitButton.setAllCaps(true);
        cancelButton.setText(R.string.btn_no);
        cancelButton.setAllCaps(true);
        quitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        troubleShootingLayout.setOnClickListener(this);
    }

    /**
     * Back is consumed without calling super, so the dialog can only be left through its buttons
     * or trouble-shooting entry.
     */
    @Override
    public void onBackPressed() {

    }

    // 结束训练，打开分享页或删除记录，并清理训练缓存
    private void finishWorkout() {
        ExploreLog.log("quitWorkout");
        // The exercise is finished and the guide status reset before the branch below, so both
        // happen whether the record is shared or deleted.
        ExerciseStateManager.getInstance(this).finishExercise(this);
        WorkoutUtils.initGuideStatus(this);
        // For example, a value of 750 opens ShareActivity with the last flag true, exactly 0
        // deletes the record instead of sharing it, and 300 opens ShareActivity with the flag
        // false.
        if (averageSpeed > 600) {
            ShareActivity.launch(this, steps, calories, heartRate, duration,
                    Boolean.FALSE, true);
        } else if (averageSpeed == 0) {
            WorkOutUtils.deleteWorkOut(this, steps, calories, heartRate, duration);
        } else {
            ShareActivity.launch(this, steps, calories, heartRate, duration,
                    Boolean.FALSE, false);
        }
        // Runs after each of the three branches, once the record values have already been handed
        // on.
        WorkoutCache.resetWorkoutCache(this);
        finish();
    }

    @Override
    protected int getThemeColor() {
        return R.color.green_2073af;
    }

    @Override
    public String getPageName() {
        return "继续Workout界面";
    }

    @Override
    public void onClick(View view) {
        String eventName;
        switch (view.getId()) {
            case R.id.tv_cancel:
                // 点击“否”后结束训练
                finishWorkout();
                // finish() inside finishWorkout only schedules the close, so the tracking call
                // below still runs.
                eventName = "取消";
                ErrorLogger.trackEventSample1(this, "点击", getPageName(), eventName,
                        null);
                break;
            case R.id.tv_quit:
                // 点击“是”后回到 Workout 页面继续训练
                WorkoutActivity.startWorkoutForContinue(ContinueWorkoutActivity.this, 1);
                finish();
                eventName = "退出";
                ErrorLogger.trackEventSample1(this, "点击", getPageName(), eventName,
                        null);
                break;
            case R.id.cl_trouble_shooting:
                // The trouble-shooting entry opens the fix guide without closing this dialog.
                ConfigManager.getInstance(this).showFixGuide(this, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_workout);
        // With no cached array or no matching record, the activity closes before any view is
        // bound, so bindViews and setupQuitDialog never see empty data.
        if (!loadWorkoutData()) {
            finish();
            return;
        }
        bindViews();
        setupQuitDialog();
        showFixBroadcastIfKilled();
    }

    // 根据被杀死状态判断是否需要显示修复提示，需要时发送本地广播
    private boolean showFixBroadcastIfKilled() {
        // Only a stored value of exactly 1 counts as killed; the default 0 or any other value does
        // not, and shouldShowFix then gives the final decision.
        boolean isKilled = StepUtils.getIntSafe(this, "key_killed_status", 0) == 1;
        isKilled = ConfigManager.shouldShowFix(this, false, isKilled);
        if (isKilled) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX"));
        }
        return isKilled;
    }
}
