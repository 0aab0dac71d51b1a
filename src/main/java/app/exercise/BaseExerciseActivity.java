/*
 * Runs one exercise session as a single activity whose screens are fragments. onCreate registers
 * with EventBus, starts the shared TimerManager and calls setupScreen. setupScreen builds the
 * session, creates every page up front and adds only the starting page. After that, EventBus
 * events on the main thread drive each page switch and each move of the session index.
 * currentFragment tracks the visible page and previousFragment tracks the page hidden beneath an
 * overlaid watch page. Fragments reach the session index and recorded ticks through the public
 * session field, and subclasses supply the session, the timer rule and optional factory overrides.
 */
package app.exercise;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import com.tencent.shadow.core.runtime.ShadowActivity;
import androidx.appcompat.widget.Toolbar;

import app.actionplayer.ActionPlayer;
import app.actionplayer.LegacyActionPlayer;
import app.config.Flags;
import app.config.LayoutIds;
import app.config.ViewIds;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import voice.VoiceSettings;

import events.BaseEvent;
import events.ControlEvent;
import events.ExitEvent;
import events.ExerciseCompleteEvent;
import events.ExerciseEvent;
import events.FeedbackEvent;
import events.NextEvent;
import events.ReadyEvent;
import events.ResumeExerciseEvent;
import events.RetryEvent;
import events.SettingsEvent;
import events.StartExerciseEvent;
import events.StepChangeEvent;

import workout.WorkoutData;

import music.MusicHelper;

import helper.FragmentSwitcher;
import helper.RoundStore;
import helper.TimerManager;
import workout.WorkoutUtils;

