/*
 * Shows an intro screen for one action of a workout, letting the user step through the workout's
 * action list and switch between a looping animation and a web-hosted video before starting the
 * exercise. onCreate reads the serialized WorkoutVo, start position and source type from the
 * intent, then binds views and calls setupViews, which draws the first action through
 * bindCurrentAction. Every prev/next click releases the current video helper and rebinds. The
 * animation/video choice flows through switchContent and updateContentState, which share the
 * showVideo choice, the current action's videoUrl and the lazily created videoHelper. Tapping the
 * bottom area launches ExerciseActivity with the same WorkoutVo and source type.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.tencent.shadow.core.runtime.ShadowActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kaixin.zouzou.R;
import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import config.FeatureFlags;
import app.course.Course;
import app.course.DailyData;
import exercise.ExerciseVo;
import app.actionplayer.LegacyActionPlayer;
import app.actionplayer.LottieActionPlayer;
import app.workout4.AnalyticsHelper;
import app.workout4.CourseDownloadUtil;
import app.util.StepUtils;
import app.util.ViewHelper;
import app.util.WebVideoHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DailyWorkoutIntroActivity extends ShadowActivity implements View.OnClickListener {
    private ConstraintLayout rootLayout;
    private ActionPlayView actionPlayView;
    private ImageView backView;
    private ImageView videoIcon;
    private ViewGroup webContainer;
    private ImageView prevView;
    private ImageView nextView;
    private ImageView startView;
    private TextView titleView;
    private TextView statusView;
    private TextView descView;
    private TextView startTextView;
    private TextView videoTextView;
    private View bottomArea;
    /**
     * Labels are read once in loadLabels; switchContent shows one of them as the underlined toggle
     * text, so loadLabels must run before the first switchContent call in setupViews.
     */
    private String videoLabel;
    private String animationLabel;

    /**
     * Video URL of the action currently bound; null means the action has no video, which hides the
     * toggle and makes every video path return early.
     */
    private String videoUrl;
    /**
     * Video URL taken from the current action's ExerciseVo; bindCurrentAction copies it into
     * videoUrl.
     */
    private String exerciseVideoUrl;
    private List<ActionListVo> actionList;
    private WorkoutVo workoutVo;
    private long workoutId;
    /**
     * Index into actionList of the displayed action; onClick keeps it between 0 and size-1.
     */
    private int position;
    private Course dailyWorkout;
    /**
     * Created lazily by initVideoPlayer or prepareVideoHelper, and dropped by releaseVideoHelper
     * on every action change, on player error and on destroy.
     */
    private WebVideoHelper videoHelper;
    /**
     * Source type from the intent: "type_from_plan" picks the plan background, and
     * "type_from_daily" enables analytics and the blue navigation bar.
     */
    private String fromType;

    /**
     * The user's stored choice: true shows the animation and offers a switch to video, false shows
     * the video. Only switchContent with change set, and bindCurrentAction when the action has no
     * video, write it.
     */
    boolean showVideo = true;
    // 0 while the animation is shown, 1 while the video view is shown
    protected int animationState = 0;

    private boolean isFromDaily() {
        return "type_from_daily".equals(fromType);
    }

    /**
     * Finds all views; the animation player is picked from feature flags, legacy first, and when
     * neither flag is on the view keeps the player it already had.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.root);
        actionPlayView = findViewById(R.id.ready_action_play_view);
        if (FeatureFlags.isImageMode()) {
            actionPlayView.setPlayer(new LegacyActionPlayer(this));
        } else if (FeatureFlags.isLottieMode()) {
            actionPlayView.setPlayer(new LottieActionPlayer(this));
        }
        backView = findViewById(R.id.iv_back);
        videoIcon = findViewById(R.id.iv_video);
        webContainer = findViewById(R.id.web_rl);
        prevView = findViewById(R.id.iv_prev);
        nextView = findViewById(R.id.iv_next);
        startView = findViewById(R.id.iv_start);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        statusView = findViewById(R.id.tv_status);
        startTextView = findViewById(R.id.tv_start);
        videoTextView = findViewById(R.id.tv_video);
        bottomArea = findViewById(R.id.v_bottom_area2);
    }

    /**
     * Loads the workout and position from the intent, finishing the activity and returning false
     * when the intent or the "DATA" extra is missing; callers must skip all setup on false.
     * POSITION defaults to 0.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }
        workoutVo = (WorkoutVo) intent.getSerializableExtra("DATA");
        position = intent.getIntExtra("POSITION", 0);
        fromType = intent.getStringExtra("type_from");

        if (workoutVo != null) {
            workoutId = workoutVo.getWorkoutId();
            actionList = workoutVo.getDataList();
        } else {
            finish();
            return false;
        }
        return true;
    }

    private void loadLabels() {
        this.videoLabel = getString(R.string.video);
        this.animationLabel = getString(R.string.animation);
    }

    /**
     * Shows the video for videoUrl: the first time it creates the helper and loads it into
     * webContainer, and afterwards it switches to the video view and reloads.
     */
    private void initVideoPlayer() {
        if (videoUrl == null) {
            return;
        }
        if (videoHelper == null) {
            videoHelper = new WebVideoHelper(this, videoUrl);
            Log.i("DailyWorkoutIntroAct-", "视频地址: " + videoUrl);
            videoHelper.load(webContainer, new WebVideoHelper.PlayerCallback() {
                @Override
                public void onError() {
                    try {
                        prepareVideoHelper();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    releaseVideoHelper();
                    switchContent(true, false);
                }

                @Override
                public void onReady() {
                    // The checks skip the switch when the helper was released before the player
                    // became ready, for example after moving to another action, or when the stored
                    // choice is back to animation.
                    if (videoHelper != null && !showVideo) {
                        switchContent(false, false);
                    }
                }
            });
        } else {
            switchContent(false, false);
            videoHelper.reload();
        }
    }

    private void setupViews() {
        if (fromType.equals("type_from_plan")) {
            rootLayout.setBackgroundResource(R.drawable.plan_bg);
        } else {
            rootLayout.setBackgroundResource(R.drawable.bg_daily);
        }
        // The navigation bar is blue only for daily entries; every other source, plan included,
        // gets the dark color.
        ViewHelper.applyNavigationBarColorIfSupported(
                this,
                "type_from_daily".equals(this.fromType) ? R.color.blue_1a5cab : R.color.dark_16131c);
        backView.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        videoTextView.setOnClickListener(this);
        bottomArea.setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        // Lets long descriptions scroll inside descView.
        descView.setMovementMethod(new ScrollingMovementMethod());
        startTextView.setText(R.string.start);

        // Starts in animation mode and saves that as the stored choice before the first action is
        // bound.
        switchContent(true, true);
        bindCurrentAction();
    }

    private void releaseVideoHelper() {
        if (videoHelper != null) {
            videoHelper.release();
            videoHelper = null;
        }
    }

    /**
     * Shows the animation when showVideo is true and the video container otherwise, and sets the
     * toggle to offer the other mode; true, for example, shows the video icon with the underlined
     * video label. Only when change is true is the argument saved to the field, so transient
     * switches after errors or readiness leave the user's choice intact.
     */
    private void switchContent(boolean showVideo, boolean change) {
        if (change) {
            this.showVideo = showVideo;
        }
        int animationVisibility = showVideo ? View.VISIBLE : View.INVISIBLE;
        int videoVisibility = showVideo ? View.INVISIBLE : View.VISIBLE;
        actionPlayView.setVisibility(animationVisibility);
        webContainer.setVisibility(videoVisibility);
        int iconRes;
        String tip;
        if (showVideo) {
            iconRes = R.drawable.vector_ic_sw_video;
            tip = this.videoLabel;
        } else {
            iconRes = R.drawable.ic_animation;
            tip = this.animationLabel;
        }
        videoIcon.setImageResource(iconRes);
        Spanned spanned = StepUtils.underlineSpanned(tip);
        videoTextView.setText(spanned);

        animationState = showVideo ? 0 : 1;
    }

    /**
     * Brings the player in line with the visibility switchContent just set: in animation mode it
     * pauses any video, and in video mode it falls back to openInYoutube and the animation below
     * API 21, or otherwise shows and loads the video.
     */
    private void updateContentState() {
        if (videoUrl == null) {
            return;
        }
        boolean animationMode = webContainer.getVisibility() != View.VISIBLE;
        if (animationMode) {
            switchContent(true, false);
            if (videoHelper != null) {
                videoHelper.pauseVideo2();
            }
        } else {
            if (!supportsVideo()) {
                try {
                    prepareVideoHelper();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                releaseVideoHelper();
                switchContent(true, false);
            } else {
                switchContent(false, false);
                initVideoPlayer();
            }
        }
    }

    /**
     * Builds the intent this activity reads: DATA holds the serialized workout, POSITION the
     * starting action and type_from the source type.
     */
    public static void launch(Context context, WorkoutVo workoutVo, int day, int position, String type_from) {
        Intent intent = new Intent(context, DailyWorkoutIntroActivity.class);
        intent.putExtra("DATA", workoutVo);
        intent.putExtra("DAY", day);
        intent.putExtra("POSITION", position);
        intent.putExtra("type_from", type_from);
        context.startActivity(intent);
    }

    private boolean supportsVideo() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Redraws everything for actionList[position]: it restarts the animation with that action's
     * frames, fills title and description from its ExerciseVo, updates prev/next and the counter,
     * then reapplies the stored display mode.
     */
    private void bindCurrentAction() {
        if (this.actionList == null || workoutVo == null) return;
        if (position >= this.actionList.size()) return;
        int size = this.actionList.size();
        ActionListVo actionListVo = this.actionList.get(position);
        if (actionListVo == null) {
            return;
        }
        ActionFrames actionFrames = workoutVo.getActionFramesMap().get(actionListVo.actionId);
        actionPlayView.stop();
        if (actionFrames != null) actionPlayView.play(actionFrames);
        Map<Integer, ExerciseVo> exerciseVoMap = workoutVo.getExerciseVoMap();
        exerciseVideoUrl = null;
        titleView.setText("");
        descView.setText("");
        if (exerciseVoMap != null) {
            ExerciseVo exerciseVo = exerciseVoMap.get(actionListVo.actionId);
            if (exerciseVo != null) {
                exerciseVideoUrl = exerciseVo.videoUrl;
                titleView.setText(exerciseVo.name);
                // The stored description holds literal backslash-n sequences, which are turned
                // into real line breaks.
                descView.setText(exerciseVo.description.replace("\\n", "\n"));
            }
        }
        videoUrl = this.exerciseVideoUrl;
        // With five actions at position 0, prev is disabled and tinted with the disable color,
        // next stays white and the status reads "1/5"; at position 4 next is disabled instead.
        boolean first = position == 0;
        boolean last = position == size - 1;
        prevView.setEnabled(!first);
        int disableColor = getResources().getColor(R.color.color_disable_pre_next);
        prevView.setColorFilter(first ? disableColor : Color.WHITE);
        nextView.setEnabled(!last);
        nextView.setColorFilter(last ? disableColor : Color.WHITE);
        statusView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, size));

        if (!showVideo && videoHelper != null) {
            videoHelper.setVideoUrl(videoUrl);
        }
        // An action without a video cannot stay in video mode, so the stored choice is reset to
        // animation.
        if (!showVideo && videoUrl == null) showVideo = true;

        if (videoUrl == null) {
            videoIcon.setVisibility(View.INVISIBLE);
            videoTextView.setVisibility(View.INVISIBLE);
        } else {
            videoIcon.setVisibility(View.VISIBLE);
            videoTextView.setVisibility(View.VISIBLE);
        }
        // Applies the mode without saving it, then lets updateContentState pause, fall back or
        // load the video for the new URL.
        switchContent(showVideo, false);
        updateContentState();

        Log.e("videoUrl", ": " + videoUrl);
    }

    /**
     * Makes sure a helper exists for videoUrl and calls its openInYoutube; this is the fallback
     * when the in-page player fails or the device is below API 21.
     */
    private void prepareVideoHelper() {
        if (videoUrl == null) {
            return;
        }
        if (videoHelper == null) {
            videoHelper = new WebVideoHelper(this, videoUrl);
        }
        videoHelper.openInYoutube();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String track = "";
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_next) {
            // Next is ignored on the last action and prev on the first, so position stays in
            // range.
            if (position >= actionList.size() - 1) return;
            position++;
            // The old helper is released before rebinding, so initVideoPlayer builds a new one for
            // the next action's URL.
            releaseVideoHelper();
            bindCurrentAction();
            // Tracking labels are set only for daily entries; an empty label skips the event at
            // the end of onClick.
            track = isFromDaily() ? "下一个动作点击" : "";
        } else if (id == R.id.iv_prev) {
            if (position == 0) return;
            position--;
            releaseVideoHelper();
            bindCurrentAction();
            track = isFromDaily() ? "上一个动作点击" : "";
        } else if (id == R.id.iv_video || id == R.id.tv_video) {
            // The video click is logged only when switching away from the animation, and only for
            // daily entries with a known course.
            if (animationState == 0 && isFromDaily() && dailyWorkout != null) {
                ActionListVo actionListVo = actionList.get(position);
                String eventCategory = DailyData.getCategoryName(this, dailyWorkout.getCategory());
                String eventAction = workoutId + "_" + actionListVo.actionId;
                AnalyticsHelper.trackDailyWorkoutDetail(this, "action_clickVideo", eventCategory + "_" + eventAction);
            }
            // Flips and saves the stored choice, then loads or pauses the video to match.
            switchContent(!showVideo, true);
            updateContentState();
        } else if (id == R.id.v_bottom_area2) {
            {
                // The exercise starts only when removeWorkout returns true and a workout is
                // loaded; otherwise only a log line is written. The start event is tracked in both
                // cases.
                boolean canStart = CourseDownloadUtil.removeWorkout(this, workoutId);
                if (canStart && workoutVo != null) {
                    Intent intent = new Intent(this, ExerciseActivity.class);
                    intent.putExtra("EXTRA_WORKOUT_ID", workoutId);
                    intent.putExtra("EXTRA_WORKOUT_DAY", 0);
                    intent.putExtra("EXTRA_WORKOUT_VO", workoutVo);
                    intent.putExtra("type_from", fromType);
                    startActivity(intent);
                } else {
                    Log.e("DailyWorkoutIntroAct-", "onClick: \"exercise course is downloading...\"");
                }
                if (isFromDaily() && dailyWorkout != null) {
                    ActionListVo actionListVo = actionList.get(position);
                    String eventCategory = DailyData.getCategoryName(this, dailyWorkout.getCategory());
                    String eventAction = workoutId + "_" + actionListVo.actionId;
                    AnalyticsHelper.trackDailyWorkoutDetail(this, "action_start", eventCategory + "_" + eventAction);
                }

            }
        }
        if (!TextUtils.isEmpty(track)) {
            AnalyticsHelper.trackDailyWorkoutDetail(this, track, "");
        }
    }

    /**
     * If readIntent has already finished the activity, nothing else runs. The show event is
     * tracked before views are bound, using the course looked up by workoutId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_workout_intro);
        if (readIntent()) {
            dailyWorkout = DailyData.getCourseById(workoutId);
            if (isFromDaily() && dailyWorkout != null) {
                ActionListVo actionListVo = actionList.get(position);
                String eventCategory = DailyData.getCategoryName(this, dailyWorkout.getCategory());
                String eventAction = workoutId + "_" + actionListVo.actionId;
                AnalyticsHelper.trackDailyWorkoutDetail(this, "action_show", eventCategory + "_" + eventAction);
            }
            ViewHelper.setTransparentStatusBar(this);
            bindViews();
            loadLabels();
            setupViews();
        }
    }

    /**
     * Releases the video helper first, then detaches click listeners and tears down the animation
     * player and web container; any exception during teardown is printed instead of thrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseVideoHelper();
        try {
            if (backView != null && bottomArea != null && videoTextView != null && videoIcon != null && prevView != null && nextView != null) {
                backView.setOnClickListener(null);
                videoIcon.setOnClickListener(null);
                videoTextView.setOnClickListener(null);
                bottomArea.setOnClickListener(null);
                prevView.setOnClickListener(null);
                nextView.setOnClickListener(null);
            }
            if (actionPlayView != null) {
                actionPlayView.stop();
                actionPlayView.release();
                actionPlayView.setPlayer(null);
                actionPlayView.removeAllViews();
            }
            if (webContainer != null) {
                webContainer.removeAllViews();
                webContainer.clearFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
