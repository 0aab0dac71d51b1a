/*
 * Shows the pause screen over a running exercise. A fragment starts it for a result, passing a
 * serialized WorkoutVo and the index of the current action. onCreate first loads the workout and
 * stops when there is none, then initViews and initData look up the action, play its animation and
 * show its name with a question icon that opens ExerciseInfoActivity. Restart returns result 1000,
 * quit returns 1001, and resume or back finish without setting a result. The animation player
 * pauses and resumes with the activity and is released in onDestroy.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import app.view.DensityUtils;
import app.util2.Logger;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.kaixin.zouzou.R;
import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import app.actionplayer.ActionPlayer;
import app.actionplayer.LegacyActionPlayer;
import app.actionplayer.LottieActionPlayer;
import exercise.ExerciseVo;
import config.FeatureFlags;
import app.exercise.BaseExerciseActivity;
import android.text.style.ImageSpan;
import app.util.ErrorLogger;
import app.util.ViewHelper;

import steptracker.stepcounter.pedometer.BaseActivity;

import java.util.ArrayList;

/**
 * 训练暂停页
 */
public class PauseActivity extends BaseActivity implements View.OnClickListener {

    private ActionPlayView actionPlayView;
    private TextView nameView;
    private ImageView backIcon;
    private TextView resumeView;
    private TextView quitView;
    private TextView restartView;
    private View bgView;
    /**
     * Filled by loadWorkoutFromIntent before initViews runs; initData returns at once while it is
     * null.
     */
    private WorkoutVo workout;

    //获取当前运动的信息
    private ActionListVo currentAction;

    /**
     * Acts only while playing: it pauses and detaches the views. A player that is already paused
     * is left to onDestroy.
     */
    private void releasePlayer() {
        if (actionPlayView != null && actionPlayView.isPlaying()) {
            actionPlayView.pause();
            actionPlayView.removeAllViews();
        }
    }

