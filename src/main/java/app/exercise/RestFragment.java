/*
 * Shows the rest page between actions and counts down the rest before the current action. bindData
 * takes the rest length from the previous action's rest value. It then fills in the current
 * action's name, amount and round position, starts a presenter and plays the action's frames. Each
 * TimerEvent decrements remainingSeconds and passes it to the presenter, while the CountDownView
 * animates separately and calls goToNextAction when it ends. goToNextAction stores the rest
 * actually taken and posts StartExerciseEvent, which the activity answers by switching to the
 * exercise page.
 */
package app.exercise;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ColorRes;
import app.config.DrawableIds;
import app.config.LayoutIds;
import app.config.StringIds;
import app.config.ViewIds;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workoutprocesslib.view.CountDownView;

import java.util.List;

import events.SettingsEvent;
import events.StartExerciseEvent;
import events.TimerEvent;

import music.MusicHelper;

import app.presenter.ActionPresenter;
import app.presenter.PresenterHolder;
import app.presenter.RestPresenter;
import helper.RoundStore;
import app.presenter.TimeFormatter;
import helper.TimerManager;

import org.greenrobot.eventbus.ThreadMode;

public class RestFragment extends BaseExerciseFragment implements View.OnClickListener {
    /**
     * Copied from isTimerEnabled in bindData and passed to the presenter on each tick.
     */
    protected boolean countdownFlag;
    protected boolean hasExtraTime = false;
    protected TextView addTimeView;
    protected TextView bonusView;
    protected TextView roundCountView;
    protected View switchButton;
    protected View nextButton;
    protected TextView actionNameView;
    protected ConstraintLayout backgroundLayout;
    protected ViewGroup containerLayout;
    protected CountDownView countDownView;
    /**
     * The initial 30 and 10 are overwritten in bindData, where both are set from getRestSeconds.
     */
    protected int remainingSeconds = 30;
    protected int totalSeconds = 10;
    protected boolean isAutoStart = false;
    /**
     * Set true by goToNextAction. From then on, onTimerEvent stops decrementing and only pauses.
     */
    protected boolean restFinished = false;

    @Override
    public int getLayoutId() {
        return LayoutIds.restLayout;
    }

    @Override
    public String getTitle() {
        return "Rest";
    }

