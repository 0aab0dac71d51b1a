/*
 * Shows the screen where a user picks why they are leaving a workout, and reports that exit to the
 * rest of the app. onCreate sets the layout, then initViews caches views, then initData reads the
 * intent extras, looks up the course name, places the back icon below the status bar and binds the
 * clicks. Each of the four reason buttons logs its letter, posts an ExitEvent on EventBus, sends a
 * local broadcast and finishes. The top-left back icon only finishes. The static
 * BaseExerciseActivity.info decides whether analytics are sent and which background and theme
 * color apply.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import app.view.DensityUtils;
import app.util2.Logger;
import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.workout4.AnalyticsHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.greenrobot.eventbus.EventBus;
import config.FeatureFlags;
import app.course.Course;
import app.course.DailyData;
import events.ExitEvent;
import app.exercise.BaseExerciseActivity;
import config.ThrottledClickListener;
import app.util.ErrorLogger;
import app.util.PermissionUtil;
import app.util.StepUtils;
import app.util.ViewHelper;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;

/**
 * 退出锻炼时选择原因的页面
 */
public class ExitActivity extends BaseActivity {

    private final String pageTag = "daily退出运动";

    private TextView feedbackView;
    private View bgView;
    private ImageView backIcon;
    /**
     * Set in initData from the course category; stays null when DailyData has no course for
     * workoutId, and then the quit label carries "null".
     */
    private String workoutName;
    private String gender;
    /**
     * Read from the "workoutid" extra, which start() fills with courseId; 0 when the extra is
     * missing.
     */
    private long workoutId;
    private int exerciseId;

    /**
     * Ends the workout for good. Analytics, the ExitEvent and the refresh broadcast all go out
     * before finish(), so subscribers and receivers are reached while this screen still exists.
     */
    private void exitAndNotify() {
        // 直接开始锻炼的用户退出课程数：
        if (isFromDaily() && BaseExerciseActivity.info.getClickStartType() == 1) {
            AnalyticsHelper.trackDailyCourseDetail(this, "直接开始锻炼的用户退出课程数", "");
        }
        EventBus.getDefault().post(new ExitEvent());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_RECENT_EXERCISE_BACK_REFRESH_LIST"));
        finish();
    }

    /**
     * Calls equals on getFromType(), so that value must not be null here. getThemeColor puts the
     * literal first and tolerates null.
     */
    private boolean isFromDaily() {
        return BaseExerciseActivity.info.getFromType().equals("type_from_daily");
    }

    /**
     * Builds the label as name_workoutId_exerciseId_option_gender. For example, name "Core",
     * workoutId 12, exerciseId 3, option "B" and female gives "Core_12_3_B_女". Outside the daily
     * flow nothing is sent.
     */
    private void trackQuit(String option) {
        if (isFromDaily()) {
            AnalyticsHelper.trackDailyCourseDetail(this, "workout_quit",
                    workoutName + "_" + workoutId + "_" + exerciseId + "_"
                            + option + "_" + gender);
        }
    }

    /**
     * The four reason views map in order to options A to D. They differ only in that letter, and
     * each one ends through exitAndNotify.
     */
    private void bindClickListeners() {
        findViewById(R.id.tv_take_a_look).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackQuit("A");
                        exitAndNotify();
                    }
                });
        findViewById(R.id.tv_too_hard).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackQuit("B");
                        exitAndNotify();
                    }
                });
        findViewById(R.id.tv_dont_know_how_to_do).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackQuit("C");
                        exitAndNotify();
                    }
                });
        findViewById(R.id.tv_quit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackQuit("D");
                        exitAndNotify();
                    }
                });
        // Back leaves without an ExitEvent or broadcast, so the exercise screen underneath is not
        // told the workout was abandoned.
        findViewById(R.id.iv_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFromDaily()) {
                            ErrorLogger.trackEventWithLabel(getBaseContext(),
                                    "exit_page",
                                    "left_top_back", "");
                        }
                        finish();
                    }
                });
    }

    /**
     * 启动页面
     */
    public static void start(ShadowActivity act, int index, long courseId,
                             int exerciseId,
                             int categoryValue,
                             String categoryName) {
        // A null activity starts nothing. initData reads back only "id" and "workoutid" from these
        // extras.
        if (act != null) {
            Intent intent = new Intent(act, ExitActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("workoutid", courseId);
            intent.putExtra("id", exerciseId);
            intent.putExtra("exerciseTime", categoryValue);
            intent.putExtra("exerciseUnit", categoryName);
            act.startActivity(intent);
        }
    }

    @Override
    protected int getThemeColor() {
        // Uses the same daily check as isFromDaily, but stays false instead of throwing when
        // fromType is null.
        if ("type_from_daily".equals(BaseExerciseActivity.info.getFromType())) {
            return R.color.blue_1a5cab;
        } else {
            return R.color.dark_16131c;
        }
    }

    @Override
    public String getPageName() {
        return "daily-退出锻炼页";
    }

    /**
     * Must run before initData, which uses backIcon, bgView and feedbackView without null checks.
     */
    public void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        bgView = findViewById(R.id.view_bg);
    }

    public int getLayoutId() {
        return R.layout.activity_exit;
    }

    public void initData() {
        if (isFromDaily()) {
            bgView.setBackgroundResource(R.drawable.bg_daily);
        } else {
            bgView.setBackgroundResource(R.drawable.plan_bg);
        }
        if (getIntent() != null) {
            exerciseId = getIntent().getIntExtra("id", 0);
            workoutId = getIntent().getLongExtra("workoutid", 0);
        }

        // A gender value of 0 maps to "男" and every other value to "女".
        gender = (StepUtils.getGenderValue(this) == 0) ? "男" : "女";
        Course course = DailyData.getCourseById(workoutId);
        if (course != null) {
            workoutName = DailyData.getCategoryName(this, course.getCategory());
        }

        ViewHelper.setTransparentStatusBar(this);
        // Margins are 8 dp on the left, right and bottom, and the status bar height on top. With
        // the transparent status bar set just above, this keeps the icon out from under it. At
        // density 3, 8 dp is 24 px.
        int top = DensityUtils.dpToPx(this, 8.0F);
        int statusBarHeight = Logger.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) backIcon
                .getLayoutParams();
        lParams.setMargins(top, statusBarHeight, top, top);

        bindClickListeners();

        String feedback = this.getResources().getString(R.string.feedback);
        SpannableString content = new SpannableString(feedback);
        // The underline covers the whole feedback string, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, feedback.length(), 0);
        feedbackView.setText(content);
        feedbackView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // When the flag requires storage permission and it is missing, the request goes
                // out on API 23 and up. On older versions this click opens nothing. The feedback
                // page then opens from onRequestPermissionsResult.
                if (FeatureFlags.checkStoragePermission && !PermissionUtil.hasStoragePermission(ExitActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 512);
                    }
                } else {
                    MyFeedbackActivity.Companion.start(ExitActivity.this, "dailyExit");
                }
                // The click is tracked for the daily flow whichever branch ran above.
                if (isFromDaily()) {
                    AnalyticsHelper.trackFeedbackClick(ExitActivity.this, "Why give up底部Feedback点击", "");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initViews();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 512 opens the feedback page whatever grantResults hold, so a denied permission
        // still reaches it.
        if (requestCode == 512) {
            MyFeedbackActivity.Companion.start(this, "dailyExit");
        }
    }
}