import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseExerciseActivity extends ShadowActivity {
    /**
     * currentFragment and previousFragment point at fragments also held by the other fields, and
     * the ReadyEvent branch compares them by identity with exerciseFragment and introFragment.
     */
    protected BaseExerciseFragment exerciseFragment, restFragment, introFragment, endFragment, watchFragment, currentFragment, previousFragment;
    protected Toolbar toolbar;
    /**
     * Assigned by createSession in setupScreen. If that returns null, setup stops early and every
     * fragment field stays null.
     */
    public WorkoutData session;
    protected boolean isChallenge;
    /**
     * Incremented each time an action's ticks are recorded. It is saved under state_count so it
     * survives activity recreation.
     */
    protected int roundCount;

    /**
     * How the running exercise was started, shared with its pause, exit and info screens.
     */
    public static final StartInfo info = new StartInfo();

    public static class StartInfo {
        /**
         * Defaults to an empty string rather than null until setFromType is called. clickStartType
         * likewise starts at 0.
         */
        private String fromType = "";
        private int clickStartType;

        public String getFromType() {
            return fromType;
        }

        public void setFromType(String fromType) {
            this.fromType = fromType;
        }

        public int getClickStartType() {
            return clickStartType;
        }

        public void setClickStartType(int clickStartType) {
            this.clickStartType = clickStartType;
        }
    }

    /**
     * Default factories that subclasses may override. createExerciseFragment chooses between the
     * challenge and normal versions by isChallenge.
     */
    protected ActionPlayer createPresenter() { return new LegacyActionPlayer(this); }
    protected BaseExerciseFragment createChallengeFragment() { return new ExerciseFragment(); }
    protected BaseExerciseFragment createNormalFragment() { return new ActionFragment(); }
    /**
     * A ratio above zero makes every tick-recording path call recordBonus with this ratio instead
     * of recordTicks. The default 0 keeps plain recording.
     */
    protected double getBonusRatio() { return 0; }
    protected abstract boolean isTimerEnabled();

    /**
     * onCreate calls setContentView only when this returns a non-zero id.
     */
    public int getLayoutId() {
        return LayoutIds.exerciseActivity;
    }

    public void setupToolbar() {
        // When hasToolbar is false, toolbar stays null, which turns hideToolbar, showToolbar and
        // setToolbarTitle into no-ops.
        if (hasToolbar()) {
            toolbar = findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 是否在结束时直接切换到结束页面
     */
    public boolean isWatchFragmentEnabled() {
        // When true, a NextEvent replaces the current page with endFragment. With this default,
        // NextEvent instead overlays the watch page with info_watch_status 0 and hides the current
        // page.
        return false;
    }

    protected abstract WorkoutData createSession();
    protected PauseFragment createEndFragment() { return new PauseFragment(); }
    protected ReadyFragment createIntroFragment() {  return new ReadyFragment(); }
    protected ActionInfoFragment createWatchFragment() { return new ActionInfoFragment(); }
    protected Animation createTransitionAnimation(boolean direction,int duration) { return null; }

    protected RestFragment createRestFragment() {
        return new RestFragment();
    }

    protected boolean isSoundEnabled() {
        return VoiceSettings.instance.isVoiceEnabled();
    }

    public boolean hasToolbar() {
        return false;
    }

    protected boolean keepPreviousFragment() {
        // When true, a SettingsEvent leaves the previous page visible underneath the watch page
        // instead of hiding it.
        return false;
    }

    /**
     * 是否隐藏状态栏（子类可覆盖）。
     * 默认隐藏。
     */
    protected boolean shouldHideStatusBar() {
        return true;
    }

    /**
     * Determine whether the session holds valid data to
     * start exercising. Sub-classes can override to add more rules.
     */
    protected boolean hasValidSession() {
        // The checks run in this order so that each getter is called only after the session and
        // its action list are known to exist.
        if (session == null) {
            return false;
        }
        if (session.actionList == null) {
            return false;
        }
        if (session.getCurrentAction() == null) {
            return false;
        }
        if (session.getCurrentExercise() == null) {
            return false;
        }
        return true;
    }

    /**
     * 设置屏幕
     */
    public void setupScreen(Bundle savedInstanceState) {
        // Must be set before createExerciseFragment runs below, because it decides which exercise
        // page is built.
        isChallenge = isChallengeIntent();
        session = createSession();
        // 只检查workoutData是否为null，而不检查其内容
        if (session == null) {
            return;
        }
        // On recreation the saved round count and times are restored. Missing keys read as 0,
        // which happens when onSaveInstanceState found the session invalid. The saved exercise
        // time is passed to recordTicks rather than set directly.
        if (savedInstanceState != null) {
            roundCount = savedInstanceState.getInt("state_count");
            int exerciseTime = savedInstanceState.getInt("state_exercise_time");
            session.recordTicks(exerciseTime);
            int restTime = savedInstanceState.getInt("state_rest_time");
            session.setRestTime(restTime);
        }

        // All pages are created now, but only currentFragment is added here. The rest are attached
        // later by event handlers.
        exerciseFragment = createExerciseFragment();
        restFragment = createRestFragment();
        introFragment = createIntroFragment();
        endFragment = createEndFragment();
        watchFragment = createWatchFragment();
        currentFragment = introFragment;

        // A challenge skips the intro and opens straight on the exercise page.
        if (isChallenge) {
            currentFragment = exerciseFragment;
            enableImmersiveMode();
        } else {
            // 非挑战模式也需要进入全屏沉浸式
            enterFullscreen();
        }

        FragmentSwitcher.add(getSupportFragmentManager(), currentFragment, currentFragment.getTitle());
        // Resets the stored round to 0 for each setup. RestFragment reads and increments this
        // value to count extra-time taps.
        RoundStore.setRound(this, 0);
    }

    protected boolean isChallengeIntent() {
        if (getIntent() != null) {
            return getIntent().getBooleanExtra("is_challenge", false);
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected abstract void onStepChanged(boolean finish);

    protected void setToolbarTitle(final String title) {
        // Exceptions from the action bar are printed and swallowed, so a failed title update does
        // not propagate out of an event handler.
        try {
            if (toolbar != null) {
                getSupportActionBar().setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The immersive and fullscreen pairs do the same thing here: each locks or unlocks orientation
     * through WorkoutUtils. They remain separate overridable hooks.
     */
    protected void enableImmersiveMode() {
        WorkoutUtils.setOrientationLocked(true,this);
    }

    protected void disableImmersiveMode() {
        WorkoutUtils.setOrientationLocked(false,this);
    }

    protected void enterFullscreen() {
        WorkoutUtils.setOrientationLocked(true,this);
    }

    protected void exitFullscreen() {
        WorkoutUtils.setOrientationLocked(false,this);
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    protected void onRoundCompleted() {}

    /**
     * Acts only when the index sits on the last action. It records that action's ticks, counts a
     * round, then calls onStepChanged(true) and onRoundCompleted, and returns true so callers skip
     * moving on. Example: with 5 actions, index 4 finishes, while index 3 returns false and
     * changes nothing.
     */
    protected boolean tryFinishExercise(boolean finish) {
        int mCurrentIndex = session.getCurrentIndex();
        // if the last action is finished
        if (mCurrentIndex == session.actionList.size() - 1) {
            double ratio = getBonusRatio();
            if (ratio > 0) {
                session.recordBonus(exerciseFragment.tickCount, ratio);
            } else {
                session.recordTicks(exerciseFragment.tickCount);
            }
            roundCount++;
            onStepChanged(true);
            onRoundCompleted();
            return true;
        }
        return false;
    }

    public void moveToNextAction(boolean finish, boolean forward) {
        // Returns without recording anything when the session is invalid or its list is empty.
        if (!hasValidSession()) {
            return;
        }
        if (session.actionList.size() == 0) {
            return;
        }

        // The ticks of the action being left are recorded before the index moves. pendingTicks is
        // then reset to 0 for the next action.
        double ratio = getBonusRatio();
        if (ratio > 0) {
            session.recordBonus(exerciseFragment.tickCount, ratio);
        } else {
            session.recordTicks(exerciseFragment.tickCount);
        }
        session.pendingTicks = 0;
        roundCount++;

        // Going back is clamped at 0. Example: from index 0, the index becomes -1, then 0, so the
        // first action is shown again.
        if (forward) {
            session.setCurrentIndex(1 + session.getCurrentIndex());
        } else {
            session.setCurrentIndex(session.getCurrentIndex() - 1);
            if (session.getCurrentIndex() < 0) {
                session.setCurrentIndex(0);
            }
        }
        // The subclass hook sees the new index before the session is attached to this activity and
        // notifies that the step changed.
        onStepChanged(false);
        session.attach(this);
        session.notifyStepChanged();
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to the visible page, and the activity finishes directly only when
        // there is no page.
        if(currentFragment!=null){
            currentFragment.onBackRequested();
        }else {
            finish();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueExerciseEvent(final FeedbackEvent event) {
    }

    /**
     * 处理退出挑战事件，按事件类型记录时长并结束或退出
     *
     * @param event StepChangeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitChallengeEvent(final StepChangeEvent event) {
        // Type 1 records the ticks and counts a round but keeps the screen open. Type 2 records
        // the ticks and exits with completed true. Any other type exits with false and records
        // nothing.
        switch (event.type) {
            case 1:
                double ratio = getBonusRatio();
                if (ratio > 0) {
                    session.recordBonus(exerciseFragment.tickCount, ratio);
                } else {
                    session.recordTicks(exerciseFragment.tickCount);
                }
                roundCount++;
                onRoundCompleted();
                break;
            case 2:
                ratio = getBonusRatio();
                if (ratio > 0) {
                    session.recordBonus(exerciseFragment.tickCount, ratio);
                } else {
                    session.recordTicks(exerciseFragment.tickCount);
                }
                exitScreen(true);
                break;
            default:
                exitScreen(false);
                break;
        }
    }

    /**
     * Exit the screen.
     * Sub-classes can override to perform additional cleanup.
     *
     * @param completed {@code true} when the exercise time was recorded before exiting.
     */
    protected void exitScreen(boolean completed) {
        // By default the activity finishes whether or not time was recorded.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitExerciseEvent(final ExitEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 音量支持
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // hide status bar — 仅当子类要求时隐藏
        if (shouldHideStatusBar()) {
            WorkoutUtils.setWindowFlags(getWindow());
        }

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {
            // Clears this app's shown notifications. Any failure is printed and ignored so that
            // creation continues.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }

        // The shared timer runs from here until onDestroy stops it. The fragments created in
        // setupScreen receive its ticks as events.
        TimerManager.getInstance().start();
        setupToolbar();
        setupScreen(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate started: the timer, the EventBus registration and any playing
        // music.
        TimerManager.getInstance().stop();
        EventBus.getDefault().unregister(this);
        MusicHelper.instance.stopMusic(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is routed through the same page-delegated back handling, and the
        // item still goes on to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept on only while the activity is resumed, and Flags.visible mirrors that
        // same state.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Flags.visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Flags.visible = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Overwrites the support library's saved fragment state with null so the old pages are not
        // restored. setupScreen adds fresh ones instead.
        outState.putParcelable("android:support:fragments", null);

        outState.putInt("state_count", roundCount);
        // 检查workoutData是否有效
        if (hasValidSession()) {
            outState.putInt("state_exercise_time", session.getExerciseTime());
            outState.putInt("state_rest_time", session.getRestTime());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFragEvent(BaseEvent event) {
        // Handles every BaseEvent subtype by checking instanceof in turn. Branches that reach the
        // end re-enable immersive mode, while branches that return early keep the mode they set
        // themselves.
        if (event instanceof ExerciseEvent) {
            exerciseFragment=createExerciseFragment();
            // A fresh exercise page replaces whatever is visible, and its title comes from the
            // session's current exercise.
            FragmentSwitcher.replace(getSupportFragmentManager(), currentFragment, exerciseFragment, true);
            currentFragment = exerciseFragment;
            setToolbarTitle(session.getCurrentExercise().name);
        } else if (event instanceof NextEvent) {  //说明结束了，切换页面
            if (isWatchFragmentEnabled()) {
                FragmentSwitcher.replace(getSupportFragmentManager(), currentFragment, endFragment, false);
                currentFragment=endFragment;
            } else {
                // The watch page is added on top, and the current page is hidden and kept in
                // previousFragment so that a ReadyEvent can show it again.
                Bundle bundle = new Bundle();
                bundle.putInt("info_watch_status", 0);
                watchFragment.setArguments(bundle);
                FragmentSwitcher.add(getSupportFragmentManager(), watchFragment, watchFragment.getTitle());
                previousFragment = currentFragment;
                FragmentSwitcher.hide(getSupportFragmentManager(), previousFragment);
                currentFragment = watchFragment;
            }
            hideToolbar();
            disableImmersiveMode();
            return;
        } else if (event instanceof ControlEvent) {
            ControlEvent controlEvent = (ControlEvent) event;
            boolean finish = controlEvent.finish;
            boolean forward = controlEvent.forward;
            // A forward step on the last action ends the round through tryFinishExercise.
            // Otherwise the index moves and a new rest page slides in, with direction 0 for
            // forward and 1 for back. A backward step never finishes, even on the last action.
            if (forward && tryFinishExercise(finish)) {
                // do nothing
            } else {
                moveToNextAction(finish, forward);
                restFragment = createRestFragment();
                FragmentSwitcher.replaceWithDirection(getSupportFragmentManager(), currentFragment, restFragment, true, forward ? 0 : 1);
                currentFragment=restFragment;
                hideToolbar();
            }
            // Runs after both outcomes, so orientation is unlocked whether the round ended or a
            // rest page appeared.
            exitFullscreen();
            return;
        } else if (event instanceof StartExerciseEvent) {
            exerciseFragment=createExerciseFragment();
            FragmentSwitcher.replace(getSupportFragmentManager(), currentFragment, exerciseFragment, true);
            currentFragment = exerciseFragment;
            showToolbar();
            setToolbarTitle(session.getCurrentExercise().name);
        } else if (event instanceof ExerciseCompleteEvent) {
            // On the last action, tryFinishExercise records and completes the round, and no page
            // is switched.
            if (tryFinishExercise(false)) {
                // do nothing
            } else {
                // The index moves forward, then the exercise page is replaced and replaced again
                // by an intro page, so currentFragment ends as the intro.
                moveToNextAction(false, true);
                exerciseFragment = createExerciseFragment();
                FragmentSwitcher.replace(getSupportFragmentManager(), currentFragment, exerciseFragment,true);
                restFragment=createIntroFragment();
                FragmentSwitcher.replace(getSupportFragmentManager(), exerciseFragment, restFragment, true);
                currentFragment=restFragment;
            }
        }else if (event instanceof ResumeExerciseEvent) {
            exerciseFragment=createExerciseFragment();
            FragmentSwitcher.replace(getSupportFragmentManager(), currentFragment, exerciseFragment, true);
            currentFragment =  exerciseFragment;
            showToolbar();
            setToolbarTitle(session.getCurrentExercise().name);
        } else if (event instanceof RetryEvent && currentFragment instanceof ActionFragment) {
            int type = ((RetryEvent) event).type;
            boolean forward = true;
            if (type == RetryEvent.NEXT) {
                // NEXT on the last action finishes the round and returns before any page swap.
                if (tryFinishExercise(false)) {
                    return;
                }
                moveToNextAction(false, true);
            } else if (type == RetryEvent.PREVIOUS) {
                moveToNextAction(false, false);
                forward = false;
            }
            exerciseFragment = createNormalFragment();
            FragmentSwitcher.replaceWithDirection(getSupportFragmentManager(), currentFragment, exerciseFragment, true, forward ? 0 : 1);
            currentFragment=exerciseFragment;
            showToolbar();
            setToolbarTitle(session.getCurrentExercise().name);
        } else if (event instanceof SettingsEvent) {
            // A fresh watch page is built each time, with info_watch_status 1 when the event says
            // watching and 0 otherwise.
            watchFragment = createWatchFragment();
            Bundle bundle= new Bundle();
            if (((SettingsEvent) event).watching) {
                bundle.putInt("info_watch_status", 1);
            } else {
                bundle.putInt("info_watch_status", 0);
            }
            watchFragment.setArguments(bundle);
            FragmentSwitcher.add(getSupportFragmentManager(), watchFragment, watchFragment.getTitle());
            previousFragment = currentFragment;
            if (! keepPreviousFragment()) {
                FragmentSwitcher.hide(getSupportFragmentManager(), previousFragment);
            }
            currentFragment=watchFragment;
            hideToolbar();
            disableImmersiveMode();
            return;
        } else if (event instanceof ReadyEvent) {
            // Removes the watch page and shows the page hidden beneath it. Returning to the
            // exercise page shows the toolbar and falls through to enable immersive mode. The
            // intro page re-enters fullscreen, and any other page returns with no mode change.
            FragmentSwitcher.remove(getSupportFragmentManager(), watchFragment);
            FragmentSwitcher.show(getSupportFragmentManager(), previousFragment);
            currentFragment=previousFragment;
            if (currentFragment == exerciseFragment) {
                showToolbar();
            } else {
                if (currentFragment == introFragment) {
                    // 回到准备页面时，重新进入全屏
                    enterFullscreen();
                }
                return;
            }
        } else {
            return;
        }
        // Reached by the ExerciseEvent, StartExerciseEvent, ExerciseCompleteEvent,
        // ResumeExerciseEvent and RetryEvent branches unless they return early, and by ReadyEvent
        // when the exercise page is restored.
        enableImmersiveMode();
    }

    // 按是否挑战模式创建锻炼页面
    private BaseExerciseFragment createExerciseFragment() {
        if (isChallenge) {
            return createChallengeFragment();
        } else {
            return createNormalFragment();
        }
    }
}