    /**
     * The result means "already finishing": true tells onCreate to stop before touching any views.
     */
    private boolean loadWorkoutFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        }
        workout = (WorkoutVo) intent.getSerializableExtra("tag_obj");
        if (workout == null) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * 启动页面
     *
     * @param index ActionListVo index
     */
    public static void start(Fragment fragment, int requestCode,
                             WorkoutVo workoutVo, int index, String typeFrom) {
        // Starts only while the fragment is added; its activity provides the context. The result
        // comes back to the fragment through requestCode.
        if (fragment != null && fragment.isAdded()) {
            Intent intent = new Intent(fragment.getActivity(), PauseActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("tag_obj", workoutVo);
            intent.putExtra("type_from", typeFrom);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected int getThemeColor() {
        if ("type_from_daily".equals(BaseExerciseActivity.info.getFromType())) {
            return R.color.blue_1a5cab;
        } else {
            return R.color.dark_16131c;
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    public void initViews() {
        bgView = findViewById(R.id.view_bg);
        nameView = (TextView) findViewById(R.id.tv_exercise_name);
        actionPlayView = (ActionPlayView) findViewById(R.id.ready_action_play_view);
        restartView = (TextView) findViewById(R.id.tv_restart);
        quitView = (TextView) findViewById(R.id.tv_quit);
        resumeView = (TextView) findViewById(R.id.tv_resume);
        backIcon = (ImageView) findViewById(R.id.iv_back);
    }

    public int getLayoutId() {
        return R.layout.activity_paused;
    }

    /**
     * Image mode is checked first, so if both flags are on the legacy player wins. With neither
     * flag on, null is returned and handed to setPlayer.
     */
    public ActionPlayer createPlayer() {
        if (FeatureFlags.isImageMode()) {
            return new LegacyActionPlayer(this);
        }

        if (FeatureFlags.isLottieMode()) {
            return new LottieActionPlayer(this);
        }

        return null;
    }

    public void initData() {
        if (workout == null) {
            return;
        }
        // getFromType() must not be null here, because equals is called on it.
        String type = BaseExerciseActivity.info.getFromType();
        if (type.equals("type_from_daily")) {
            bgView.setBackgroundResource(R.drawable.bg_daily);
        } else {
            bgView.setBackgroundResource(R.drawable.plan_bg);
        }

        ViewHelper.setTransparentStatusBar(this);
        int top = DensityUtils.dpToPx(this, 8.0F);
        int statusBarHeight = Logger.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams lParams = (ConstraintLayout.LayoutParams) backIcon
                .getLayoutParams();
        lParams.setMargins(top, statusBarHeight, top, top);

        // The cast needs the list to be an ArrayList, or null.
        ArrayList<ActionListVo> actionListVos = (ArrayList<ActionListVo>) workout.getDataList();
        // A missing extra gives -1, which fails the range check below. With 5 actions, only
        // indexes 0 to 4 pass.
        int index = getIntent().getIntExtra("index", -1);
        // Each early return from here on also skips binding the click listeners. The restart,
        // quit, resume and name views then do nothing.
        if (actionListVos == null || actionListVos.size() == 0
                || index < 0 || index >= actionListVos.size()) {
            return;
        }
        ActionListVo actionVo = actionListVos.get(index);
        currentAction = actionVo;
        if (actionVo == null) {
            return;
        }
        int actionId = actionVo.actionId;
        Log.i("PauseActivity-", "initViews: " + actionId);
        if (workout.getExerciseVoMap() == null) {
            return;
        }
        // The exercise map is keyed by actionId, the same key used for the frames map below.
        ExerciseVo exerciseVo = workout.getExerciseVoMap().get(actionId);
        if (exerciseVo == null) {
            return;
        }

        // 显示ActionFrames
        if (workout.getActionFramesMap() != null) {
            ActionFrames actionFrames = workout.getActionFramesMap().get(actionId);
            if (actionFrames != null) {
                actionPlayView.setPlayer(createPlayer());
                actionPlayView.play(actionFrames);
            }
        }

        restartView.setOnClickListener(this);
        quitView.setOnClickListener(this);
        resumeView.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        nameView.setOnClickListener(this);

        // 在动作名称后面追加问号图标
        int size = DensityUtils.dpToPx(this, 15.0F);
        Drawable drawable = getResources().getDrawable(
                R.drawable.ic_question);
        drawable.setBounds(0, 0, size, size);
        ImageSpan imageSpan = new ImageSpan(drawable);
        String ssb = exerciseVo.name + "  ";
        SpannableString spannableString = new SpannableString(ssb);
        spannableString.setSpan(imageSpan, ssb.length() - 1, ssb.length(), 1);
        nameView.setText(spannableString);

    }

    /**
     * Restart and quit set their result codes and fall through to finish(). Resume and back finish
     * without calling setResult. The name click and unknown views return early, so the pause
     * screen stays open under ExerciseInfoActivity.
     */
    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == R.id.tv_restart) {
            setResult(1000);
            if (BaseExerciseActivity.info.getFromType().equals("type_from_daily")) {
                ErrorLogger.trackEventWithLabel(getBaseContext(),
                        "pause_page",
                        "restart exercise", "");
            }
        } else if (vID == R.id.tv_quit) {
            setResult(1001);
            if (BaseExerciseActivity.info.getFromType().equals("type_from_daily")) {
                ErrorLogger.trackEventWithLabel(getBaseContext(),
                        "pause_page",
                        "quit", "");
            }
        } else if (vID == R.id.tv_resume) {
            if (BaseExerciseActivity.info.getFromType().equals("type_from_daily")) {
                ErrorLogger.trackEventWithLabel(getBaseContext(),
                        "pause_page",
                        "resume", "");
            }
        } else if (vID == R.id.iv_back) {
            releasePlayer();
            if (BaseExerciseActivity.info.getFromType().equals("type_from_daily")) {
                ErrorLogger.trackEventWithLabel(getBaseContext(),
                        "pause_page",
                        "left_top_back", "");
            }
        } else if (vID == R.id.tv_exercise_name) {
            // The workout is read again from the intent extra here, not from the field.
            WorkoutVo workoutVo = (WorkoutVo) getIntent()
                    .getSerializableExtra("tag_obj");
            if (workoutVo != null && currentAction != null) {
                Log.i("PauseActivity-", "onClick: error" + currentAction.actionId);
                ExerciseInfoActivity.launch(this, workoutVo, currentAction);
                return;
            }
            return;
        } else {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the intent check, so a finishing activity still inflates its
        // views.
        setContentView(getLayoutId());
        if (loadWorkoutFromIntent()) {
            return;
        }
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses, releases, detaches the player and clears the views. The try/catch keeps a
        // failure in any of these steps from escaping onDestroy.
        if (actionPlayView != null) {
            try {
                actionPlayView.pause();
                actionPlayView.release();
                actionPlayView.setPlayer(null);
                actionPlayView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key releases a playing animation before the default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releasePlayer();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pausing only a playing view avoids a redundant pause when the activity leaves the
        // foreground.
        if (actionPlayView != null && actionPlayView.isPlaying()) {
            actionPlayView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // resume is called only when the view is not already playing, which covers returning from
        // ExerciseInfoActivity or the background.
        if (actionPlayView != null && !actionPlayView.isPlaying()) {
            actionPlayView.resume();
        }
        super.onResume();
    }
}
