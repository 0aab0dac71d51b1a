/*
 * Runs one exercise step on screen: it binds the current action from workoutData, shows either the
 * timed or the untimed set of controls, and drives a progress ring, a remaining-time label and a
 * 3-2-1 countdown from TimerEvent ticks. bindData must run after initViews, because it reads the
 * view fields initViews fills and calls bindAction, which creates workoutPresenter and sets
 * isRestMode before the visibility branch tests it. After that, each timer tick advances tickCount
 * and elapsedSeconds and hands them to the presenter, which reports back through callbacks. User
 * taps go through one throttled ClickHandler and become EventBus events (ControlEvent, NextEvent,
 * SettingsEvent) or a dialog.
 */
package app.exercise;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peppa.widget.ActionPlayView;
import com.tencent.shadow.core.runtime.ShadowActivity;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workoutprocesslib.view.ProgressLayout;

import app.config.ColorRes;
import app.config.Flags;
import app.config.LayoutIds;
import app.config.StringIds;
import app.config.ViewIds;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ui.dialog.TipPopup;
import app.ui.dialog.VoiceSettingsDialog;

import analytics2.EventTracker;

import callbacks.StringCallback;

import events.ControlEvent;
import events.NextEvent;
import events.SettingsEvent;
import events.TimerEvent;

import exercise.ExerciseVo;

import music.MusicHelper;

import app.presenter.ActionPresenter;
import app.presenter.ActionPresenterImpl;
import config.ThrottledClickListener;
import app.util.DensityUtil;
import app.presenter.PresenterHolder;
import helper.ProgressAnimator;

import org.greenrobot.eventbus.ThreadMode;

public class ActionFragment extends BaseExerciseFragment {

    protected TextView countdownText;
    protected View containerView;
    private TipPopup tipPopup;
    protected ProgressLayout progressLayout;
    protected ConstraintLayout rootLayout;
    protected View restView;
    protected TextView totalTimeText, remainingText;
    protected TextView repsText, nameText, indexText, infoText;
    protected ImageButton closeButton;
    protected ImageView videoButton, helpButton, settingsButton;
    protected FloatingActionButton fabPlay, skipButton;
    protected View replayView, pauseView, nextView, skipView,previousView, tipView, helpView;
    protected TextView titleText;

    /**
     * Set back to false at the start of every bindData call.
     */
    protected boolean isFinished = false;

    protected boolean isTimed;

    /**
     * Copied from workoutData.isTimeBased() in bindAction; when true, onTimerEvent counts seconds
     * itself instead of asking the presenter for a count.
     */
    protected boolean isRestMode;
    /**
     * Filled from hasPendingActions() in bindAction and passed to the presenter on every count
     * tick.
     */
    protected boolean isVoiceEnabled = false;
    /**
     * Countdown numbers still to show; resetCounters sets it to 3 when a countdown applies and to
     * -1 otherwise, and onTimerEvent also sets -1 once the countdown has ended, so any value at or
     * below zero means ticks drive progress.
     */
    protected int countdownTicks = 3;
    /**
     * Seconds done in the current action; shown by showRemainingTime and fed to the progress ring
     * and the secondary bar.
     */
    protected int elapsedSeconds;

    @Override
    public String getTitle() {
        return "DoAction";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragmentAction;
    }

