/*
 * Shows a workout course before it starts. While the course is not on the device, the page shows a
 * preview with estimated totals and downloads it; once it is downloaded, it shows the exercise
 * list. onCreate reads the course id, day and source from the intent, binds views, registers for
 * the local download broadcasts and picks the preview or the list by whether the course is already
 * downloaded. onLocalBroadcast handles download progress, success and failure, drives the bottom
 * button through setBtnStatus and retries failed downloads a bounded number of times. A start goes
 * through checkAdThenStart, which may first show one full-screen ad, and then clickStart launches
 * the exercise screen.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;


import launcher.ActivityLauncher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.splash.DailyFullAd;
import app.course.Course;
import app.course.DailyData;
import app.daily.ui.WorkoutInstructionAdapter;
import app.download.ImageLoader;
import app.model.CueSegment;
import app.ui.SnackbarPresenter;
import app.ui2.ActionReceiver;
import app.util.NetworkUtils;
import app.util.StepUtils;
import app.util.ViewHelper;
import app.util.WorkoutUtils;
import app.workout3.WorkoutAnalytics;
import app.workout4.AnalyticsHelper;
import app.workout4.CourseDownloadUtil;
import app.workout4.WorkoutCategoryHelper;
import workout.WorkoutInstructionHelper;
import app.workout4.CourseInfo;

import com.bumptech.glide.Glide;
import com.kaixin.zouzou.R;
import com.cylalor.workouthelper.vo.WorkoutVo;

import config.FeatureFlags;

import task.WorkoutResult;

import functions.Function1;
import kotlin.jvm.functions.Function0;

import calorie.CalorieCalc;
import calorie.CalorieFormatter;

import instruction.InstructionInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import audio.AudioUtils;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.widgets.RoundCornerImageView;

import logging.Logger;

import global.AppContext;

import kotlin.Pair;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlin.TuplesKt;
import kotlin.Unit;

import config.AppConfig;

import click.ClickUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Daily 课程的列表中显示课程说明
 */
public final class DailyWorkoutListActivity extends BaseActivity implements WorkoutInstructionAdapter.OnItemClickListener, View.OnClickListener, ActionReceiver.ActionListener {

    /**
     * Handles the four download broadcasts registered in registerReceiver. Progress, success and
     * error are ignored unless their workoutId extra equals this page's course, so downloads of
     * other courses leave the page alone. The retry action has no id check and always starts a
     * forced download.
     */
    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ING".equals(action)) {
            Long id = intent != null ? intent.getLongExtra("workoutId", 0) : null;
            // A null intent gives a null id, which never equals the boxed workoutId, so the
            // handler returns here in that case too.
            if (!Objects.equals(id, workoutId)) {
                return;
            }

            int progress = intent != null ? intent.getIntExtra("progress", 0) : 0;
            // When a forced download is running and retryCount has reached MAX_RETRY, the last shown
            // percentage is reset to 0, so the restarted download's lower percentages are displayed
            // instead of being filtered out below.
            if (forceDownload && retryCount == MAX_RETRY) {
                lastProgress = 0;
            }
            // Progress is shown only while the user is watching the download (silentDownload
            // false) and only when it rises, so a late broadcast with a lower percentage cannot
            // move the bar back; for example 40 arriving after 55 is dropped.
            if (!silentDownload && lastProgress < progress) {
                setBtnStatus(STATUS_DOWNLOADING, progress);
                lastProgress = progress;
            }


        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_OK".equals(action)) {
            Long id = intent != null ? intent.getLongExtra("workoutId", 0) : null;
            if (!Objects.equals(id, workoutId)) {
                return;
            }

            // The instruction info comes with the download: read it again and finish the setup
            // that returned early without it.
            if (getWorkoutInfo() == null) {
                workoutData$delegate = LazyKt.lazy(workoutDataLoader);
                setupViews();
            }
            // A silent download ends by turning the bottom button into a start button; otherwise
            // the page switches from the preview to the exercise list.
            if (silentDownload) {
                setBtnStatus(STATUS_NORMAL, 0);
            } else {
                showWorkoutList(true);
            }

