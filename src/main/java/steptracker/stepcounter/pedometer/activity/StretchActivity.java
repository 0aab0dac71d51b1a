/*
 * Runs a timed stretch session from a TextStepTimeline loaded for the type given in the launch
 * intent, driven by messages on a SafeHandler. MSG_QUIT and MSG_TICK both end in tick(), which
 * calls updateWorkoutState to advance the timeline and fire spoken countdowns, prompts and a
 * whistle; when that call returns true, tick refreshes the fragments and reschedules itself after
 * stepDelay. Segments are grouped in threes by currentIndex % 3: remainder 2 shows the
 * RestFragment, the others the WarmUpFragment, and a PauseFragment can be laid over them in
 * fl_cover. Fragment results arrive through onResult, and the result screen reports back through
 * onActivityResult.
 */
package steptracker.stepcounter.pedometer.activity;

import app.tts.TtsManager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.kaixin.zouzou.R;

import app.model.TextStepTimeline;

import app.util.FragmentUtils;
import app.util.StepUtils;
import app.util.TipsProvider;
import app.util.VolumeUtils;
import app.util.WorkoutUtils;

import app.ui2.SafeHandler;
import app.today.BaseFragment;
import app.today.PauseFragment;
import app.today.RestFragment;
import app.today.WarmUpFragment;

import callbacks.StringCallback;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.BaseActivity;