    @Override
    public void bindData() {
        // The early return below leaves the base class bound but the views untouched when data is
        // missing.
        super.bindData();
        isFinished = false;
        if (!isDataReady()) {
            return;
        }
        // bindAction runs before the visibility branch because it sets isRestMode, and it also
        // creates workoutPresenter, which the end of this method uses.
        PresenterHolder.instance.setIndex(1);
        applyStatusBarPadding(rootLayout);
        isTimed = isTimerEnabled();
        bindAction();
        if (fabPlay != null) {
            if (Flags.testMode) {
                fabPlay.setVisibility(View.VISIBLE);
            } else {
                fabPlay.setVisibility(View.GONE);
            }
        }
        // Timed and time-based actions show the timer, progress and playback controls; untimed
        // ones show the rest, close, skip, previous and tip views instead.
        if (isTimed || isRestMode) {
            if (containerView != null) {
                containerView.setVisibility(View.VISIBLE);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            if (totalTimeText != null) {
                totalTimeText.setVisibility(View.VISIBLE);
            }
            if (remainingText != null) {
                remainingText.setVisibility(View.VISIBLE);
            }
            if (replayView != null) {
                replayView.setVisibility(View.VISIBLE);
            }
            if (pauseView != null) {
                pauseView.setVisibility(View.VISIBLE);
            }
            if (nextView != null) {
                nextView.setVisibility(View.VISIBLE);
            }
            if (skipButton != null) {
                skipButton.setVisibility(View.VISIBLE);
            }
            if (restView != null) {
                restView.setVisibility(View.GONE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
            if (skipView != null) {
                skipView.setVisibility(View.GONE);
            }
            if (previousView != null) {
                previousView.setVisibility(View.GONE);
            }
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
        } else {
            if (containerView != null) {
                containerView.setVisibility(View.GONE);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.INVISIBLE);
            }
            if (totalTimeText != null) {
                totalTimeText.setVisibility(View.GONE);
            }
            if (remainingText != null) {
                remainingText.setVisibility(View.GONE);
            }
            if (replayView != null) {
                replayView.setVisibility(View.GONE);
            }
            if (pauseView != null) {
                pauseView.setVisibility(View.GONE);
            }
            if (nextView != null) {
                nextView.setVisibility(View.GONE);
            }
            if (skipButton != null) {
                skipButton.setVisibility(View.GONE);
            }
            if (restView != null) {
                restView.setVisibility(View.VISIBLE);
            }
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
            if (skipView != null) {
                skipView.setVisibility(View.VISIBLE);
            }
            if (previousView != null) {
                previousView.setVisibility(View.VISIBLE);
            }
            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
            }
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new ClickHandler());
        }
        if (fabPlay != null) {
            fabPlay.setOnClickListener(new ClickHandler());
        }
        if (videoButton != null) {
            // The video button only appears when workoutData returns a non-empty video path for
            // this activity.
            if (TextUtils.isEmpty(workoutData.getVideoPath(getActivity()))) {
                videoButton.setVisibility(View.GONE);
            } else {
                videoButton.setVisibility(View.VISIBLE);
            }
            videoButton.setOnClickListener(new ClickHandler());
        }
        if (helpButton != null) {
            helpButton.setOnClickListener(new ClickHandler());
        }
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new ClickHandler());
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(new ClickHandler());
        }
        if (helpView != null) {
            if (showHelpButton()) {
                helpView.setVisibility(View.VISIBLE);
                helpView.setOnClickListener(new ClickHandler());
            } else {
                helpView.setVisibility(View.GONE);
            }
        }
        if (progressLayout != null) {
            progressLayout.setAutoProgress(isAutoProgress());
            // A timed action gets four progress steps per second; for example, time 30 with auto
            // progress gives a maximum of 30 * 4 - 1 = 119, while a time-based action of 30 gets
            // 29.
            if (isTimed && !isRestMode) {
                progressLayout.setMaxProgress(workoutData.getCurrentAction().time * 4 - (isAutoProgress() ? 1 : 0));
            } else {
                progressLayout.setMaxProgress(workoutData.getCurrentAction().time - 1);
            }
            progressLayout.setCurrentProgress(0);
        }
        buildProgressSegments(loadingBar, paddingContainer);
        setClickListeners();
        // When the presenter finishes its start-of-action step, the first countdown number is
        // shown and countdownTicks drops from 3 to 2, so later timer ticks show 2 and 1. With no
        // countdown (-1), the presenter starts the action at once.
        workoutPresenter.onActionEnd(getActivity(), 0, new ActionPresenter.PresenterCallback() {
            @Override
            public void onComplete() {
                resumeVoice();
                if (countdownTicks > 0) {
                    showCountdown(countdownTicks);
                    countdownTicks--;
                } else {
                    workoutPresenter.start(getActivity());
                }
            }
        });
    }


    /**
     * Subclasses can return false so that resetCounters sets countdownTicks to -1 even in rest or
     * countdown mode.
     */
    protected boolean canStartCountdown() {
        return true;
    }

    @Override
    public void onBackRequested() {
        showExitDialog();
    }

    protected void onStopClicked() {
        EventBus.getDefault().post(new ControlEvent());
    }

    protected void onSkipAction() {
        onBackRequested();
    }

    /**
     * When video button is clicked
     */
    protected void onVideoClicked() {
        EventBus.getDefault().post(new SettingsEvent(true));
    }

    /**
     * When settings button is clicked
     */
    protected void onSettingsClicked() {
        EventBus.getDefault().post(new SettingsEvent());
    }

    /**
     * Opening the voice dialog pauses the step, and dismissing it resumes; onChanged does nothing.
     */
    protected void onHelpClicked() {
        VoiceSettingsDialog voiceSettingsDialog = new VoiceSettingsDialog(getActivity());
        voiceSettingsDialog.setCallback(new VoiceSettingsDialog.VoiceSettingsListener() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onDismiss() {
                setPausedState(false);
            }
        });
        voiceSettingsDialog.show();
        setPausedState(true);
    }

    protected void onSkipClicked() {
        EventBus.getDefault().post(new NextEvent());
    }

    protected void onReplayClicked() {
        EventBus.getDefault().post(new ControlEvent(false, true));
    }

    /**
     * Stores switch_direction = 1 in the fragment arguments before posting a ControlEvent(false,
     * false). Any exception, such as from absent arguments, is caught and printed, so no event is
     * posted in that case.
     */
    private void onPreviousClicked() {
        if (!isDataReady()) {
            return;
        }
        EventTracker.logClick(getActivity(), "运动页面-点击previous");
        try {
            Bundle b = getArguments();
            b.putInt("switch_direction", 1);
            EventBus.getDefault().post(new ControlEvent(false, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onNextClicked() {
        EventBus.getDefault().post(new NextEvent());
    }

    protected void onPauseClicked() {
        EventBus.getDefault().post(new ControlEvent());
    }

    @Override
    public void initViews() {
        // Each lookup goes through findViewByIdSafe, and every later use of these fields checks
        // for null first, except the countdown, name, info, remaining and reps texts inside their
        // helpers.
        rootLayout = (ConstraintLayout) findViewByIdSafe(ViewIds.rootLayout);
        videoButton = (ImageView) findViewByIdSafe(ViewIds.videoButton);
        actionPlayView = (ActionPlayView) findViewByIdSafe(ViewIds.actionPlayView);
        containerView = findViewByIdSafe(ViewIds.containerView);
        fabPlay = (FloatingActionButton) findViewByIdSafe(ViewIds.fabPlay);
        titleText = (TextView) findViewByIdSafe(ViewIds.titleText);
        progressLayout = (ProgressLayout) findViewByIdSafe(ViewIds.progressLayout);
        totalTimeText = (TextView) findViewByIdSafe(ViewIds.totalTimeText);
        remainingText = (TextView) findViewByIdSafe(ViewIds.remainingText);
        repsText = (TextView) findViewByIdSafe(ViewIds.repsText);
        nameText = (TextView) findViewByIdSafe(ViewIds.nameText);
        indexText = (TextView) findViewByIdSafe(ViewIds.indexText);
        infoText = (TextView) findViewByIdSafe(ViewIds.infoText);
        helpButton = (ImageView) findViewByIdSafe(ViewIds.helpButton);
        settingsButton = (ImageView) findViewByIdSafe(ViewIds.settingsButton);
        skipButton = (FloatingActionButton) findViewByIdSafe(ViewIds.skipButton);
        replayView = findViewByIdSafe(ViewIds.replayView);
        pauseView = findViewByIdSafe(ViewIds.pauseView);
        nextView = findViewByIdSafe(ViewIds.nextView);
        countdownText = (TextView) findViewByIdSafe(ViewIds.countdownText);
        restView = findViewByIdSafe(ViewIds.restView);
        closeButton = (ImageButton) findViewByIdSafe(ViewIds.closeButton);
        skipView = findViewByIdSafe(ViewIds.skipView);
        previousView = findViewByIdSafe(ViewIds.previousView);
        tipView = findViewByIdSafe(ViewIds.tipView);
        loadingBar = (ProgressBar) findViewByIdSafe(ViewIds.loadingBar);
        paddingContainer = (ViewGroup) findViewByIdSafe(ViewIds.paddingContainer);
        helpView = findViewByIdSafe(ViewIds.helpView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The test-mode tip popup follows fragment visibility: it is dismissed when hidden and
        // shown again when visible.
        if (hidden) {
            dismissTip();
        } else {
            showTip();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerEvent(TimerEvent event) {
        super.onTimerEvent(event);
        try {
            // State 11 stops all tick handling; resetCounters sets state to 10 for each new
            // action.
            if (state == 11) {
                return;
            }
            // Each countdown tick shows the next number and returns without advancing progress.
            // The tick that finds countdownTicks at 0 hides the text, sets -1 so this happens
            // once, asks the presenter to end the countdown, and then carries on to count this
            // same tick.
            if (isRestMode || isCountingDown()) {
                if (countdownTicks > 0) {
                    showCountdown(countdownTicks);
                    countdownTicks--;
                    return;
                }
                if (countdownTicks == 0) {
                    countdownTicks = -1;
                    countdownText.setVisibility(View.GONE);
                    workoutPresenter.finishCountdown(getActivity(), new StringCallback() {
                        @Override
                        public void onResult(String val) {
                            onCountdownFinished();
                        }
                    });
                }
            }
            tickCount++;
            if (progressLayout != null && !progressLayout.isRunning()) {
                progressLayout.start();
            }
            // In rest mode one tick is one second. With time 30, elapsedSeconds climbs from 0 to
            // 30 over 30 ticks, and the tick that finds 30 > 29 pauses voice and posts the stop
            // ControlEvent.
            if (isRestMode) {
                if (elapsedSeconds <= workoutData.getCurrentAction().time - 1) {
                    updateProgress();
                    elapsedSeconds++;
                    workoutData.currentProgress = elapsedSeconds;
                    workoutPresenter.onTimeTick(getActivity(), elapsedSeconds, isTimed, isSoundEnabled());
                } else {
                    updateProgress();
                    pauseVoice();
                    onStopClicked();
                }
            } else {
                // Other actions let the presenter compute the count. For timed ones, the listener
                // maps presenter progress p to elapsedSeconds = p - 1 and stops once p reaches
                // time + 1, so with time 30 the stop comes at p = 31.
                workoutPresenter.onCountTick(getActivity(), tickCount, isTimed, isVoiceEnabled, isSoundEnabled(), new ActionPresenter.CountListener() {
                    @Override
                    public void onCount(int progress) {
                        if (isTimed) {
                            elapsedSeconds = progress - 1;
                            updateProgress();
                            if (progress >= workoutData.getCurrentAction().time + 1) {
                                pauseVoice();
                                onStopClicked();
                            }
                        }
                    }
                });
                // Untimed actions refresh the test-mode tip on every tick so it can show tickCount
                // and end the step after 20 ticks.
                if (!isTimed) {
                    showTip();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateProgress() {
        if (state == 11) {
            return;
        }
        if (!isDataReady()) {
            return;
        }
        // With auto progress the ring animates on its own, so only manual mode pushes
        // elapsedSeconds into it.
        if (!isAutoProgress()) {
            if (progressLayout != null) {
                progressLayout.setCurrentProgress(elapsedSeconds);
            }
        }
        if (workoutData.getCurrentAction() != null) {
            showRemainingTime(elapsedSeconds);
        }
        if (loadingBar != null) {
            // The secondary bar adds this action's share as a percentage of its time on top of the
            // primary progress; for example, elapsed 15 of 30 with progress 40 gives 40 + 15 * 100
            // / 30 = 90.
            loadingBar.setSecondaryProgress(loadingBar.getProgress() + elapsedSeconds * 100 / workoutData.getCurrentAction().time);
        }
    }

    /**
     * Called from the presenter callback in bindData and from onTimerEvent; any failure while
     * setting or animating the text is caught and printed.
     */
    public void showCountdown(int R) {
        Log.d("ActionFragment", "onCountDownAnim: " + R);
        try {
            countdownText.setText(String.valueOf(R));
            // The number animates from its current text size to a quarter of the screen height.
            // The cast needs getActivity() to return a ShadowActivity.
            int targetSize = ((ShadowActivity) getActivity()).getResources().getDisplayMetrics().heightPixels / 4;
            ProgressAnimator.createTextSizeAnimator(countdownText, countdownText.getTextSize(), targetSize).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void pauseVoice() {
        // Stopping the ring here keeps the animation from running while playback is paused.
        super.pauseVoice();
        if (progressLayout != null) {
            progressLayout.stop();
        }
    }

    @Override
    protected void resumeVoice() {
        super.resumeVoice();
        // The ring restarts only after the countdown is over. Timed non-rest actions resume from
        // tickCount - 1, others from elapsedSeconds - 1, so the ring redraws from the last
        // completed step.
        if (progressLayout != null && countdownTicks <= 0) {
            int progress = isTimed && !isRestMode ? tickCount : elapsedSeconds;
            progressLayout.setCurrentProgress(progress - 1);
            progressLayout.start();
        }
    }

    protected boolean showHelpButton() {
        return true;
    }

    protected void onCountdownFinished() {
    }

    private void bindAction() {
        // The presenter is recreated for every bind, so any per-action state it holds starts
        // fresh.
        workoutPresenter = createController();
        isVoiceEnabled = hasPendingActions();
        isRestMode = workoutData.isTimeBased();
        ExerciseVo action = workoutData.getCurrentExercise();
        ActionListVo actionListVo = workoutData.getCurrentAction();
        // If either lookup is missing, no text or animation is set. bindData still goes on and
        // reads getCurrentAction() for the progress maximum.
        if (action == null || actionListVo == null) {
            return;
        }
        if (titleText != null) {
            titleText.setText(action.name);
        }
        // Counters are reset before the texts below, so showRemainingTime starts from elapsed 0
        // and shows the full time.
        resetCounters();
        // The frame animation plays only when frames exist for the action's id; otherwise
        // actionPlayView keeps whatever it had.
        ActionFrames actionFrames = workoutData.getActionFrames(workoutData.getCurrentAction().actionId);
        if (actionFrames != null) {
            actionPlayView.setPlayer(getPlayer());
            actionPlayView.play(actionFrames);
        }
        if (nameText != null) {
            showNameText();
        }
        if (totalTimeText != null) {
            showTotalTime();
        }
        if (remainingText != null) {
            showRemainingTime(elapsedSeconds);
        }
        if (indexText != null) {
            // Shows a one-based position, for example index 2 of 10 actions as 3/10.
            indexText.setText(workoutData.getCurrentIndex() + 1 + "/" + workoutData.actionList.size());
        }
        if (infoText != null) {
            showInfo(action, actionListVo);
        }
        if (repsText != null) {
            showReps(actionListVo.time);
        }
    }

    protected ActionPresenter createController() {
        return new ActionPresenterImpl(workoutData);
    }

    /**
     * Runs once per bind. It must follow the setting of isRestMode in bindAction, since the
     * countdown choice depends on it.
     */
    private void resetCounters() {
        state = 10;
        tickCount = 0;
        elapsedSeconds = 0;
        workoutData.currentProgress = 0;
        // Gives 3 only when the step is in rest mode or isCountingDown() is true and
        // canStartCountdown() allows it; every other case gives -1.
        countdownTicks = isRestMode || isCountingDown() ? (canStartCountdown() ? 3 : -1) : -1;
    }

    protected boolean isCountingDown() {
        return false;
    }

    protected void setClickListeners() {
        // On the first action the replay and skip views become INVISIBLE rather than GONE, so they
        // keep their layout space.
        if (workoutData.getCurrentIndex() == 0) {
            if (replayView != null) {
                replayView.setVisibility(View.INVISIBLE);
            }
            if (skipView != null) {
                skipView.setVisibility(View.INVISIBLE);
            }
        }
        if (pauseView != null) {
            pauseView.setOnClickListener(new ClickHandler());
        }
        if (replayView != null) {
            replayView.setOnClickListener(new ClickHandler());
        }
        if (skipView != null) {
            skipView.setOnClickListener(new ClickHandler());
        }
        if (previousView != null) {
            previousView.setOnClickListener(new ClickHandler());
        }
        if (nextView != null) {
            nextView.setOnClickListener(new ClickHandler());
        }
    }

    public boolean isAutoProgress() {
        return true;
    }

    protected void showInfo(ExerciseVo actionItem, ActionListVo actionListVo) {
        // The half count is shown only for exercises flagged showHalf that are not time-based,
        // using integer division; for example, time 15 shows "unit x 7".
        if (!actionItem.showHalf || workoutData.isTimeBased()) {
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(getUnitText() + " x " + actionListVo.time / 2);
        }
    }

    protected String getUnitText() {
        // The cast needs getActivity() to return a ShadowActivity.
        return ((ShadowActivity) getActivity()).getString(StringIds.unit);
    }

    protected void onPreviousRequested() {
        onPreviousClicked();
    }

    public void showNameText() {
        // Timed and time-based actions show the plain name; untimed ones append " x time" in the
        // highlight color through HTML, for example "Squat x 12".
        if (isTimed || isRestMode) {
            nameText.setText(workoutData.getCurrentExercise().name);
        } else {
            String s = workoutData.getCurrentExercise().name + "<font color='"
                    + Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(getActivity(), ColorRes.highlight)))
                    + "'> x " + workoutData.getCurrentAction().time + "</font>";
            nameText.setText(Html.fromHtml(s));
        }
    }

    // Test-mode popup; for untimed actions it moves on after 20 ticks
    protected void showTip() {
        // Outside test mode this does nothing.
        if (Flags.testMode) {
            boolean b = false;
            // The popup is created and anchored 70 dp above the bottom edge of actionPlayView only
            // when none exists, so later calls just update its message.
            if (tipPopup == null) {
                tipPopup = new TipPopup(getActivity());
                tipPopup.showAsDropDown(actionPlayView, 0, -DensityUtil.dpToPx(getActivity(), 70.0F));
            }
            if (!isRestMode && !isTimed) {
                b = true;
            }
            tipPopup.setMessage(workoutData.debugInfo + (b ? " >>" + tickCount : ""));
            // The tick limit applies only to untimed, non-time-based actions, whose message also
            // carries " >>tickCount".
            if (b && tickCount >= 20) {
                onStopClicked();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // MusicHelper is updated with the activity whenever this fragment's view is destroyed.
        MusicHelper.instance.update(getActivity());
    }

    protected void dismissTip() {
        // The reference is cleared only when the popup was showing, and the next showTip then
        // builds a new popup.
        if (Flags.testMode && tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showTip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void showRemainingTime(final int elapsed) {
        // Remaining is time minus elapsed, with a trailing double quote in rest mode; for example,
        // 30 - 12 gives 18".
        int remaining = workoutData.getCurrentAction().time - elapsed;
        String text = "";
        if (isRestMode) {
            text = "\"";
        }
        remainingText.setText(String.valueOf(remaining) + text);
    }

    protected void showTotalTime() {
        String text = "";
        if (isRestMode) {
            text = "\"";
        }
        // Written as a slash and the total, for example /30, with the same double quote suffix in
        // rest mode.
        totalTimeText.setText("/" + workoutData.getCurrentAction().time + text);
    }

    protected void showReps(int count) {
        repsText.setText("x " + count);
    }

    @Override
    protected boolean usesVoice() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissTip();
    }

    /**
     * One handler type serves every control; it dispatches on view id after
     * ThrottledClickListener's throttling. The mapping is not one-to-one by name: previousView and
     * pauseView both call onReplayClicked, replayView and skipView both call onPreviousRequested,
     * fabPlay calls onPauseClicked, and helpView calls onSkipAction, which opens the exit dialog.
     */
    private class ClickHandler extends ThrottledClickListener {

        @Override
        public void onThrottledClick(View view) {
            int id = view.getId();
            if (id == ViewIds.videoButton) {
                onVideoClicked();
            } else if (id == ViewIds.helpButton) {
                onHelpClicked();
            } else if (id == ViewIds.settingsButton) {
                onSettingsClicked();
            } else if (id == ViewIds.skipButton) {
                onSkipClicked();
            } else if (id == ViewIds.closeButton) {
                onStopClicked();
            } else if (id != ViewIds.skipView) {
                if (id == ViewIds.previousView) {
                    onReplayClicked();
                } else if (id == ViewIds.fabPlay) {
                    onPauseClicked();
                } else if (id == ViewIds.pauseView) {
                    onReplayClicked();
                } else if (id != ViewIds.replayView) {
                    if (id == ViewIds.nextView) {
                        onNextClicked();
                    } else if (id == ViewIds.helpView) {
                        onSkipAction();
                    }
                } else {
                    onPreviousRequested();
                }
            } else {
                onPreviousRequested();
            }
        }
    }

}