            if ("type_from_daily".equals(typeFrom)) {
                AnalyticsHelper.trackDailyCourseDetail(this, "课程下载成功数", "");
            }
            logDownloadStep("下载成功: " + retryCount);
            WorkoutAnalytics.logDownloadSuccess(workoutId);
            Logger.log(logTag, "downloadOk . SilentDownload: " + silentDownload);
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR".equals(action)) {
            Long id = intent != null ? intent.getLongExtra("workoutId", 0) : null;
            String error = intent != null ? intent.getStringExtra("key_error") : null;
            if (!Objects.equals(id, workoutId)) {
                return;
            }
            // Retries without forcing and counts afterwards. With MAX_RETRY 2, the first error
            // sets retryCount to 1 and the second to 2, and the third error reaches the
            // final-failure branch, so one download gets at most three tries here.
            if (retryCount < MAX_RETRY) {
                downloadTheWorkout(false);
                retryCount++;
                Logger.log(logTag, "重试次数: " + retryCount);
            } else {
                // After the last retry, a visible download shows the retry button. A silent one
                // only records showFailedOnly, so the error appears the next time the user taps
                // the bottom button.
                if (!silentDownload) {
                    setBtnStatus(STATUS_ERROR, 0);
                } else {
                    showFailedOnly = true;
                }
                logDownloadStep("下载最终失败: " + error);
                if ("type_from_daily".equals(typeFrom)) {
                    AnalyticsHelper.trackDailyCourseDetail(this, "课程下载失败数", "出错原因:" + error);
                }
                WorkoutAnalytics.logDownloadError(workoutId, error);
            }
            Logger.log(logTag, "DOWNLOAD_ERROR");
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR_RETRY".equals(action)) {
            downloadTheWorkout(true);
        }
    }

    @Override
    public String getPageName() {
        return "daily锻炼列表页";
    }

    /**
     * Opens the intro screen for the tapped exercise with the loaded workoutVo, day, position and
     * source; a null view or a negative position is ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view == null || position < 0) return;
        DailyWorkoutIntroActivity.launch(this, workoutVo, workoutDay, position, typeFrom);
    }

    /**
     * A result from the exercise screen that clickStart launched with request code 1001 refreshes
     * the list, which also sends the list_show event again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == exerciseRequest && resultCode == RESULT_OK) {
            logDebug("onActivityResult: 从锻炼页返回");
            showWorkoutList(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 全插屏广告显示中禁止返回
        if (DailyFullAd.getInstance(this).isShowing()) return;
        super.onBackPressed();
    }

    /**
     * Handles the back icons, the bottom button and the progress area; the start text view has its
     * own throttled listener, set in setupViews.
     */
    @Override
    public void onClick(View v) {
        Context context = v==null?null:v.getContext();
        int id = v==null?-1:v.getId();
        if (R.id.iv_back==id||R.id.iv_back1==id) {
            onBackPressed();
        } else if (R.id.bottom_btn_ly==id ) {
            // A course that finished downloading in the background needs no further checks: it
            // goes straight to the ad check and a silenced start, whose result comes back through
            // onActivityResult.
            if ((silentDownload) && CourseDownloadUtil.isDownloaded(this, workoutId)) {
                checkAdThenStart(true);
                reportListStart();
                return;
            }
            if (CourseDownloadUtil.isDownloaded(this, workoutId)) {
                checkAdThenStart(false);
            } else {
                logDebug("onClick: 没下载好");
                // From here on the user has tapped while the course is missing, so progress
                // broadcasts are shown from now on.
                silentDownload = false;

                // 下载失败
                if (Objects.equals(((AppCompatTextView)findCachedView(R.id.btnText)).getText(), context==null ? null : context.getResources().getString(R.string.retry))) {
                    // Reached when the button shows the retry string that
                    // setBtnStatus(STATUS_ERROR) writes; the text is how the error state is
                    // recognised here, and a forced download restarts the bar from 0%.
                    logDebug("onClick: 再次下载");
                    setBtnStatus(STATUS_DOWNLOADING, 0);
                    downloadTheWorkout(true);
                    return;
                }

                // When a silent download has already failed for good, a tap on start only switches
                // the button to the retry state instead of starting another download.
                if (showFailedOnly && Objects.equals(((AppCompatTextView)findCachedView(R.id.btnText)).getText(), context==null ? null : (context.getResources().getString(R.string.start)))) {
                    setBtnStatus(STATUS_ERROR, 0);
                    reportWorkoutStart();
                    logDebug("onClick: 只展示失败状态");
                    return;
                } else {
                    // 下载中点击
                    if (btnStatus == STATUS_DOWNLOADING) {
                        // Taps while the progress bar is shown are ignored; otherwise the bar
                        // appears at 0% and the running download's broadcasts fill it in.
                        return;
                    } else {
                        setBtnStatus(STATUS_DOWNLOADING, 0);
                    }
                }
            }
            reportWorkoutStart();
        } else if (R.id.ly_progress==id) {
            // Tapping the progress area makes a silent download visible; the bar then follows the
            // next progress broadcast.
            silentDownload = false;
            if (btnStatus != STATUS_DOWNLOADING) {
                setBtnStatus(STATUS_DOWNLOADING, 0);
            }
        }
    }

    // 本页已展示全屏广告的次数
    private int adRetries = 0;

    /**
     * Shows the full-screen ad at most once per page instance, and only when the ad reports it can
     * show and both cooldown checks pass. The start then runs from the ad's close callback, after
     * the ad is destroyed and its shared instance cleared. Without the ad, the start runs at once.
     */
    private void checkAdThenStart(boolean silenced) {
        DailyFullAd dailyFullAd = DailyFullAd.getInstance(this);
        if (dailyFullAd.canShow(this)
                && DailyFullAd.hasCooldownPassed(this)
                && adRetries == 0
                && DailyFullAd.isRequestCooldownPassed(this)) {
            adRetries++;
            dailyFullAd.show(this, () -> {
                dailyFullAd.destroy(this);
                dailyFullAd.clearInstance();
                clickStart(silenced);
            });
            return;
        }
        clickStart(silenced);
    }

    /**
     * Handle of the running download; downloadTheWorkout cancels it before starting a new one.
     */
    private WorkoutResult downloadResult;
    /**
     * Download calls since the last forced one; only the first of a series logs the download-begin
     * events.
     */
    private int downloadAttempts;
    private boolean dailyDownloadOk = true;
    /**
     * Whether the latest downloadTheWorkout call was forced; the progress handler reads it
     * together with retryCount.
     */
    private boolean forceDownload;
    /**
     * Course content that loadWorkoutVo loads once; it is passed to the adapter, the intro screen
     * and the exercise screen.
     */
    private WorkoutVo workoutVo;

    /**
     * Request code for the exercise screen started for a result; onActivityResult compares against
     * it.
     */
    private final int exerciseRequest = 1001;
    /**
     * Set when a silent download failed after all retries; onClick then shows the retry state
     * rather than downloading.
     */
    private boolean showFailedOnly;
    private ActionReceiver<DailyWorkoutListActivity> actReceiver;
    /**
     * Calories of the shown course, taken from the downloaded data or from the preview totals.
     */
    private double calories;
    /**
     * Name looked up in DailyData in onCreate; CourseInfo uses it to find the preview totals.
     */
    private String courseName = "";
    /**
     * Gender label appended to the start events.
     */
    private String genderLabel = "";

    // 计划类型
    private int planType;


    /**
     * The order matters. Views must be bound before the snackbar presenter gets its container. The
     * receiver is registered before showWorkoutList, because the preview branch starts the
     * download whose broadcasts it must catch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DailyFullAd.markForceReady(this);

        setContentView(R.layout.activity_daily_workout_list);

        // A missing id or source finishes the page, and nothing else runs.
        if (!readIntent()) return;
        // Course 266, which resolvePlanType maps to the fat-burning plan, keeps the empty name,
        // and its preview uses the plan totals instead of CourseInfo.
        if ((int)workoutId !=266) {
            Course course = DailyData.getCourseById(workoutId);
            if (course != null) {
                courseName = course.name();
            }
        }
        // Stored gender 0 is labelled "男" and any other value "女"; the label goes into the start
        // events.
        genderLabel = StepUtils.getGenderValue(this)==0 ? "男" : "女";

        bindViews();
        snackbarPresenter = new SnackbarPresenter(mSnackBarContainer);
        registerReceiver();
        setupViews();
        // A downloaded course opens straight into the list; otherwise the preview is shown and its
        // download begins.
        showWorkoutList(CourseDownloadUtil.isDownloaded(this, workoutId));
        checkLoadFullAd();
    }

    /**
     * 列表页面预加载全插屏广告
     */
    private void checkLoadFullAd() {
        DailyFullAd dailyFullAd = DailyFullAd.getInstance(this);
        // Preloads the ad so it can be ready when start is tapped; with ads disabled nothing is
        // loaded.
        if (!dailyFullAd.isEnabled()) return;
        // Silent mode or playing audio only adds a log line when logging is enabled; the load
        // happens either way.
        if (FeatureFlags.logEnabled && (AudioUtils.isSilentMode(this) || AudioUtils.isMusicPlaying(this))) {
            Log.e("ad_log", "checkLoadFullAd: 设置静音或者此时系统正在播放音频，静音加载广告");
        }
        dailyFullAd.load(this);
    }


    /**
     * Totals of a plan course computed by initPlanTexts: the number of segments, the truncated
     * calories and the seconds.
     */
    private int planCount, planKcal, planTimeSec;
    /**
     * Foreground state, set in onResume and cleared in onPause.
     */
    private boolean isResumed;

    private final String logTag = "DailyWorkoutInst-";
    /**
     * -1 means no id; readIntent rejects it.
     */
    private long workoutId = -1;
    private int workoutDay = -1;
    private View downloadView;
    private Group groupDownloading;
    /**
     * Downloads started when the page opens run silently, and their progress stays hidden until
     * the user taps the button or the progress area.
     */
    private boolean silentDownload = true;

    /**
     * Plan kinds that resolvePlanType returns and initPlanTexts switches on; 0 means none of them.
     */
    private @interface Plan {
        int IDEA_MORNING = 1, IDEA_NIGHT = 2, IDEA_FACE = 3, IDEA_DOUBLE_CHIN = 4, IDEA_FAT_BURNING = 5, IDEA_ONLY_ABS = 6;
    }

    private AppCompatImageView ivAction;
    private RoundCornerImageView ivActionCorner;
    private TextView tvActionName;
    private TextView tvActionDesc;
    private TextView tvCal1;
    private TextView tvTime1;
    private TextView tvTime1Unit;
    private TextView tvCount1;
    private TextView titleTv;
    private TextView timeTv;
    private TextView timeTvUnit;
    private TextView calTv;
    private TextView exerciseCountTv;
    private TextView contentTv;
    private LinearLayout linearLayout,mSnackBarContainer;
    private ConstraintLayout rootView,constraintLayout2;
    private Group groupCal1,groupCal2;
    private Guideline gl2,gl3,gl22,gl32;
    private TextView startBtnTv;
    private WorkoutInstructionAdapter adapter;
    private int actionIconRes; // 计划类型操作图片标示

    /**
     * Looks up each view once; the layout must already be set, as onCreate does before calling
     * this.
     */
    private void bindViews() {
        rootView = findViewById(R.id.root);
        constraintLayout2 = findViewById(R.id.container_2);
        linearLayout = findViewById(R.id.ll_1);
        
        ivAction = findViewById(R.id.iv_action);
        ivActionCorner = findViewById(R.id.iv_action_corner);
        tvActionName = findViewById(R.id.tv_action_name);
        tvActionDesc = findViewById(R.id.tv_action_desc);
        tvCal1 = findViewById(R.id.tv_data_12);
        tvTime1 = findViewById(R.id.tv_data_22);
        tvTime1Unit = findViewById(R.id.tv_label_22);
        tvCount1 = findViewById(R.id.tv_data_32);
        downloadView = findViewById(R.id.v_download);
        startBtnTv = findViewById(R.id.tv_start);
        titleTv = findViewById(R.id.tv_title);
        timeTv = findViewById(R.id.tv_data_2);
        timeTvUnit = findViewById(R.id.tv_label_2);
        calTv = findViewById(R.id.tv_data_1);
        exerciseCountTv = findViewById(R.id.tv_data_3);
        contentTv = findViewById(R.id.tv_desc);
        groupDownloading = findViewById(R.id.g_downloading);
        mSnackBarContainer = findViewById(R.id.ll_snack_container);
        groupCal2 = findViewById(R.id.grou_cal2);
        gl22 = findViewById(R.id.gl_22);
        gl32 = findViewById(R.id.gl_32);
        groupCal1 = findViewById(R.id.grou_cal1);
        gl2 = findViewById(R.id.gl_2);
        gl3 = findViewById(R.id.gl_3);
    }

    /**
     * Reads id, day, source and module name; the source defaults to "" and the module to "module".
     * Returns true only for an id other than -1 with a non-empty source; otherwise it finishes the
     * page and returns false.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            this.workoutId = intent.getLongExtra("EXTRA_WORKOUT_ID", (long) -1);
            this.workoutDay = intent.getIntExtra("EXTRA_WORKOUT_DAY", -1);
            this.typeFrom = intent.getStringExtra("type_from");
            if (typeFrom == null) {
                typeFrom = "";
            }
            moduleName = intent.getStringExtra("module_name");
            if (moduleName == null) {
                moduleName = "module";
            }
            if (-1 != workoutId && !TextUtils.isEmpty(typeFrom)) {
                return true;
            }
        }
        finish();
        return false;
    }

    /**
     * Shows whole minutes from one minute up and seconds below that: 125 gives "2", dropping the
     * extra 5 s, and 45 gives "45 " with a trailing space.
     */
    private String formatTimeValue(int timeS) {
        int m = timeS / 60;
        int s = timeS % 60;
        if (m >= 1)
            return "" + m;
        else
            return s + " ";
    }

    /**
     * Unit that matches formatTimeValue for the same seconds: 125 gives the minutes string and 45
     * the seconds string.
     */
    private String formatTimeUnit(int timeS, Context context) {
        int m = timeS / 60;
        return m >= 1 ?
                context.getString(R.string.min) + ""
                :
                context.getString(R.string.secs) + "";
    }

    /**
     * Title and desc texts of a plan course, filled by initPlanTexts and also passed to
     * WorkoutUtils.loadWorkouts.
     */
    private final Map<String, String> planTexts = new LinkedHashMap();

    //判断是创建计划还是每日锻炼
    private String typeFrom = "", moduleName = "module";

    /**
     * Loads the instruction info for the workoutId current when the lazy value is first read; that
     * read happens in setupViews, after readIntent has set the id.
     */
    private final Function0<InstructionInfo> workoutDataLoader = new Function0<InstructionInfo>() {
        @Override
        public final InstructionInfo invoke() {
            return DailyWorkoutListActivity.createInstructionFor(DailyWorkoutListActivity.this, DailyWorkoutListActivity.this, DailyWorkoutListActivity.workoutIdOf(DailyWorkoutListActivity.this));
        }
    };
    /**
     * The kotlin Lazy keeps its first result, even a null one; DOWNLOAD_OK replaces it with a new
     * Lazy so the info is read again once the files exist.
     */
    private Lazy workoutData$delegate = LazyKt.lazy(workoutDataLoader);

    private final InstructionInfo getWorkoutInfo() {
        return (InstructionInfo) workoutData$delegate.getValue();
    }

    /**
     * Loads workoutVo only while it is null; an exception is printed and leaves it null, so the
     * next call tries again.
     */
    private void loadWorkoutVo() {
        try {
            if (workoutVo == null) {
                workoutVo = AppConfig.getInstance()
                        .getWorkoutVo(AppContext.getContext(), workoutId,
                                workoutDay);
            }

            logDebug("workoutVo: " + workoutVo);
            logDebug("workoutId: " + workoutId + " - " + workoutDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside the app arrive;
     * onDestroy unregisters it.
     */
    private void registerReceiver() {
        actReceiver = new ActionReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ING");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_OK");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR_RETRY");
        LocalBroadcastManager.getInstance(this).registerReceiver(actReceiver, intentFilter);
    }

    /**
     * Sets planType, fills planTexts for it and sums the plan's segments. Time is the sum of
     * baseValue and calories the sum of baseValue times factor: segments of 30 with factor 0.2 and
     * 60 with factor 0.1 give 90 seconds and 12 kcal. Both results are truncated to int, and a
     * null list leaves planCount as it was.
     */
    private void initPlanTexts(Context context) {
        switch (planType = resolvePlanType()) {
            case Plan.IDEA_MORNING:
                planTexts.put("title", context.getString(R.string.morning));
                planTexts.put("desc", context.getString(R.string.des_morning));
                break;
            case Plan.IDEA_NIGHT:
                planTexts.put("title", context.getString(R.string.sleep_workout));
                planTexts.put("desc", context.getString(R.string.des_sleep));
                break;
            case Plan.IDEA_FACE:
                planTexts.put("title", context.getString(R.string.face_yoga_des_short));
                planTexts.put("desc", context.getString(R.string.slim_face_des));
                break;
            case Plan.IDEA_DOUBLE_CHIN:
                planTexts.put("title", context.getString(R.string.double_chin));
                planTexts.put("desc", context.getString(R.string.double_chin_des));
                break;
            case Plan.IDEA_FAT_BURNING:
                planTexts.put("title", context.getString(R.string.fat_burning_hiit));
                planTexts.put("desc", context.getString(R.string.fat_burning_hiit_short_des));
                break;
            case Plan.IDEA_ONLY_ABS:
                planTexts.put("title", context.getString(R.string.only_4_moves_abs_name));
                planTexts.put("desc", context.getString(R.string.only_4_moves_abs_des));
                break;
            default:
                // An unknown course leaves planTexts unchanged, and WorkoutUtils is still called
                // with type 0.
                planType = 0;
                break;
        }

        // 获取计划卡路里数据
        ArrayList<CueSegment> list = WorkoutUtils.loadWorkouts(context, planType, (Map<String, Object>) (Map) planTexts);
        float sumCal = 0f;
        float sumTimeS = 0f;
        if (list != null) {
            planCount = list.size();
            for (CueSegment bean : list) {
                sumTimeS += bean.baseValue;
                sumCal += bean.baseValue * bean.factor;
            }
        }
        planKcal = (int) sumCal;
        planTimeSec = (int) sumTimeS;

        logDebug("kcal min count: " + planKcal + " - " + planTimeSec + " - " + planCount);
    }

    /**
     * Maps the course id to a Plan kind and, as a side effect, sets actionIconRes, which
     * setupViews uses. The morning plan has a separate image when the stored gender is 0. Other
     * ids return 0 and leave the image unchanged.
     */
    private int resolvePlanType() {
        int genderValue = StepUtils.getGenderValue(this);
        boolean isMale = genderValue == 0;

        // 按课程 id 选择计划类型与图片
        switch ((int) workoutId) {
            case 55:
                actionIconRes = R.drawable.ic_plan_morning;
                if (isMale) actionIconRes = R.drawable.ic_plan_morning_man;
                return Plan.IDEA_MORNING;
            case 56:
                actionIconRes = R.drawable.ic_plan_night;
                return Plan.IDEA_NIGHT;
            case 65:
                actionIconRes = R.drawable.ic_plan_slim_face;
                return Plan.IDEA_FACE;
            case 66:
                actionIconRes = R.drawable.ic_plan_no_double_chin;
                return Plan.IDEA_DOUBLE_CHIN;
            case 266:
                actionIconRes = R.drawable.ic_plan_fat_burning;
                return Plan.IDEA_FAT_BURNING;
            case 42:
                actionIconRes = R.drawable.ic_plan_only_abs;
                return Plan.IDEA_ONLY_ABS;
            default:
                return 0;
        }

    }

    private void logDebug(String msg) {
    }

    private void logDownloadStep(String tag) {

    }

    /**
     * Styles the page by source, then attaches the listeners and fills the header. Plan courses
     * get their texts from initPlanTexts and the plan image; other courses get the instruction
     * info's title and description and a category image.
     */
    private void setupViews() {
        if ("type_from_daily".equals(typeFrom)) {
            rootView.setBackgroundResource(R.drawable.bg_daily);
            ViewHelper.applyStatusBarColor(this, R.color.colorPrimaryDark);
        } else {
            rootView.setBackgroundResource(R.drawable.plan_bg);
            ViewHelper.applyStatusBarColor(this, R.color.dark_t_1);
        }
        ViewHelper.applyNavigationBarColorIfSupported(this, !"type_from_daily".equals(typeFrom) ? R.color.dark_16131c : R.color.blue_1a5cab);
        // A daily course without instruction info (not downloaded yet) returns before the back and
        // start listeners are attached; DOWNLOAD_OK runs this again.
        if ("type_from_daily".equals(typeFrom)
                && getWorkoutInfo() == null) {
            logDebug("setTitle:workoutData == null ");
            return;
        }

        // back
        this.findCachedView(R.id.iv_back).setOnClickListener(this);
        this.findCachedView(R.id.iv_back1).setOnClickListener(this);

        dailyDownloadOk = StepUtils.isDailyDownloadSuccess(this, null);
        // initPlanTexts must run first: it fills planTexts and sets actionIconRes, both used just
        // below.
        if ("type_from_plan".equals(typeFrom)) {
            initPlanTexts(this);
            String title = planTexts.get("title");
            String desc = planTexts.get("desc");

            // Upper-casing with Locale.ENGLISH gives the same letters whatever the device locale.
            titleTv.setText(title==null ? null : (title.toUpperCase(Locale.ENGLISH)));
            tvActionName.setText(title==null ? null : (title.toUpperCase(Locale.ENGLISH)));
            contentTv.setText(desc);
            tvActionDesc.setText(desc);

            ivAction.setVisibility(View.INVISIBLE);
            ivActionCorner.setVisibility(View.VISIBLE);
            ivActionCorner.setCornerSize(16);
            ivActionCorner.setImageResource(actionIconRes);
        } else {
            ivActionCorner.setVisibility(View.INVISIBLE);
            ivAction.setVisibility(View.VISIBLE);

            // Only daily courses returned early when the info is missing, so for other sources it
            // may still be null here and every read is checked.
            titleTv.setText((getWorkoutInfo() == null || getWorkoutInfo().getTitle() == null) ? null : getWorkoutInfo().getTitle().toUpperCase(Locale.ENGLISH));

            tvActionName.setText((getWorkoutInfo() == null || getWorkoutInfo().getTitle() == null) ? null : (getWorkoutInfo().getTitle().toUpperCase(Locale.ENGLISH)));

            contentTv.setText(getWorkoutInfo() == null ? null : getWorkoutInfo().getDescription());
            tvActionDesc.setText(getWorkoutInfo() == null ? null : getWorkoutInfo().getDescription());

            // The category image comes from WorkoutCategoryHelper by course id.
            ImageLoader.loadDrawable(this, WorkoutCategoryHelper.instance.getCategoryTip(this, workoutId))
            .into(ivAction);
        }

        // 点击间隔使用默认值
        ClickUtils.throttleClick$default(startBtnTv, 0L,
                new Function1() {
                    @Override
                    public Object invoke2(Object obj) {
                        handleStartClick((TextView) obj);
                        return Unit.INSTANCE;
                    }
                    // Taps on the start text run the ad check and a non-silenced start and report
                    // list_start; clickStart itself does not launch while the course is not
                    // downloaded.
                    public final void handleStartClick(TextView it) {
                        checkAdThenStart(false);
                        reportListStart();
                    }
                }, 1, null);

        ((FrameLayout)findCachedView(R.id.bottom_btn_ly)).setOnClickListener(this);
        ((FrameLayout)findCachedView(R.id.ly_progress)).setOnClickListener(this);
    }

    /**
     * Daily-only start event carrying category, id and gender; nothing is sent when DailyData has
     * no course for the id.
     */
    private void reportWorkoutStart() {
        if ("type_from_daily".equals(typeFrom)) {
            Course course = DailyData.getCourseById(workoutId);
            if(course != null){
                AnalyticsHelper.trackDailyCourseDetail(this, "workout_start", DailyData.getCategoryName(this,course.getCategory()) + "_" + workoutId + "_" + genderLabel);
            }
        }
    }
    /**
     * Daily-only show event carrying category, id and module name; it is skipped when the course
     * is unknown.
     */
    private void reportWorkoutShow() {
        if ("type_from_daily".equals(typeFrom)) {
            Course course = DailyData.getCourseById(workoutId);
            if(course != null){
                AnalyticsHelper.trackDailyCourseDetail(this, "workout_show", DailyData.getCategoryName(this,course.getCategory()) + "_" + workoutId + "_" + moduleName);
            }
        }

    }
    /**
     * List-page start event for daily courses, with category, id and gender.
     */
    private void reportListStart() {
        if ("type_from_daily".equals(typeFrom)) {
            Course course = DailyData.getCourseById(workoutId);
            if(course != null){
                AnalyticsHelper.trackDailyListPage(this, "list_start", DailyData.getCategoryName(this,course.getCategory()) + "_" + workoutId + "_" + genderLabel);
            }
        }
    }
    /**
     * List-page show event for daily courses, with category, id and module name;
     * showWorkoutList(true) sends it.
     */
    private void reportListShow() {
        if ("type_from_daily".equals(typeFrom)) {
            Course course = DailyData.getCourseById(workoutId);
            if(course != null){
                AnalyticsHelper.trackDailyListPage(this, "list_show", DailyData.getCategoryName(this,course.getCategory()) + "_" + workoutId + "_" + moduleName);
            }
        }
    }

    /**
     * Highest percentage shown so far; lower broadcasts are dropped against it.
     */
    private int lastProgress;
    /**
     * Current button state, one of the STATUS values below; it starts as normal.
     */
    private int btnStatus = 1;

    private final int STATUS_NORMAL = 1;
    private final int STATUS_DOWNLOADING = 2;
    private final int STATUS_ERROR = 3;
    /**
     * Retries allowed after a download error before the failure is final; retryCount counts them.
     */
    private final int MAX_RETRY = 2;
    /**
     * Error retries so far; downloadTheWorkout does not reset it.
     */
    private int retryCount;

    /**
     * Hides both the button and the progress area and clears the button icon, then shows only what
     * the new state needs, so two states never show at once. Nothing happens once the page is
     * finishing or destroyed, which is when late broadcasts may still arrive.
     */
    private void setBtnStatus(int status, int perc) {
        if(isFinishing()||isDestroyed()) return;
        this.btnStatus = status;
        ((FrameLayout)findCachedView(R.id.bottom_btn_ly)).setVisibility(View.GONE);
        ((FrameLayout)findCachedView(R.id.ly_progress)).setVisibility(View.GONE);
        ((AppCompatTextView)findCachedView(R.id.btnText)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        if (status == STATUS_NORMAL) {
            logDebug("setBtnStatus: STATUS_NORMAL");
            ((FrameLayout)findCachedView(R.id.bottom_btn_ly)).setVisibility(View.VISIBLE);
            ((AppCompatTextView)findCachedView(R.id.btnText)).setText(getString(R.string.start)); // 列表页的开始
            ((FrameLayout)findCachedView(R.id.bottom_btn_ly)).setBackgroundResource(R.drawable.bg_do_action_round_btn_ripple);

        } else if (status == STATUS_DOWNLOADING) {
            logDebug("setBtnStatus: STATUS_DOWNLOADING");
            // A value above 100 leaves both areas hidden.
            if (perc <= 100) {
                ((FrameLayout) findCachedView(R.id.ly_progress)).setVisibility(View.VISIBLE);
                ((TextView)findCachedView(R.id.downloadingText)).setText(getResources().getString(R.string.downloading) + "(" + perc + "%)");
                ((ProgressBar)findCachedView(R.id.downloadProgress)).setProgress(perc);
            }

        } else if (status == STATUS_ERROR) {
            logDebug("setBtnStatus: error");
            ((FrameLayout)findCachedView(R.id.bottom_btn_ly)).setVisibility(View.VISIBLE);
            ((AppCompatTextView)findCachedView(R.id.btnText)).setText(getString(R.string.retry));
            ((FrameLayout)findCachedView(R.id.bottom_btn_ly)).setBackgroundResource(R.drawable.bg_do_action_round_btn_ripple_retry);
            Drawable bitmap = ContextCompat.getDrawable(this, R.drawable.daily_retry);
            ((AppCompatTextView)findCachedView(R.id.btnText)).setCompoundDrawablesRelativeWithIntrinsicBounds(bitmap, null, null, null);
            // Without a network, the error also shows a snackbar whose action is the ERROR_RETRY
            // broadcast, which onLocalBroadcast answers with a forced download.
            if (!NetworkUtils.isNetworkConnected(this)) {
                showSnackbar(false, 11, false, "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_COURSE_DOWNLOAD_ERROR_RETRY");
            }
        }
    }
    private SnackbarPresenter snackbarPresenter;

    /**
     * Shows the snackbar only when it is dark or the profile is not set; the presenter is created
     * in onCreate.
     */
    private void showSnackbar(boolean dark, int text, boolean error, String action) {
        if (dark || !StepUtils.isSetProfile(this)) {
            if (snackbarPresenter != null) {
                snackbarPresenter.showSnackbar(dark, text, error, action);
            }
        }
    }

    /**
     * With true, shows the downloaded exercise list with totals read from workoutVo. With false,
     * shows the preview with estimated totals and starts the download. onCreate picks by download
     * state, and DOWNLOAD_OK and onActivityResult call it with true.
     */
    private void showWorkoutList(boolean visible) {
        if (visible) {
            logDebug("showWorkoutList: true");

            linearLayout.setVisibility(View.GONE);
            constraintLayout2.setVisibility(View.VISIBLE);
            loadWorkoutVo();

            ((RecyclerView) findCachedView(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(this));

            // The adapter is built once, with the workoutVo loaded at that time; later calls
            // attach it again together with its click listener.
            if (adapter == null) {
                adapter = new WorkoutInstructionAdapter(workoutVo);
            }

            ((RecyclerView) findCachedView(R.id.recyclerView)).setAdapter(adapter);
            adapter.setItemClickListener(this);

            final int timeS = CalorieCalc.getDurationSeconds(workoutVo);
            timeTv.setText(formatTimeValue(timeS));
            timeTvUnit.setText(formatTimeUnit(timeS, this));

            calories = CalorieCalc.getCalories(workoutVo);
            // Face courses hide the calorie column and move the guidelines to 0.3 and 0.7, which
            // spreads the two remaining columns.
            if (DailyData.isFaceCourse(this, (int)workoutId)) {
                groupCal1.setVisibility(View.GONE);
                gl2.setGuidelinePercent(0.3f);
                gl3.setGuidelinePercent(0.7f);
            } else {
                calTv.setText(CalorieFormatter.format(calories));
            }
            exerciseCountTv.setText(String.valueOf(workoutVo == null? null :workoutVo.getDataList()==null?null:(workoutVo.getDataList().size())));
            logDebug("下载的kcal min: " + CalorieCalc.getCalories(workoutVo) + " - " + CalorieCalc.getDurationSeconds(workoutVo) + "}");
            reportListShow();

        } else {
            if (!visible) {
                logDebug("showWorkoutList: false");

                // Only the preview is shown. Courses that are neither from a plan nor 266 take
                // their totals from CourseInfo by course name. The others show planKcal with an
                // approximate sign, planTimeSec and planCount, which initPlanTexts fills for plan
                // courses.
                linearLayout.setVisibility(View.VISIBLE);
                constraintLayout2.setVisibility(View.GONE);
                // 计划类型卡路里展示
                if (!"type_from_plan".equals(typeFrom)
                        && (int)workoutId != 266) {
                    CourseInfo.Companion stats = CourseInfo.instance;
                    double cal = stats.getCourseCalories(this,courseName);
                    tvCal1.setText(CalorieFormatter.format(cal));
                    calories = cal;
                    int timeSec = stats.getCourseLevel(this,courseName);
                    tvTime1.setText(formatTimeValue(timeSec));
                    tvTime1Unit.setText(formatTimeUnit(timeSec, this));
                    tvCount1.setText(String.valueOf(stats.getCourseDuration(this,courseName)));
                } else {
                    tvCal1.setText("≈ " + planKcal);
                    tvTime1.setText(formatTimeValue(planTimeSec));
                    tvTime1Unit.setText(formatTimeUnit(planTimeSec, this));
                    tvCount1.setText(String.valueOf(planCount));
                    calories = planKcal;
                }
                // 部分课程预览界面不展示卡路里数据
                if (DailyData.isFaceCourse(this, (int)workoutId)) {
                    groupCal2.setVisibility(View.GONE);
                    gl22.setGuidelinePercent(0.3f);
                    gl32.setGuidelinePercent(0.7f);
                }

                // The preview always asks for a non-forced download; the call does nothing when
                // the course is already on the device.
                downloadTheWorkout(false);
                reportWorkoutShow();
            }
        }
    }



    /**
     * Without a network, shows the error state and returns. Otherwise, if the course is missing,
     * cancels any running download, logs the begin events only on the first attempt since the last
     * forced call, and keeps the new download's handle. A forced call resets the attempt count, so
     * a retry the user taps starts a new series.
     */
    private void downloadTheWorkout(boolean force) {
        if(!NetworkUtils.isNetworkConnected(this)) {
            logDownloadStep("downloadTheWorkout: 没网络情况下");
            setBtnStatus(STATUS_ERROR, 0);
            return;
        }
        if (force) {
            downloadAttempts = 0;
        }
        forceDownload = force;
        if (!CourseDownloadUtil.isDownloaded(this, workoutId)) {
            try {
                // A failing cancel is ignored so that the new download still starts.
                WorkoutResult downloadResult = this.downloadResult;
                if (downloadResult != null) {
                    downloadResult.cancel();
                }
            } catch (Exception ignored) {
            }
            if (downloadAttempts == 0) {
                logDownloadStep("下载开始: " + retryCount);
                WorkoutAnalytics.logDownloadBegin(workoutId);
                if ("type_from_daily".equals(typeFrom)) {
                    AnalyticsHelper.trackDailyCourseDetail(this, "课程下载开始数", "");
                }
            }
            downloadAttempts++;
            downloadResult = CourseDownloadUtil.downloadWorkout(this, workoutId);
        } else {
            logDebug("downloadTheWorkout: 已下载过此课程" + workoutId);
        }
    }

    /**
     * Flushes the logs, makes sure workoutVo is loaded and launches the exercise screen with the
     * id, day 0, source and content. A silenced start asks for a result with code 1001 and
     * click_start_type 1; a normal start uses type 0. If the course is not downloaded, only a
     * warning is logged.
     */
    private void clickStart(final boolean silenced) {
        // 开始前先刷新日志
        Logger.flush();
        loadWorkoutVo();
        if (CourseDownloadUtil.isDownloaded(this, workoutId)) {
            if (silenced) {
                ActivityLauncher.startForResult(this,
                        ExerciseActivity.class, exerciseRequest,
                        new Pair[] {
                                TuplesKt.to("EXTRA_WORKOUT_ID", workoutId),
                                TuplesKt.to("EXTRA_WORKOUT_DAY", 0),
                                TuplesKt.to("type_from", typeFrom),
                                TuplesKt.to("EXTRA_WORKOUT_VO", workoutVo),
                                TuplesKt.to("click_start_type", 1),
                        });
            } else {
                ActivityLauncher.start(this,
                        ExerciseActivity.class,
                        new Pair[] {
                                TuplesKt.to("EXTRA_WORKOUT_ID", workoutId),
                                TuplesKt.to("EXTRA_WORKOUT_DAY", 0),
                                TuplesKt.to("type_from", typeFrom),
                                TuplesKt.to("EXTRA_WORKOUT_VO", workoutVo),
                                TuplesKt.to("click_start_type", 0)
                        });
            }

            logDebug(silenced + ": ");
        } else {
            Log.w(logTag, "clickStart: \"exercise course is downloading...\"");
        }
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    /**
     * Caches findViewById results by id; a view that is not found is not cached, so a later call
     * looks for it again.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = viewCache;
        View v;
        if ((v = cache.get(id)) == null) {
            v = this.findViewById(id);
            if (v != null) {
                cache.put(id, v);
            } else {
                v = null;
            }
        }
        return v;
    }


    /**
     * Static bridge that workoutDataLoader uses to reach the private loader.
     */
    public static final InstructionInfo createInstructionFor(DailyWorkoutListActivity activity, Context context, long workoutId) {
        return activity.loadInstruction(context, workoutId);
    }

    /**
     * Reads the instruction info for the id with the page's workoutDay.
     */
    private final InstructionInfo loadInstruction(Context context, long workoutId) {
        return WorkoutInstructionHelper.instance.load(context, workoutId, workoutDay, "instruction");
    }

    /**
     * Static accessor that workoutDataLoader uses to read the current workoutId.
     */
    public static final long workoutIdOf(DailyWorkoutListActivity activity) {
        return activity.workoutId;
    }

    public static final void reportListStartFor(DailyWorkoutListActivity activity) {
        activity.reportListStart();
    }

    /**
     * Releases the adapter, pauses Glide and detaches the list. Exceptions are ignored so the
     * receiver is still unregistered after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            if (adapter != null) {
                adapter.releaseAll();
            }
            Glide.with(this).pauseRequests();
            if (adapter != null) {
                adapter.setItemClickListener(null);
            }
            RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
            }
            RecyclerView group = (RecyclerView) findCachedView(R.id.recyclerView);
            if (group != null) {
                group.removeAllViews();
            }
        } catch (Exception ignored) {
        }
        showFailedOnly = false;
        super.onDestroy();
        if (actReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actReceiver);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears Glide's memory cache when the system reports low memory.
        Glide.get(this).clearMemory();
    }

    /**
     * Pauses the adapter while the page is in the background; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        if (adapter != null) {
            adapter.pauseAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (adapter != null) {
            adapter.resumeAll();
        }
    }
}