    @Override
    public void bindData() {
        super.bindData();
        try {
            backgroundLayout.setBackgroundResource(getBackgroundRes());
            applyStatusBarPadding(backgroundLayout);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        restFinished = false;
        // Set before the data check. resumeVoice starts the countdown from offset 0 while state is
        // 10, and onTimerEvent skips ticks while it is 11.
        state = 10;
        // Without data the presenter and views stay unbound. onTimerEvent checks isDataReady first
        // for the same reason.
        if (!isDataReady()) return;
        PresenterHolder.instance.setIndex(2);

        workoutPresenter = createTimer();
        countdownFlag = isTimerEnabled();

        // 设置总休息时间
        totalSeconds = getRestSeconds();
        // Remaining starts equal to total, so the elapsed rest (total minus remaining) starts at
        // 0.
        remainingSeconds = totalSeconds;
        workoutPresenter.start(getActivity(),isSoundEnabled());
        setupCountDownView();

        // 下一个按钮
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        // 显示动作名
        actionNameView.setText(workoutData.getCurrentExercise().name);
        if (bonusView != null) {
            String timeText;
            // Time-based actions show a formatted duration, with seconds converted to
            // milliseconds: a time of 30 becomes format(30000). Other actions show a count such as
            // x 12.
            if (workoutData.isTimeBased()) {
                int seconds = workoutData.getCurrentAction().time;
                timeText = TimeFormatter.format(seconds * 1000);
            } else {
                timeText = "x " + workoutData.getCurrentAction().time;
            }
            bonusView.setText(timeText);
        }

        // 设置 Round X/Y
        if (roundCountView != null) {
            int totalActions = workoutData.actionList.size();
            // The index is 0-based, so the display adds 1. Example: index 2 of 8 actions shows the
            // label followed by 3/8.
            String roundText = getRoundLabel()
                    + " " + (workoutData.getCurrentIndex() + 1)
                    + "/" + String.valueOf(totalActions);
            roundCountView.setText(roundText);
        }

        // 切换按钮
        if (switchButton != null) {
            switchButton.setOnClickListener(this);
        }

        buildProgressSegments(loadingBar, paddingContainer);

        setupAddTimeButton();

        // 动画播放器设置
        ActionFrames actionFrames = workoutData.getActionFrames(workoutData.getCurrentAction().actionId);
        if (actionFrames != null && actionPlayView != null) {
            actionPlayView.setPlayer(getPlayer());
            actionPlayView.play(actionFrames);
        }

        resumeVoice();
    }

    /**
     * Reads the action before the current one, since the index has already advanced when this page
     * appears. It returns 30 when the fragment is detached, data is not ready, the index is out of
     * range or 0, the entry is null, or its rest is 0. Example: at index 3, an actionList[2].rest
     * of 45 gives 45.
     */
    protected int getRestSeconds() {
        if (!isAdded() || !isDataReady()) {
            return 30;
        }
        List<ActionListVo> actionList = workoutData.actionList;
        int currentIndex = workoutData.getCurrentIndex();
        if (currentIndex >= 0 && currentIndex < actionList.size()) {
            int previousIndex = currentIndex - 1;
            if (previousIndex < 0) {
                return 30;
            }
            ActionListVo action = actionList.get(previousIndex);
            if (action == null) {
                return 30;
            }
            int rest = action.rest;
            if (rest != 0) {
                return rest;
            }
        }
        return 30;
    }

    protected void setupCountDownView() {
        if (!isAdded() || countDownView == null) return;
        countDownView.setProgressDirection(getCountDownDirection());
        countDownView.setOnCountdownEndListener(new CountDownView.CountdownEndListener() {
            @Override
            public void onEnd() {
                goToNextAction();
            }
        });
        // The view's duration is the total rest in seconds, and addRestTime sets it again after
        // each extension.
        countDownView.setSpeed(totalSeconds);
        // Multiplying by the screen density turns 4 dp into pixels for the progress line.
        float scale = getResources().getDisplayMetrics().density;
        countDownView.setProgressLineWidth(scale * 4.0F);
        countDownView.setTextColor(getResources().getColor(ColorRes.countdownText));
        countDownView.setShowProgressDot(false);
    }

    protected int getBackgroundRes() {
        return DrawableIds.restBackground;
    }

    protected ActionPresenter createTimer() {
        return new RestPresenter(workoutData);
    }

    protected String getToastText() {
        return getString(StringIds.addTimeLimitToast);
    }

    protected int getCountDownDirection() {
        return 1;
    }

    protected int getMaxAddCount() {
        // Unlimited rest uses Integer.MAX_VALUE, so the limit toast in addRestTime never appears.
        return isUnlimitedRest() ? Integer.MAX_VALUE : 3;
    }

    protected int getRoundCount() {
        return RoundStore.getRound(getContext());
    }

    protected boolean isUnlimitedRest() {
        return false;
    }

    protected String getRoundLabel() {
        return getString(StringIds.roundLabel);
    }

    protected void saveRoundCount(int count) {
        RoundStore.setRound(getContext(), count);
    }

    /**
     * 跳转到下一个动作：记录休息时长并发送开始锻炼事件。
     * 若数据未就绪则直接返回。
     */
    protected void goToNextAction() {
        if (!isDataReady()) return;
        // Stores the rest actually taken. Example: a total of 30 with 12 remaining records 18.
        // Extensions raise both values, so they do not change this difference.
        workoutData.setRestTime(totalSeconds - remainingSeconds);
        restFinished = true;

        Bundle args = getArguments();
        int direction = 0;
        // The direction is written only when the fragment was given arguments.
        if (args != null) {
            args.putInt("switch_direction", direction);
        }

        // When posted from the main thread, EventBus delivers MAIN subscribers synchronously, so
        // isWaiting is still true while the activity switches pages.
        EventBus.getDefault().post(new StartExerciseEvent());
        workoutData.isWaiting = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MusicHelper.instance.stopMusic(getContext());
    }

    @Override
    public void onBackRequested() {
        showExitDialog();
    }

    protected void addRestTime() {
        // Both values grow by 20, so the elapsed time is unchanged. Example: total 30 with 10
        // remaining becomes 50 and 30, and the countdown restarts at offset 20 of 50. The shared
        // timer is reset along with it.
        remainingSeconds += 20;
        if (!isUnlimitedRest()) {
            addTimeView.setVisibility(View.INVISIBLE);
        }
        totalSeconds += 20;
        if (countDownView != null) {
            countDownView.setSpeed(totalSeconds);
            countDownView.startCountDown(totalSeconds - remainingSeconds);
            TimerManager.getInstance().resetTimer();
        }

        // The stored count is reset only by the activity's setupScreen, so it counts extensions
        // across every rest page of the session. Once the count reaches getMaxAddCount, the toast
        // appears, but the time has already been added and the count still increments.
        int rounds = getRoundCount();
        if (rounds >= getMaxAddCount()) {
            Toast.makeText(getContext(), getToastText(), Toast.LENGTH_SHORT).show();
        }
        saveRoundCount(rounds + 1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void pauseVoice() {
        super.pauseVoice();
        if (countDownView != null) {
            countDownView.pause();
        }
    }

    @Override
    protected boolean usesVoice() {
        return true;
    }

    @Override
    protected void resumeVoice() {
        super.resumeVoice();
        if (countDownView == null) return;
        // While state is 10, the countdown starts from 0. Otherwise it resumes at the seconds
        // already elapsed.
        int startOffset = state == 10 ? 0 : totalSeconds - remainingSeconds;
        countDownView.startCountDown(startOffset);
    }

    protected void setupAddTimeButton() {
        if (addTimeView == null) return;
        // Devices below Lollipop get the legacy background.
        int bgRes = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? DrawableIds.addTimeBackground
                : DrawableIds.addTimeBackgroundLegacy;
        addTimeView.setBackgroundResource(bgRes);
        addTimeView.setVisibility(View.VISIBLE);
        addTimeView.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // Optional views such as nextButton, bonusView, roundCountView, switchButton and
        // addTimeView are checked for null before use.
        countDownView = (CountDownView) findViewByIdSafe(ViewIds.countDownView);
        actionPlayView = (ActionPlayView) findViewByIdSafe(ViewIds.actionPlayView);
        nextButton = findViewByIdSafe(ViewIds.nextButton);
        backgroundLayout = (ConstraintLayout) findViewByIdSafe(ViewIds.backgroundLayout);
        containerLayout = (ViewGroup) findViewByIdSafe(ViewIds.containerLayout);
        loadingBar = (ProgressBar) findViewByIdSafe(ViewIds.loadingBar);
        paddingContainer = (LinearLayout) findViewByIdSafe(ViewIds.paddingContainer);
        actionNameView = (TextView) findViewByIdSafe(ViewIds.actionNameView);
        switchButton = findViewByIdSafe(ViewIds.switchButton);
        addTimeView = (TextView) findViewByIdSafe(ViewIds.addTimeView);
        bonusView = (TextView) findViewByIdSafe(ViewIds.bonusView);
        roundCountView = (TextView) findViewByIdSafe(ViewIds.roundCountView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.nextButton) {
            onNextClicked();
        } else if (id == ViewIds.switchButton) {
            postWatchEvent();
        } else if (id == ViewIds.addTimeView) {
            addRestTime();
        }
    }

    private void onNextClicked() {
        goToNextAction();
    }

    private void postWatchEvent() {
        EventBus.getDefault().post(new SettingsEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onTimerEvent(TimerEvent event) {
        super.onTimerEvent(event);

        try {
            if (!isDataReady()) return;
            // After the countdown reaches 0 or the rest is finished, every further tick only
            // pauses voice and the countdown view.
            if (remainingSeconds == 0 || restFinished) {
                pauseVoice();
                return;
            }
            if (state == 11) return;

            // Decrements before handing off, so with a total of 30 the first tick passes 29 to the
            // presenter. Any exception is printed and the tick is dropped.
            remainingSeconds--;
            workoutPresenter.tick(getContext(), remainingSeconds, totalSeconds, countdownFlag, hasPendingActions(),isSoundEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
