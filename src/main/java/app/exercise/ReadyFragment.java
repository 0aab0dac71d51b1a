/*
 * Runs the countdown before a workout's first action: a CountDownView animates over defaultSeconds
 * while onTimerEvent decrements countdownSeconds once per TimerEvent and passes it to the
 * ActionPresenter built by createTimer. bindData resets the shared presenter index to 0 and the
 * countdown state, then starts frame playback after layout and starts the countdown through
 * resumeVoice. The toggle pauses and resumes both the view and the ticking through state, and
 * every way of finishing goes through finishCountDown. finishCountDown records the elapsed
 * seconds, stops further ticks, posts ExerciseEvent to move on and clears the ready phase flag.
 * Protected hooks such as getDefaultSeconds, createTimer and isSoundOn let subclasses change the
 * timing and controls.
 */
package app.exercise;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workoutprocesslib.view.CountDownView;

import org.greenrobot.eventbus.ThreadMode;

import app.config.DrawableIds;
import app.config.Flags;
import app.config.LayoutIds;
import app.config.StringIds;
import app.config.ViewIds;
import events.ExerciseEvent;
import events.SettingsEvent;
import events.TimerEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import music.MusicHelper;
import app.presenter.ActionPresenter;
import app.presenter.DefaultActionPresenter;
import app.presenter.PresenterHolder;
import app.ui.dialog.VoiceSettingsDialog;

/**
 * Countdown screen before a workout starts. state 10 means the countdown is running and 11
 * means it is paused. countdownSeconds counts down from defaultSeconds, so defaultSeconds -
 * countdownSeconds is the time already spent.
 */
public class ReadyFragment extends BaseExerciseFragment implements View.OnClickListener {
    protected View rightView;
    protected View settingsView;
    protected View exitView;
    protected View helpView;
    protected CountDownView countDownView;
    protected TextView timeText;
    protected TextView nameText;
    protected FloatingActionButton playFab;
    protected FloatingActionButton toggleFab;
    /**
     * Set in bindData from isTimerEnabled and passed unchanged to every presenter tick.
     */
    protected boolean hasLoaded;
    protected int countdownSeconds = 10;
    protected View leftView;
    protected ViewGroup actionContainer;
    /**
     * Set once the countdown has finished so later timer events stop ticking; bindData clears it
     * for a new countdown.
     */
    protected boolean isPaused = false;
    public int defaultSeconds = 10;