public class StretchActivity extends BaseActivity implements BaseFragment.ResultListener,
        SafeHandler.MessageListener {
    /**
     * Seconds of countdown kept when skipping ahead; a phase-0 display above this value is cut
     * down by skipAhead.
     */
    private static final int Sound_Len = 4;
    /**
     * In onMessage, MSG_TICK and MSG_QUIT fall through to tick(), while MSG_SPEAK and
     * MSG_SHOW_COVER return without ticking.
     */
    private static final int MSG_TICK = 0;
    private static final int MSG_QUIT = 6;
    private static final int MSG_SPEAK = 5;
    private static final int MSG_SHOW_COVER = 10;
    /**
     * Overwritten in onCreate from the "key_type" extra, default -1, then passed to loadWorkouts
     * and to the WarmUpFragment's "stretch" argument.
     */
    private int workoutType = 0;

    private TextStepTimeline workout;
    private BaseFragment currentFragment = null;
    private WarmUpFragment stretchFragment = null;
    private RestFragment guideFragment = null;
    private PauseFragment coverFragment = null;
    /**
     * Snapshot of the timeline at the previous tick, compared with the live one to detect segment
     * changes and threshold crossings.
     */
    private TextStepTimeline lastWorkout = null;
    /**
     * Milliseconds until the next tick, taken from getTickRemaining on every updateWorkoutState
     * call.
     */
    private int stepDelay = 1000;
    /**
     * Makes finishWorkout act at most once; onResume also calls finish() again while it is set.
     */
    private boolean finished = false;
    private SafeHandler<StretchActivity> handler;
    private SoundPool soundPool = null;
    /**
     * Re-read on each playWhistle call and also used by the load-complete listener for the first
     * play.
     */
    float volume = 0.7f;
    /**
     * 0 means the whistle is not loaded yet; onDestroy resets it so a new pool reloads the sample.
     */
    private int soundId = 0;

    /**
     * Handles fragment result 4103: advance(paused) moves the timeline, and once nothing remains
     * the summary screen is opened.
     */
    private void setWorkoutPaused(boolean paused) {
        if (null == workout) {
            return;
        }
        workout.advance(paused);

        if (workout.getRemaining() <= 0) {
            finishWorkout(true);
        }
    }

    /**
     * Opens page 12 for request code 100, handled in onActivityResult. The int array is laid out
     * as current index, step count, then each recorded time; recorded times [30, 45] give [index,
     * steps, 30, 45].
     */
    private void showResult() {
        workout.startClock();
        ArrayList<Integer> recordedTimes = workout.getRecordedTimes();
        int size = recordedTimes.size();

        int[] data = new int[size + 2];
        data[0] = workout.getCurrentIndex();
        data[1] = workout.getStepCount();

        for (int i = 2; i < data.length; i++) {
            data[i] = recordedTimes.get(i - 2);
        }

        TitleLessContainerActivity.startForResult(this, 12, data, 100);
    }

    private void queueSpeech(String text, boolean interrupt) {
        sendSpeech(text, interrupt, false);
    }

    /**
     * With replace set, pending MSG_SPEAK messages are dropped first, so only this utterance stays
     * queued. The flags ride in arg1/arg2 as 1 or 0 and are read back by speak() as interrupt and
     * background.
     */
    private void sendSpeech(String text, boolean replace, boolean force) {
        if (replace) {
            handler.removeMessages(MSG_SPEAK);
        }

        Message message = Message.obtain();
        message.what = MSG_SPEAK;
        message.arg1 = replace ? 1 : 0;
        message.arg2 = force ? 1 : 0;
        message.obj = text;
        handler.sendMessageDelayed(message, 10L);
    }

    private void initViews() {
    }

    private void initWorkout() {
        workout = new TextStepTimeline(WorkoutUtils.loadWorkouts(this, workoutType, null));
        // The message is handled after showFragments below has run; toggleWorkout then resets the
        // timeline to the current realtime because it is neither running nor paused, and tick()
        // follows.
        handler.sendEmptyMessage(MSG_QUIT);
        showFragments();
    }

    private void initListeners() {
    }

    /**
     * When showSummary is true the summary screen gets the elapsed seconds, rounded, and the distance.
     * 12,400 ms becomes 12.
     */
    private void finishWorkout(boolean showSummary) {
        // Later calls do nothing, so a second finish request cannot open the summary twice.
        if (!finished) {
            if (showSummary) {
                TitleLessContainerActivity.start(this, 11,
                        new float[]{
                                Math.round(workout.getElapsed() * 0.001f),
                                workout.getDistance()});
            }
            finish();
            finished = true;
        }
    }

    /**
     * Moves the timeline by whole displayed seconds above Sound_Len, less half a second: a display
     * of 10.7 gives (10 - 4) * 1000 - 500 = 5500 ms.
     */
    private void skipAhead(TextStepTimeline textStepTimeline) {
        textStepTimeline.advanceBy((((int) textStepTimeline.getDisplayFraction()) - Sound_Len)
                * 1000 - 500);
    }

    private boolean isWorkoutRunning() {
        if (null != workout) {
            return workout.isRunning();
        }
        return false;
    }

    /**
     * The type is stored under "key_type", which onCreate reads back with -1 as default.
     */
    public static void startStretch(Context context, int workoutType, Object object) {
        Intent intent = new Intent(context, StretchActivity.class);
        intent.putExtra("key_type", workoutType);

        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * The SoundPool is created once with up to 7 streams, through the Builder on Lollipop and
     * later and the legacy constructor before it. The first call loads the whistle and plays it
     * from the load-complete listener, storing its id; later calls replay that id at once.
     */
    private void playWhistle(Context context) {
        volume = VolumeUtils.getVolume(context);
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(7)
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .build();
            } else {
                soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
            }
        }

        if (soundId == 0) {
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundId = sampleId;
                    int ret = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
                    Log.d("ResultActivity", "sound play return " + ret);
                }
            });
            soundPool.load(context, R.raw.td_whistle, 1);
        } else {
            int ret = soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            Log.d("ResultActivity", "sound play again return " + ret);
        }
    }

    /**
     * A running workout is paused, its cover removed and tip type 8 spoken unless soundSettings[0]
     * is set. A stopped workout that is not paused is restarted from now; a paused one is left
     * alone.
     */
    private void toggleWorkout() {
        if (null != workout) {
            if (workout.isRunning()) {
                workout.pauseClock();
                showCover(false);
                if (!WorkoutUtils.getSoundSettings(this, 0)[0]) {
                    String tip = TipsProvider.getTip(this, -1, 8);
                    WorkoutUtils.appendSpoken(this, tip, false, null);
                }
            } else if (!workout.isPaused()) {
                workout.reset(SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * Only String payloads are spoken; 1 in either flag means true.
     */
    private void speak(Object text, int interrupt, int background) {
        if (text instanceof String) {
            StringBuilder buildLogLine = WorkoutUtils.buildLogLine("");
            WorkoutUtils.speakOrNotify(this, (String) text, interrupt == 1, background == 1, buildLogLine);
        }
    }

    /**
     * Posts the cover change as a message so showCover runs on a later handler pass; true shows
     * the cover, false removes it.
     */
    private void setPausedAndNotify(boolean paused) {
        syncPaused(paused);
        handler.obtainMessage(MSG_SHOW_COVER, paused).sendToTarget();
    }

    /**
     * The local named running holds the negation of isWorkoutRunning(), so setPaused(paused) runs
     * only when they match: paused true with a stopped workout calls setPaused(true), while paused
     * true with a running one does nothing.
     */
    private void syncPaused(boolean paused) {
        boolean running = !this.isWorkoutRunning();
        if (running == paused) {
            setPaused(running);
        }
    }

    /**
     * Returns early when the fragment state is saved, since a commit after that throws. Both
     * fragments are built once and reused; index 5 (5 % 3 == 2) shows the RestFragment, index 4
     * the WarmUpFragment.
     */
    private void showFragments() {
        if (null == workout) {
            return;
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.isStateSaved()) {
            return;
        }

        if (stretchFragment == null) {
            stretchFragment = new WarmUpFragment();
            stretchFragment.putIntArg("stretch", workoutType);
            stretchFragment.putStringArg("in_workout", "1");
        }
        if (guideFragment == null) {
            guideFragment = new RestFragment();
            guideFragment.putStringArg("in_workout", "1");
        }

        boolean isRest = workout.getCurrentIndex() % 3 == 2;
        currentFragment = isRest ? guideFragment : stretchFragment;

        // An attached fragment is only refreshed, while a detached one gets the timeline before
        // being swapped into fl_container.
        if (currentFragment.isAdded()) {
            if (currentFragment instanceof WarmUpFragment) {
                stretchFragment.refreshWorkout(this);
            } else if (currentFragment instanceof RestFragment) {
                guideFragment.refreshState(this);
            }
        } else {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            if (currentFragment instanceof WarmUpFragment) {
                stretchFragment.setWorkout(workout, true);
            } else if (currentFragment instanceof RestFragment) {
                guideFragment.setWorkout(workout, true);
            }
            transaction.replace(R.id.fl_container, currentFragment);
            transaction.commit();
        }

        if (workout.isRunning() && !paused) {
            showCover(true);
        }
    }

    /**
     * Stale MSG_SHOW_COVER messages are dropped so a queued older request cannot undo this one.
     */
    private void showCover(boolean show) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager.isStateSaved()) {
            return;
        }

        handler.removeMessages(MSG_SHOW_COVER);

        if (coverFragment == null) {
            coverFragment = new PauseFragment();
            coverFragment.putStringArg("in_workout", "1");
        }

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The stretch fragment is told of every cover change, but only while attached.
        if (stretchFragment != null && stretchFragment.isAdded()) {
            stretchFragment.onPauseChanged(show);
            stretchFragment.putStringArg("in_workout", "1");
        }

        if (show) {
            coverFragment.setWorkout(workout);
            transaction.replace(R.id.fl_cover, coverFragment);
        } else {
            // Hiding removes whatever fragment sits in fl_cover.
            FragmentUtils.removeFragmentById(supportFragmentManager, transaction, R.id.fl_cover);
        }

        transaction.commit();
    }

    /**
     * Returns false whenever the timeline is still running, otherwise whether time remained; tick
     * reschedules only on true. All audio cues are skipped while soundSettings[0] is set.
     */
    private boolean updateWorkoutState(TextStepTimeline workout, long now) {
        boolean changed = false;

        if (lastWorkout == null) {
            // The snapshot is taken once; later ticks refresh it through copyStateFrom.
            lastWorkout = workout.copy();
        }

        boolean[] soundSettings = WorkoutUtils.getSoundSettings(this, 0);
        workout.update(now);
        if (workout.getRemaining() > 0) {
            changed = true;
            int currentIndex = workout.getCurrentIndex();
            int lastIndex = lastWorkout.getCurrentIndex();
            long elapsedSeconds = workout.getSegmentElapsed();
            long lastElapsedSeconds = lastWorkout.getSegmentElapsed();
            // On a segment change, phase 0 speaks the ready tip (empty text if not allowed) and
            // skips ahead when speech ends, phase 1 stops speech and plays the whistle, phase 2
            // queues the voice prompt.
            if (lastIndex != currentIndex) {
                boolean isStretch = currentIndex % 3 == 0;
                if (isStretch) {
                    String showTip = "";
                    if (!soundSettings[0] && soundSettings[1]) {
                        showTip = getString(R.string.td_ready_to_go);
                    }

                    TtsManager.getInstance(this).speakWithCallback(this, showTip, true, new StringCallback() {
                        @Override
                        public void onResult(String str) {
                            // 根据时长，提前结束倒计时
                            if (null != StretchActivity.this.workout) {
                                skipAhead(StretchActivity.this.workout);
                            }
                        }
                    });
                } else if (currentIndex % 3 == 1) {
                    TtsManager.getInstance(this).requestStop();

                    if (!soundSettings[0]) {
                        playWhistle(this);
                    }
                } else if (!soundSettings[0] && soundSettings[1]) {
                    String title = WorkoutUtils.buildVoicePrompt(this, currentIndex,
                            workout.getSegmentSeconds(), workout.getCurrentName());
                    queueSpeech(title, true);
                }
            } else {
                int phase = currentIndex % 3;
                int remainingSeconds;
                int lastRemainingSeconds;
                // Phase 0 counts down by the truncated display value, phase 1 by remaining
                // seconds; phase 2 uses 0, so it never reaches the countdown speech.
                if (phase == 0) {
                    remainingSeconds = (int) workout.getDisplayFraction();
                    lastRemainingSeconds = (int) lastWorkout.getDisplayFraction();
                } else if (phase == 1) {
                    remainingSeconds = workout.getRemainingSeconds();
                    lastRemainingSeconds = lastWorkout.getRemainingSeconds();
                } else {
                    remainingSeconds = 0;
                    lastRemainingSeconds = 0;
                }

                if (phase == 1) {
                    // Each threshold fires once, on the tick that crosses it: last 1400 and now
                    // 1600 queues the prompt; the label follows at 8500.
                    if (elapsedSeconds > 1500 && lastElapsedSeconds < 1500) {
                        if (!soundSettings[0] && soundSettings[1]) {
                            String title = WorkoutUtils.buildVoicePrompt(this, currentIndex,
                                    workout.getSegmentSeconds(), workout.getCurrentName());
                            queueSpeech(title, true);
                        }
                    } else if (elapsedSeconds > 1500 + 7000 && lastElapsedSeconds < 1500 + 7000
                            && !soundSettings[0] && soundSettings[2]) {
                        String label = workout.getCurrentLabel();
                        queueSpeech(label, false);
                    }
                } else if (phase == 0 && remainingSeconds > Sound_Len && !TtsManager.isSpeaking()) {
                    // 根据时长，提前结束倒计时
                    skipAhead(workout);
                }

                // Speaks only when the value changes into 3, 2 or 1: a previous display of 4.2 and
                // a current 3.6 give 4 then 3, so "3" is spoken.
                if (remainingSeconds != lastRemainingSeconds
                        && (remainingSeconds == 1 || remainingSeconds == 2 || remainingSeconds == 3)
                        && !soundSettings[0] && soundSettings[1]) {
                    String number = String.valueOf(remainingSeconds);
                    TtsManager.getInstance(this).speak(this, number, true);
                }
            }
        }
        stepDelay = workout.getTickRemaining();

        // Must follow every comparison above, since it overwrites the previous-tick values they
        // read.
        lastWorkout.copyStateFrom(workout);
        // Nothing remained after update, so the session ends with its summary.
        if (!changed) {
            finishWorkout(true);
        }
        if (workout.isRunning()) {
            return false;
        } else {
            return changed;
        }
    }

    @Override
    public void onResult(BaseFragment.ResultHolder holder) {
        switch (holder.code) {
            case 4097:
                // Codes 4097 and 4103 expect a Boolean in holder.data; the cast and unboxing fail
                // on anything else or null.
                setPausedAndNotify((Boolean) holder.data);
                break;
            case 4103:
                setWorkoutPaused((Boolean) holder.data);
                break;
            case 4104:
                showResult();
                break;
            case 4099:
                finishWorkout(true);
                break;
            case 4105:
                // Code 4105 resumes through the same path as a false pause request, then has the
                // timeline update its current step.
                setPausedAndNotify(false);
                if (null != workout) {
                    workout.updateCurrentStep();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        // Reports the shown fragment's page name, falling back to the class name before any
        // fragment is chosen.
        if (null != currentFragment) {
            return currentFragment.getPageName();
        }
        return "StretchActivity";
    }

    protected int getLayoutId() {
        return R.layout.activity_titleless_container;
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case MSG_TICK:
                break;
            case MSG_SHOW_COVER:
                Object obj = message.obj;
                if (obj instanceof Boolean) {
                    showCover((Boolean) obj);
                }
                return;
            case MSG_SPEAK:
                Object object = message.obj;
                speak(object, message.arg1, message.arg2);
                return;
            case MSG_QUIT:
                toggleWorkout();
                break;
            default:
                return;
        }

        tick();
    }

    /**
     * Clears any pending tick first. True starts the clock with tip type 7; false clears
     * WorkoutUtils.syncFlag and pauses the clock with tip type 8. Pending speech is dropped
     * whenever a tip exists, even when sound is off, and ticking resumes after 20 ms.
     */
    public void setPaused(boolean paused) {
        if (null == workout) {
            return;
        }
        handler.removeMessages(MSG_TICK);
        int tipType;
        if (paused) {
            workout.startClock();
            tipType = 7;
        } else {
            WorkoutUtils.syncFlag = false;
            workout.pauseClock();
            tipType = 8;
        }
        String tip = TipsProvider.getTip(this, -1, tipType);
        if (tip != null) {
            handler.removeMessages(MSG_SPEAK);
            if (!WorkoutUtils.getSoundSettings(this, 0)[0]) {
                queueSpeech(tip, false);
            }
        }
        handler.sendEmptyMessageDelayed(MSG_TICK, 20L);
    }

    /**
     * Removing pending ticks first keeps at most one tick queued however it was triggered.
     */
    public void tick() {
        handler.removeMessages(MSG_TICK);
        long now = SystemClock.elapsedRealtime();
        if (updateWorkoutState(workout, now)) {
            showFragments();
            handler.sendEmptyMessageDelayed(MSG_TICK, stepDelay);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Request 100 comes from showResult: a true "workout_quit_workout" extra closes
            // without a summary, otherwise a running workout is resumed.
            case 100:
                if (null != intent && intent.getBooleanExtra("workout_quit_workout", false)) {
                    finishWorkout(false);
                } else if (isWorkoutRunning()) {
                    setPausedAndNotify(false);
                }
                return;
            case 101:
                // Request 101 resumes only when "key_resume_workout" is true; codes 100 and 101
                // never reach super.
                if (null != intent && intent.getBooleanExtra("key_resume_workout", false)) {
                    setPausedAndNotify(false);
                }
                return;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance to consume the back press.
        if (null != currentFragment && currentFragment.handleBackNav()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        // Created before initWorkout, which sends the first message through it.
        handler = new SafeHandler<>(this);
        setIntent(intent);

        workoutType = intent.getIntExtra("key_type", -1);

        setContentView(getLayoutId());
        initViews();
        initWorkout();
        initListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A set finished flag means finish() already ran, so the activity is closed again instead
        // of redrawn.
        if (finished) {
            finish();
        } else if (workout != null) {
            // Redraws fragments, since showFragments skips work while the state was saved.
            showFragments();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen with time remaining goes through syncPaused(true).
        if (workout != null && workout.getRemaining() > 0) {
            syncPaused(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the pool and clearing soundId means a later playWhistle would build and load
        // afresh.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            soundId = 0;
        }
    }
}