    /**
     * Posted to the container so it runs after layout, when adjustPlayerSize can read real view
     * heights. The attached check is needed because the runnable may run after the fragment is
     * detached.
     */
    private void loadFrames() {
        actionContainer.post(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()) return;
                adjustPlayerSize();
                ActionFrames frames = workoutData.getActionFrames(workoutData.getCurrentAction().actionId);
                if (frames != null) {
                    actionPlayView.setPlayer(getPlayer());
                    actionPlayView.play(frames);
                }
            }
        });
    }

    protected void setupCountDown() {
        if(!isAdded()) return;
        if (countDownView == null) return;
        countDownView.setProgressDirection(getProgressDirection());
        countDownView.setOnCountdownEndListener(new CountDownView.CountdownEndListener() {
            @Override
            public void onEnd() {
               finishCountDown();
            }
        });
        // The speed is the full countdown length in seconds. The line width is 4 dp converted to
        // pixels, e.g. 8 px at density 2.0.
        countDownView.setSpeed(defaultSeconds);
        float density = getResources().getDisplayMetrics().density;
        countDownView.setProgressLineWidth(4 * density);
        countDownView.setShowProgressDot(false);
    }

    protected void onNextClick() {
        onBackRequested();
    }

    protected void onPlayClick() {
        finishCountDown();
    }

    /**
     * Resuming passes the seconds already spent so the view continues from there instead of
     * restarting, e.g. defaultSeconds 10 and countdownSeconds 7 resume at 3. toggleFab is used
     * without a null check; this method is reached from its own click.
     */
    protected void toggleCountDown() {
        if (state == 11) {
            state = 10;
            toggleFab.setImageResource(getToggleIconRes(true));
            if (countDownView != null) countDownView.startCountDown(defaultSeconds - countdownSeconds);
        } else {
            state = 11;
            toggleFab.setImageResource(getToggleIconRes(false));
            if (countDownView != null) countDownView.pause();
        }
    }

    /**
     * Records how long the user stayed on this screen, e.g. 10 - 4 = 6 seconds. isPaused makes
     * onTimerEvent ignore further ticks, and pauseVoice also pauses the countdown view before the
     * ExerciseEvent moves on.
     */
    protected void finishCountDown() {
        if (!isDataReady()) return;
        workoutData.recordReadyTime(defaultSeconds - countdownSeconds);
        isPaused = true;
        pauseVoice();
        EventBus.getDefault().post(new ExerciseEvent());
        workoutData.inReadyPhase = false;
    }

    protected void onQuitClick() {
        EventBus.getDefault().post(new SettingsEvent());
    }

    protected void onCountDownEnd() {
       finishCountDown();
    }

    /**
     * The paused state is set after the dialog is shown and cleared when it is dismissed, so the
     * countdown is held while the dialog is open.
     */
    protected void showExitDialog2() {
        VoiceSettingsDialog dialog = new VoiceSettingsDialog(getActivity());
        dialog.setCallback(new VoiceSettingsDialog.VoiceSettingsListener() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onDismiss() {
                setPausedState(false);
            }
        });
        dialog.show();
        setPausedState(true);
    }

    protected void showSettings() {
        EventBus.getDefault().post(new SettingsEvent(true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the countdown view is tall compared with the player, the player grows by a third of the
     * countdown height and the countdown narrows by the same amount. For example, countdown 300
     * and player 350 give 390 > 350, so the player becomes 450 and the countdown width 200.
     */
    protected void adjustPlayerSize() {
        if (countDownView != null) {
            int countdownHeight = countDownView.getHeight();
            int playerHeight = actionPlayView.getHeight();
            if (countdownHeight * 1.3 > playerHeight) {
                int delta = countdownHeight / 3;
                ViewGroup.LayoutParams params = actionPlayView.getLayoutParams();
                params.height = playerHeight + delta;
                countDownView.setWidth(countdownHeight - delta);
            }
        }
    }

    protected void bindName() {
        if (nameText != null) nameText.setText(workoutData.getCurrentExercise().name);
    }

    /**
     * Stops music when the view goes away so it does not keep playing after leaving this screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MusicHelper.instance.stopMusic(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Also pauses the countdown view so the animation stops with the voice.
     */
    @Override
    protected void pauseVoice() {
        super.pauseVoice();
        if (countDownView != null) countDownView.pause();
    }

    @Override
    protected boolean usesVoice() {
        return true;
    }

    @Override
    public void initViews() {
        countDownView = (CountDownView) findViewByIdSafe(ViewIds.ready_countdown);
        actionPlayView = (ActionPlayView) findViewByIdSafe(ViewIds.ready_action_view);
        timeText = (TextView) findViewByIdSafe(ViewIds.ready_time);
        nameText = (TextView) findViewByIdSafe(ViewIds.ready_name);
        playFab = (FloatingActionButton) findViewByIdSafe(ViewIds.ready_play);
        toggleFab = (FloatingActionButton) findViewByIdSafe(ViewIds.ready_toggle);
        leftView = findViewByIdSafe(ViewIds.ready_left);
        rightView = findViewByIdSafe(ViewIds.ready_right);
        settingsView = findViewByIdSafe(ViewIds.ready_settings);
        exitView = findViewByIdSafe(ViewIds.ready_exit);
        helpView = findViewByIdSafe(ViewIds.ready_help);
        actionContainer = (ViewGroup) findViewByIdSafe(ViewIds.ready_container);
    }

    /**
     * Forward switches use no animation; backward switches use the base animation.
     */
    @Override
    protected Animation createSwitchAnimation(boolean forward, int count) {
        return forward ? null : super.createSwitchAnimation(forward, count);
    }

    @Override
    public String getTitle() {
        return "Ready";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_ready;
    }

    /**
     * Resets the shared presenter index and every countdown field before starting, so a rebound
     * screen counts down from the start again. state 10 means the countdown runs as soon as
     * resumeVoice is called at the end.
     */
    @Override
    public void bindData() {
        super.bindData();
        if(!isDataReady()) return;
        PresenterHolder.instance.setIndex(0);
        applyStatusBarPadding(actionContainer);
        isPaused = false;
        state = 10;
        workoutPresenter = createTimer();
        hasLoaded = isTimerEnabled();
        defaultSeconds = getDefaultSeconds();
        countdownSeconds = defaultSeconds;
        if (workoutPresenter != null) {
            workoutPresenter.onReady(getContext());
        }
        if (playFab != null) {
            // The skip-to-start button appears only when this flag is on.
            if (Flags.enabled) {
                playFab.setVisibility(View.VISIBLE);
                playFab.setOnClickListener(this);
            } else {
                playFab.setVisibility(View.GONE);
            }
        }
        setupCountDown();
        if (timeText != null) timeText.setText(getString(StringIds.ready_heading));
        bindName();
        if (toggleFab != null) toggleFab.setOnClickListener(this);
        if (leftView != null) leftView.setOnClickListener(this);
        if (rightView != null) {
            // The right control is shown only when isSoundOn returns true, which it always does
            // here.
            if (isSoundOn()) {
                rightView.setVisibility(View.VISIBLE);
                rightView.setOnClickListener(this);
            } else {
                rightView.setVisibility(View.GONE);
            }
        }
        if (settingsView != null) {
            // The settings control is hidden when the workout has no video path.
            if (TextUtils.isEmpty(workoutData.getVideoPath(getActivity()))) {
                settingsView.setVisibility(View.GONE);
            } else {
                settingsView.setVisibility(View.VISIBLE);
                settingsView.setOnClickListener(this);
            }
        }
        if (exitView != null) {
            exitView.setOnClickListener(this);
        }
        if (helpView != null) {
            helpView.setOnClickListener(this);
        }
        loadFrames();
        resumeVoice();
    }

    @Override
    public void onBackRequested() {
        showExitDialog();
    }

    /**
     * The left control and play button both finish the countdown, and the right control goes
     * through onBackRequested to the exit dialog. The settings control posts SettingsEvent(true),
     * the help control a plain SettingsEvent, and the exit control opens the voice settings
     * dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.ready_play) onPlayClick();
        else if (id == ViewIds.ready_toggle) toggleCountDown();
        else if (id == ViewIds.ready_left) onCountDownEnd();
        else if (id == ViewIds.ready_right) onNextClick();
        else if (id == ViewIds.ready_settings) showSettings();
        else if (id == ViewIds.ready_exit) showExitDialog2();
        else if (id == ViewIds.ready_help) onQuitClick();
    }

    /**
     * Runs on the main thread for each TimerEvent. The check comes before the decrement, so from 0
     * it still goes to -1 once and ticks, then stops. A countdown of 10 ticks with 9 through -1,
     * eleven times in all. Exceptions are caught so one failing tick does not reach EventBus.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEvent(TimerEvent event) {
        super.onTimerEvent(event);
        try {
            if(!isDataReady()) return;
            if (countdownSeconds < 0 || isPaused) return;
            if (state == 11) return;
            --countdownSeconds;
            workoutPresenter.tick(getActivity(), countdownSeconds, defaultSeconds, hasLoaded, hasPendingActions(), isSoundEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While running (state 10) the view starts from 0 seconds spent. While paused it is given the
     * seconds already spent.
     */
    @Override
    protected void resumeVoice() {
        super.resumeVoice();
        if(countDownView == null) return;
        countDownView.startCountDown(state == 10 ? 0 : defaultSeconds - countdownSeconds);
    }

    protected boolean isSoundOn() {
        return true;
    }

    protected int getProgressDirection() {
        return 1;
    }

    /**
     * true asks for the icon shown while the countdown runs, false for the paused icon.
     */
    protected int getToggleIconRes(boolean pause) {
        if (pause) return DrawableIds.countdown_running_icon;
        return DrawableIds.countdown_paused_icon;
    }

    protected ActionPresenter createTimer() {
        return new DefaultActionPresenter(workoutData);
    }

    /**
     * The countdown length in seconds; bindData copies it into defaultSeconds and
     * countdownSeconds.
     */
    protected int getDefaultSeconds() {
        return 10;
    }
}
