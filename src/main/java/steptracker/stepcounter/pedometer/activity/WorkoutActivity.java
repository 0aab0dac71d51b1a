/*
 * Runs the screen side of a guided workout. On creation it restores a session from the saved cache
 * or the shared LocationFilter, or builds a new one from the chosen plan position; if
 * neither works the activity finishes. A SafeHandler queues the steps that follow: starting the
 * phase, starting and binding WorkOutService, retrying binds, and showing covers. Local broadcasts
 * and fragment results lead back into updateFragments, which picks the visible fragments from the
 * high bits of the session state. The bound service, the session and dialogRef are shared by all
 * these paths, and most actions wait or retry while the service is still unbound.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.ad.splash.FullScreenAdManager;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import app.ui.ConfirmSkipWarmUpDialog;
import app.ui.CustomAlertDialog;
import app.ui.DrivePermissionDialog;
import app.exercise2.ExerciseStateManager;
import config.FeatureFlags;
import app.today.BaseFragment;
import app.today.CountdownCoverFragment;
import app.today.MusicFragment;
import app.today.PauseFragment;
import app.today.RestFragment;
import app.today.WarmUpFragment;
import app.today.WorkoutFragment;
import app.today.WorkoutLockFragment;
import app.today.WorkoutPauseFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.download.ExploreLog;
import app.model.ActionTip;
import app.model.ActivityRecord;
import app.model.IntervalCounter;
import app.model.PaceTimer;
import app.model.WorkoutTimer;
import app.model.TextStepTimeline;
import app.model.TimedCounter;
import app.model.TrainingRecord;
import app.model.SegmentCountdown;
import app.tts.ConfigFlags;
import app.core.DateUtils;
import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.FragmentUtils;
import app.util.ServiceBinder;
import app.util.StepUtils;
import app.util.TipsProvider;
import app.util.ViewHelper;
import app.util.WorkOutUtils;
import app.util.WorkoutCache;
import app.util.LocationFilter;
import app.util.WorkoutUtils;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.service.WorkOutService;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class WorkoutActivity extends BaseActivity
        implements View.OnClickListener, BaseFragment.ResultListener, SafeHandler.MessageListener, ActionReceiver.ActionListener {
    /**
     * These actions are handed to the warm-up and GPS dialogs. onBroadcast and the filter in
     * onCreate spell the same strings out literally, so a renamed action must change in all three
     * places.
     */
    private static final String CONTINUE_EXERCISE_ACTION = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP";
    private static final String START_EXERCISE_ACTION = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_START_EXERCISE";
    private static final String ACTION_ALLOW_GPS_ENABLE = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE";
    private static final String ACTION_CANCEL_GPS_ENABLE = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE";
    /**
     * Delivers what codes 3, 4, 6, 9, 10, 11 and 12 to onMessage. All pending messages are dropped
     * in onDestroy, so no delayed retry outlives the activity.
     */
    SafeHandler<WorkoutActivity> handler;
    private TrainingRecord workout;
    /**
     * Set once doFinishWorkout has run. It stops a second finish, and it makes onResume close the
     * screen.
     */
    private boolean finished;
    private boolean initialized;
    /**
     * Bit set of service lifecycle events kept by updateServiceFlags: bit 1 bind requested, 2
     * connected, 3 disconnected, 4 binding died, 5 remote call failed. onPause reports it.
     */
    private int serviceStateFlags;
    /**
     * Last flags value sent to analytics. Its start value of -1 can never equal the flags, which
     * are always built from bits 1 to 5.
     */
    private int lastServiceState;
    TextView testTtsView;
    ActionReceiver<WorkoutActivity> receiver;
    /**
     * Null until onServiceConnected runs. It is reset to null on disconnect, on binding death and
     * on a failed remote call, so every use checks it first.
     */
    WorkOutService service;
    /**
     * Non-null while a bind is registered. The disconnect callbacks queue a rebind only while it
     * is non-null, and onDestroy unbinds it and clears it.
     */
    ServiceConnection serviceConnection;
    /**
     * True from bindService until a connection callback runs, so bindWorkoutService never issues a
     * second bind while one is pending.
     */
    boolean binding;
    WorkoutTimer session;
    /**
     * Weak hold on the warm-up or GPS dialog shown last. A new dialog uses it to dismiss the old
     * one, and updateFragments uses it to tell whether a dialog is on screen.
     */
    WeakReference<AlertDialog> dialogRef;
    /**
     * Set by doFinishWorkout. When it is set, onDestroy ends the service session instead of
     * marking the intent for continuation.
     */
    boolean workoutEnded;
    int pendingCode;
    int lastCode;
    MusicFragment musicFragment;
    CountdownCoverFragment coverFragment;
    WarmUpFragment mainWorkoutFragment;
    WorkoutFragment trackFragment;
    WorkoutLockFragment overlayFragment;
    WorkoutPauseFragment finishFragment;
    BaseFragment currentFragment;
    private RestFragment alternateWorkoutFragment;
    private PauseFragment chartOverlayFragment;
    private long savedTime;
    private Bundle savedState;
    ViewGroup bgContainer;
    View lockView;
    IntentFilter broadcastFilter;
    /**
     * Kept so that showCoverLayout leaves the music area GONE while the lock overlay is toggled.
     */
    private boolean musicHidden;
    /**
     * Prompt sequence for GPS. It is set to 1 when requestLocation is called and to 3 when the
     * confirm dialog is built. It becomes 2 after a negative result in onActivityResult, which
     * makes the next updateGpsState show DrivePermissionDialog, and returns to 0 when that happens
     * or when the signal is fine.
     */
    private int gpsDialogState;

    public WorkoutActivity() {
        workout = null;
        finished = false;
        initialized = false;
        // -1 differs from every possible flags value, so the first report in onPause is never
        // suppressed.
        lastServiceState = -1;
        receiver = null;
        service = null;
        serviceConnection = null;
        binding = false;
        session = null;
        dialogRef = null;
        workoutEnded = false;
        pendingCode = 0;
        lastCode = -1;
        savedTime = -1L;
        savedState = null;
        musicHidden = false;
        gpsDialogState = 0;
    }

    /**
     * Handles fragment result 4103. It marks the warm-up phase at offset 0 as skipped or not. If
     * that phase then has no time left, warm-up is ended on the elapsed-realtime clock and the
     * screen is rebuilt, so the next phase's fragment appears. Without a session or a warm-up
     * phase it does nothing.
     */
    private void updatePauseState(boolean skipped) {
        if (this.session != null) {
            SegmentCountdown phase = this.session.getHeadSegment(0L);
            if (phase != null) {
                phase.setSkipped(skipped);
                if (phase.getRemaining() <= 0L) {
                    this.session.getRunSegment(SystemClock.elapsedRealtime());
                    this.updateFragments();
                }
            }
        }
    }

    /**
     * Moves to the next (true) or previous segment and pushes the change to the service. A
     * TimedCounter phase is moved directly, and moving back returns to the warm-up at its elapsed
     * time; any other phase moves only if session.canMove allows it. Without a bound service
     * nothing changes yet, and the request is retried through handler message 12.
     */
    private void setWorkoutPaused(boolean paused) {
        if (this.session != null) {
            if (this.service != null) {
                PaceTimer phase = this.session.getCurrent();
                if (phase instanceof TimedCounter) {
                    TimedCounter counter = (TimedCounter) phase;
                    if (paused) {
                        counter.adjust(true);
                    } else {
                        counter.adjust(false);
                        long now = SystemClock.elapsedRealtime();
                        long elapsed = this.session.getHeadSegment(0L).getElapsed();
                        this.session.getHeadSegment(now - elapsed);
                    }
                } else if (this.session.canMove(paused)) {
                    this.session.step(paused);
                }

                // Runs after either branch, so the service always sees the new position.
                this.service.refresh();
            } else {
                // retry once the service is bound
                this.handler.removeMessages(12);
                // Removing earlier what-12 messages keeps a single retry queued, carrying only the
                // newest flag. onMessage calls back here each second until the service is bound.
                this.handler.sendMessageDelayed(this.handler.obtainMessage(12, paused), 1000L);
            }
        }
    }

    /**
     * Does nothing while no service is bound; onServiceConnected calls it again once the bind
     * completes.
     */
    private void refreshServiceState() {
        if (this.service != null) {
            this.service.refresh();
        }
    }

    /**
     * Binds the service and hands it this activity's session. This runs when the session hasn't
     * started, or has started with at least one done count; a started session with zero done count
     * is left alone. The session is replaced on the service only when it differs by identity from
     * the one the service holds. A thrown exception records bit 5 and drops the service reference.
     * Like an unbound service, it then schedules what 3 after 500 ms, which comes back here until
     * the bind succeeds.
     */
    private void attachSessionToService() {
        if (!this.session.isPaused() || this.session.isPaused() && this.session.getCurrentIndex() > 0) {
            // bindWorkoutService only starts an asynchronous bind. On the first call service is
            // therefore still null, and the 500 ms retry below takes over.
            this.bindWorkoutService();
            if (this.service != null) {
                try {
                    WorkoutTimer current = this.service.getWorkout();
                    WorkoutTimer session = this.session;
                    if (current != session) {
                        this.service.startSession(this.workout, session);
                    }
                } catch (Exception e) {
                    CrashLogger.getInstance().appendCrash(this, "service remote failed");
                    this.updateServiceFlags(5, false);
                    this.service = null;
                }
            }

            if (this.service == null) {
                this.handler.removeMessages(3);
                this.handler.sendEmptyMessageDelayed(3, 500L);
            }
        }
    }

    /**
     * Acts only during a warm-up phase. It reports a pause to the service, dismisses any earlier
     * dialog, then shows ConfirmSkipWarmUpDialog. The dialog's two actions come back through
     * onBroadcast: START_EXERCISE leads to startExercise, and CONTINUE_WARM_UP resumes the
     * warm-up.
     */
    private void showStartDialog() {
        if (this.session != null && this.session.getCurrent() instanceof SegmentCountdown) {
            this.updateServiceState(true);
            if (this.dialogRef != null) {
                AlertDialog previous = this.dialogRef.get();
                if (previous != null) {
                    if (previous.isShowing()) {
                        previous.dismiss();
                    }

                    // Cleared only when the referent is still alive; a collected referent leaves a
                    // stale reference, which is overwritten below anyway.
                    this.dialogRef = null;
                }
            }

            ConfirmSkipWarmUpDialog dialog = new ConfirmSkipWarmUpDialog(this, false, START_EXERCISE_ACTION, false, CONTINUE_EXERCISE_ACTION);
            dialog.show();
            this.dialogRef = new WeakReference<>(dialog);
        }
    }

    /**
     * Stops the session timer and opens ExitWorkoutActivity with request code 100, adding key_type
     * 1 when no done count was recorded. The answer arrives in onActivityResult, which either
     * quits or resumes.
     */
    private void exitWorkout() {
        this.session.startClock();
        Intent intent;
        if (this.session.getCurrentIndex() > 0) {
            intent = new Intent(this, ExitWorkoutActivity.class);
        } else {
            intent = new Intent(this, ExitWorkoutActivity.class);
            intent.putExtra("key_type", 1);
        }

        this.startActivityForResult(intent, 100);
    }

    /**
     * Starts WorkOutService as a started service before binding, so it keeps running after this
     * activity unbinds. It then attaches the session, asks the service to refresh, and requests
     * location updates through the service's static helper. Last, it enables the step service
     * through StepUtils if that is off.
     */
    private void startWorkoutService() {
        Intent intent = new Intent(this, WorkOutService.class);
        this.startService(intent);
        this.attachSessionToService();
        this.refreshServiceState();
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        WorkOutService.pushLastLocation(this, locationManager, null);
        if (!StepUtils.isCounterServiceRunning(this)) {
            StepUtils.startCounter(this);
        }
    }

    /**
     * Returns true when a service is already bound or a bind is pending, and false after starting
     * a new bind. Every callback records its event in serviceStateFlags.
     */
    private boolean bindWorkoutService() {
        if (this.service == null && !this.binding) {
            this.updateServiceFlags(1, false);
            this.binding = true;
            this.serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // reset true replaces the whole flag set, so a successful connect keeps only
                    // bit 2 and forgets earlier failures.
                    WorkoutActivity.this.updateServiceFlags(2, true);
                    WorkoutActivity.this.binding = false;
                    WorkoutActivity.this.service = (WorkOutService) ((ServiceBinder) binder).getService();
                    WorkoutActivity.this.refreshServiceState();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    WorkoutActivity.this.updateServiceFlags(3, false);
                    WorkoutActivity.this.binding = false;
                    WorkoutActivity.this.service = null;
                    // Queues a re-attach through what 3 unless one is already pending, and only
                    // while the connection is still registered; onDestroy clears it.
                    if (WorkoutActivity.this.serviceConnection != null && !WorkoutActivity.this.handler.hasMessages(3)) {
                        WorkoutActivity.this.handler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    WorkoutActivity.this.updateServiceFlags(4, false);
                    WorkoutActivity.this.binding = false;
                    WorkoutActivity.this.service = null;
                    if (WorkoutActivity.this.serviceConnection != null) {
                        // The dead connection is released here. The what-3 retry then reaches
                        // bindWorkoutService with service null and binding false, so a fresh
                        // ServiceConnection is created.
                        WorkoutActivity.this.unbindService(WorkoutActivity.this.serviceConnection);
                        if (!WorkoutActivity.this.handler.hasMessages(3)) {
                            WorkoutActivity.this.handler.sendEmptyMessage(3);
                        }
                    }
                }
            };
            Intent intent = new Intent(this, WorkOutService.class);
            // Flag 1 is Context.BIND_AUTO_CREATE, so the bind also creates the service if it isn't
            // running.
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must run after setContentView. bgContainer is the parent of the lock background view, and
     * fragment result 4096 paints its background.
     */
    private void bindViews() {
        this.lockView = this.findViewById(R.id.v_lock_bg);
        this.bgContainer = (ViewGroup) this.lockView.getParent();
        this.adContainer = (LinearLayout) this.findViewById(R.id.ad_layout);
        this.testTtsView = (TextView) this.findViewById(R.id.iv_test_tts);
    }

    /**
     * The normal completion path, fragment result 4099: it shows the result and doesn't quit the
     * service session.
     */
    private void finishWorkout(boolean showResult) {
        this.doFinishWorkout(showResult, false);
    }

    /**
     * Runs only once, guarded by finished. The screen closes when paused is false or when
     * quitting. The service update flag is true only when the result is shown and the workout is
     * quit, and on quit the service session is also ended. The cached lock and map flags are
     * always reset before the screen decision.
     */
    private void doFinishWorkout(boolean showResult, boolean quit) {
        ExploreLog.log("finishWorkout mFinished=" + this.finished + " isPause=" + this.paused + " showResult=" + showResult);
        if (!this.finished) {
            boolean closeScreen = !this.paused;
            if (quit) {
                LocationFilter.setDebugEnabled(true);
                closeScreen = true;
            }

            if (this.service != null) {
                this.service.update(showResult && quit);
                if (quit) {
                    this.service.endSession();
                }
            }

            Boolean no = Boolean.FALSE;
            WorkoutCache.workoutScreenLocked(this, no);
            WorkoutCache.mapShowing(this, no);
            // Example: a normal finish with paused false makes closeScreen true, so the share
            // screen opens and the activity finishes. The same call with paused true only sets
            // finished, with no share screen, and onResume closes the activity later.
            if (!showResult || closeScreen) {
                ExerciseStateManager.getInstance(this).finishExercise(this);
                ActivityRecord record = this.workout.getInfo();
                // The share screen is launched only for a record with a nonzero time or a done
                // flag; a null record skips it.
                if (record != null && (record.time != 0 || record.done)) {
                    WorkoutUtils.cancelStepAlarm(this);
                    ShareActivity.launch(this, this.workout.getLevel(), this.workout.getWeek(), this.workout.getDay(), this.workout.getDate(), showResult, true);
                }
            }

            this.workoutEnded = true;
            if (closeScreen) {
                this.finish();
            }

            this.finished = true;
        }
    }

    /**
     * Builds an intent that reopens this activity with key_continue set to mark, limited to this
     * app's package by setPackage. Intent.FLAG_ACTIVITY_NEW_TASK is added
     * when the context isn't a ShadowActivity, because starting an activity from a context that
     * isn't an activity needs it.
     */
    public static Intent createContinueIntent(Context context, int mark) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.setPackage("com.kaixin.zouzou");
        intent.putExtra("key_continue", mark);
        if (!(context instanceof ShadowActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Decides which session this screen drives, and returns false after finish() when there is
     * none. Saved data is either the cached long array, whose element 0 is a date, or the session
     * in LocationFilter. The date selects a saved workout, and its week and day are matched
     * against the workouts of its level. A fresh session from key_pos is the fallback. Every
     * decision is added to one crash-log line.
     */
    private boolean initData() {
        Intent intent = this.getIntent();
        StringBuilder builder = new StringBuilder();
        builder.append("WorkOut initData ");
        long[] cache = WorkoutCache.getWorkoutCache(this);
        builder.append(", found cache:");
        builder.append(cache != null);
        WorkoutTimer existing = LocationFilter.getInstance().getModel();
        builder.append(", exist session:");
        builder.append(existing != null);
        // With only the holder session present, cache stays null and the date comes from that
        // session.
        boolean hasSavedData = cache != null || existing != null;
        int pos = -1;
        Bundle extras;
        int mark;
        boolean fromWarmUp;
        if (intent != null && (extras = intent.getExtras()) != null) {
            pos = extras.getInt("key_pos", -1);
            mark = extras.getInt("key_continue", 0);
            fromWarmUp = extras.getBoolean("key_from_warm_up", false);
            builder.append(", pos:");
            builder.append(pos);
            builder.append(", mark:");
            builder.append(mark);
            builder.append(", fromWarmUp:");
            builder.append(fromWarmUp);
        } else {
            fromWarmUp = false;
            mark = 0;
        }

        boolean quit;
        boolean restored;
        if (hasSavedData) {
            long date;
            if (cache != null) {
                date = cache[0];
                if (existing != null) {
                    builder.append(", cache match session:");
                    // A holder session from another date is discarded, so the cached values win
                    // and a session is rebuilt from them below.
                    if (existing.getBaseTime() != date) {
                        existing = null;
                    }
                    builder.append(existing != null);
                }
            } else {
                date = existing.getBaseTime();
            }

            TrainingRecord saved = WorkOutUtils.getWorkoutByDate(this, date);
            builder.append(", found workOut:");
            builder.append(saved != null);
            if (saved != null) {
                // The loop ends with quit true when no workout of that level has the saved week
                // and day. A match is cloned and given the saved date.
                Iterator<TrainingRecord> iterator = WorkoutUtils.getWorkoutsByLevel(this, saved.getLevel()).iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        quit = true;
                        restored = false;
                        break;
                    }

                    TrainingRecord candidate = iterator.next();
                    if (candidate.getWeek() == saved.getWeek() && candidate.getDay() == saved.getDay()) {
                        (this.workout = candidate.clone()).setDate(date);
                        quit = false;
                        restored = true;
                        break;
                    }
                }

                builder.append(", match workOut:");
                builder.append(!quit);
                if (this.workout != null && !quit) {
                    if (existing != null) {
                        // A reused session takes the info stored in LocationFilter rather
                        // than the saved record's info.
                        this.workout.setInfo(LocationFilter.getInstance().toSnapshot());
                        this.session = existing;
                    } else {
                        this.workout.setInfo(saved.getInfo());
                        // This branch is reached only with a cache present. When the cache is
                        // null, existing supplied the date and is never cleared, so cache is never
                        // null when cache[0] to cache[3] are read here.
                        TextStepTimeline timeline = new TextStepTimeline(WorkoutUtils.getWorkoutList(this));
                        (this.session = WorkoutTimer.createSession(cache[0], cache[1], cache[2], cache[3], this.workout, timeline))
                                .setSettings(WorkoutUtils.keepTrackDone(this, null));
                        this.session.pausedState(Boolean.TRUE);
                        PaceTimer phase = this.session.getCurrent();
                        WorkoutTimer session = this.session;
                        // When the current phase is the session object itself, not a separate
                        // phase, the exercise is started at once on the elapsed-realtime clock.
                        if (phase == session) {
                            session.getRunSegment(SystemClock.elapsedRealtime());
                        }

                        // The restored info is stored back in LocationFilter, which is where
                        // the reuse branch above reads it from.
                        LocationFilter.fromSnapshot(this.workout.getInfo());
                    }
                }
            } else {
                // The cache names a date with no saved workout, so the cache is reset and the
                // screen falls back to key_pos.
                WorkoutCache.resetWorkoutCache(this);
                quit = true;
                restored = false;
            }
        } else {
            quit = true;
            restored = false;
        }

        // A fresh start happens only when nothing was restored and key_pos is a valid index.
        // Example: pos 2 with three workouts builds a session from the third; pos 3 leaves quit
        // true, and the activity finishes.
        if (quit && pos >= 0) {
            List<TrainingRecord> workouts = WorkoutUtils.getWorkouts(this);
            if (pos < workouts.size()) {
                TrainingRecord record = this.workout = workouts.get(pos).clone();
                this.session = new WorkoutTimer(record);
                Boolean no = Boolean.FALSE;
                WorkoutCache.workoutScreenLocked(this, no);
                WorkoutCache.mapShowing(this, no);
                TextStepTimeline timeline = new TextStepTimeline(WorkoutUtils.getWorkoutList(this));
                this.session.setSettings(WorkoutUtils.keepTrackDone(this, null));
                this.session.initSegments(timeline);
                // Without key_from_warm_up, the session's warm-up is skipped from the start.
                if (!fromWarmUp) {
                    this.session.skipWarmUp();
                }

                WorkoutUtils.reportWorkout(this, this.workout, "开始");
                quit = false;
            }
        }

        StringBuilder log = builder.append(", quitMark:").append(quit);
        CrashLogger.getInstance().appendCrash(this, log.toString());
        if (quit) {
            this.finish();
            return false;
        }

        if (WorkoutCache.initFirstWorkoutStatus(this)) {
            ErrorLogger.trackEventWithLabel(this, "新用户", "运动", WorkoutUtils.getWorkoutName(this.workout));
        }

        // Publishing the session lets a later initData find it as the existing session.
        LocationFilter.getInstance().setModel(this.session);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // drop fragments left over from a previous instance
        for (Fragment fragment : fragmentManager.getFragments()) {
            // Every fragment created in this class gets in_workout set to "1". That is how
            // fragments left by an earlier instance are found here and handed to the transaction
            // before new ones are added.
            if (fragment instanceof BaseFragment && "1".equals(((BaseFragment) fragment).getStringArg("in_workout"))) {
                transaction.remove(fragment);
            }
        }

        // A restored session not opened with key_continue 1 goes to what 4, which only starts the
        // service. Otherwise what 6 first starts or resumes the phase and then starts the service.
        if (restored && mark != 1) {
            this.handler.sendEmptyMessage(4);
        } else {
            this.handler.sendEmptyMessage(6);
        }

        // The message posted above is handled only after onCreate returns, so these fragment
        // changes are committed before it runs.
        transaction.commit();
        this.updateFragments();
        WorkoutUtils.markWorkoutOpened(this);
        WorkoutCache.setLastWalkDate(this, DateUtils.todayDateKey());
        if (this.workout != null) {
            ActionTip.commitPending(this, this.workout.getLevel());
        }

        return true;
    }

    /**
     * The ad area starts hidden (View.GONE). What 11 shows it three seconds after onCreate
     * unless the lock overlay is up.
     */
    private void setupViews() {
        this.testTtsView.setOnClickListener(this);
        this.adContainer.setVisibility(View.GONE);
    }

    /**
     * Returns false when there is no session or no current phase.
     */
    private boolean isPaused() {
        PaceTimer phase = null;
        WorkoutTimer session = this.session;
        if (session != null) {
            phase = session.getCurrent();
        }

        return phase != null ? phase.isRunning() : false;
    }

    /**
     * Reached through handler what 9, the code passed to WorkoutUtils.requestLocation. Clicking or
     * cancelling the GPS dialog sets WorkoutUtils.syncFlag, and after that updateGpsState stops
     * prompting.
     */
    private void showConfirmDialog() {
        this.gpsDialogState = 3;
        CustomAlertDialog dialog = WorkoutUtils.createGpsDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                WorkoutUtils.syncFlag = true;
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                WorkoutUtils.syncFlag = true;
            }
        });
        this.dialogRef = new WeakReference<>(dialog);
    }

    /**
     * A paused phase is resumed: the pause cover is hidden, and a tip plays unless the first tip
     * flag for 2 is set. A phase that hasn't begun is started: a warm-up starts through the
     * session with both clocks. Any other phase records the wall-clock start, marks the session
     * started, starts on the elapsed clock and broadcasts a workout-info update, which onBroadcast
     * turns into updateFragments. A running phase is left as it is.
     */
    private void toggleActiveState() {
        PaceTimer phase = null;
        WorkoutTimer session = this.session;
        if (session != null) {
            phase = session.getCurrent();
        }

        if (phase != null) {
            if (phase.isRunning()) {
                phase.pauseClock();
                this.showCoverFragment(false);
                if (!WorkoutUtils.getSoundSettings(this, 2)[0]) {
                    WorkoutUtils.appendSpoken(this, TipsProvider.getTip(this, -1, 8), false, null);
                }
            } else if (!phase.isPaused()) {
                if (phase instanceof SegmentCountdown) {
                    this.session.restart(SystemClock.elapsedRealtime(), System.currentTimeMillis());
                } else {
                    this.session.setStartTime(System.currentTimeMillis());
                    this.session.markStarted();
                    phase.reset(SystemClock.elapsedRealtime());
                    Intent intent = new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Uses the same extra and task flag as createContinueIntent, but without setPackage, and
     * starts the activity through StepUtils.
     */
    public static void startWorkoutForContinue(Context context, int mark) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.putExtra("key_continue", mark);
        if (!(context instanceof ShadowActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * Entry point for a new workout. In initData, key_pos indexes WorkoutUtils.getWorkouts and
     * key_from_warm_up decides whether the warm-up is kept.
     */
    public static void startWorkout(Context context, int pos, boolean treadmill, boolean fromWarmUp) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.putExtra("key_pos", pos);
        intent.putExtra("key_treadmill", treadmill);
        intent.putExtra("key_from_warm_up", fromWarmUp);
        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * Handles START_EXERCISE from the skip-warm-up dialog by starting the exercise phase on the
     * elapsed clock. It is ignored unless the current phase is a warm-up.
     */
    private void startExercise() {
        if (this.session != null && this.session.getCurrent() instanceof SegmentCountdown) {
            this.session.getRunSegment(SystemClock.elapsedRealtime());
            if (this.service != null) {
                this.service.refresh();
            }
        }
    }

    /**
     * The service is told first. What 10 then changes the pause cover on a later looper pass, not
     * inside the caller. Because showCoverFragment removes pending what-10 messages, only the
     * first queued request to be handled takes effect.
     */
    private void updatePauseMessage(boolean pause) {
        this.updateServiceState(pause);
        this.handler.obtainMessage(10, pause).sendToTarget();
    }

    /**
     * The service is notified only when the request differs from the phase's current state.
     * Example: a running phase with pause true notifies with running true; an already paused phase
     * with pause true sends nothing.
     */
    private void updateServiceState(boolean pause) {
        boolean running = !this.isPaused();
        if (this.service != null) {
            PaceTimer phase = null;
            WorkoutTimer session = this.session;
            if (session != null) {
                phase = session.getCurrent();
            }

            if (running == pause) {
                this.service.onSessionEnded(phase, running);
            }
        }
    }

    /**
     * Rebuilds the screen for the session's current state; it runs at start-up, on workout
     * broadcasts and on resume. It returns early without a session or when fragmentManager.isStateSaved()
     * returns true. Masked state 8192 shows the countdown cover and drops the other fragments.
     * 32768 shows warm-up or rest, and any other state shows the tracking fragment, plus music
     * when the state is 0.
     */
    private void updateFragments() {
        if (this.session == null) {
            return;
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }

        PaceTimer phase = this.session.getCurrent();
        // the upper bits of the session state select the screen
        int state = this.session.getState2() & ~0xfff;
        boolean dialogShowing = false;
        if (state != 8192) {
            if (state == 32768) {
                if (this.mainWorkoutFragment == null) {
                    (this.mainWorkoutFragment = new WarmUpFragment()).putStringArg("in_workout", "1");
                }

                if (this.alternateWorkoutFragment == null) {
                    (this.alternateWorkoutFragment = new RestFragment()).putStringArg("in_workout", "1");
                }

                int color;
                // Warm-up indices 2, 5, 8 and so on (index % 3 == 2) use RestFragment with a blue
                // status bar; all other indices use WarmUpFragment with a dark one.
                if (this.session.getHeadSegment(0L).getCurrentIndex() % 3 == 2) {
                    this.currentFragment = this.alternateWorkoutFragment;
                    color = R.color.blue_1a5cab;
                } else {
                    this.currentFragment = this.mainWorkoutFragment;
                    color = R.color.dark_16131c;
                }

                ViewHelper.applyStatusBarColor(this, color);
                // When isAdded() is false for the chosen fragment, the session is handed over before
                // the fragment is placed in fl_container. Otherwise the fragment in place is only
                // refreshed.
                if (!this.currentFragment.isAdded()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    BaseFragment current = this.currentFragment;
                    if (current instanceof WarmUpFragment) {
                        this.mainWorkoutFragment.setWorkoutFromPlan(this.session, true);
                    } else if (current instanceof RestFragment) {
                        this.alternateWorkoutFragment.loadWorkout(this.session, true);
                    }

                    transaction.replace(R.id.fl_container, this.currentFragment);
                    transaction.commit();
                } else {
                    BaseFragment current = this.currentFragment;
                    if (current instanceof WarmUpFragment) {
                        this.mainWorkoutFragment.refreshWorkout(this);
                    } else if (current instanceof RestFragment) {
                        this.alternateWorkoutFragment.refreshState(this);
                    }
                }
            } else {
                if (this.trackFragment == null) {
                    (this.trackFragment = new WorkoutFragment()).putStringArg("in_workout", "1");
                }

                if (this.musicFragment == null) {
                    (this.musicFragment = new MusicFragment()).putStringArg("in_workout", "1");
                }

                FragmentTransaction transaction;
                // State 0 places the music fragment in fl_music_area; any other state clears that
                // area. transaction stays null when nothing has to change.
                if (state == 0) {
                    if (!this.musicFragment.isAdded()) {
                        transaction = FragmentUtils.ensureTransaction(fragmentManager, null);
                        transaction.replace(R.id.fl_music_area, this.musicFragment);
                    } else {
                        transaction = null;
                    }
                } else {
                    transaction = FragmentUtils.removeFragmentById(fragmentManager, null, R.id.fl_music_area);
                }

                if (!this.trackFragment.isAdded()) {
                    this.trackFragment.setWorkout(this.session, true);
                    // The tracking fragment goes into fl_container and the countdown area is
                    // cleared in the same step. coverFragment is then dropped, so a later
                    // countdown creates a new one.
                    FragmentTransaction trackTransaction = FragmentUtils.ensureTransaction(fragmentManager, transaction);
                    trackTransaction.replace(R.id.fl_container, this.trackFragment);
                    transaction = FragmentUtils.removeFragmentById(fragmentManager, trackTransaction, R.id.fl_cover);
                    if (this.coverFragment != null) {
                        this.coverFragment = null;
                    }

                    // WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON: the screen is
                    // kept on for nonzero states and released in state 0, but only when the
                    // tracking fragment is being placed.
                    Window window = this.getWindow();
                    if (state != 0) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }

                if (transaction != null) {
                    transaction.commit();
                }

                // State 16384 uses the gray status bar; every other tracking state uses the dark
                // one.
                if (state != 16384) {
                    ViewHelper.applyStatusBarColor(this, R.color.dark_232138);
                } else {
                    ViewHelper.applyStatusBarColor(this, R.color.gray_483b65);
                }
            }
        } else {
            // The countdown cover is given the current phase cast to IntervalCounter, so state
            // 8192 must always come with an IntervalCounter phase or the cast throws.
            if (this.coverFragment == null) {
                (this.coverFragment = new CountdownCoverFragment()).setWorkoutTimer((IntervalCounter) phase);
                this.coverFragment.putStringArg("in_workout", "1");
            }

            if (!this.coverFragment.isAdded()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fl_cover, this.coverFragment);
                // fl_container is cleared and the warm-up, rest, pause-chart and tracking
                // references are dropped, so each is created anew after the countdown.
                FragmentUtils.removeFragmentById(fragmentManager, transaction, R.id.fl_container);
                if (this.mainWorkoutFragment != null) {
                    this.mainWorkoutFragment = null;
                }

                if (this.alternateWorkoutFragment != null) {
                    this.alternateWorkoutFragment = null;
                }

                if (this.chartOverlayFragment != null) {
                    this.chartOverlayFragment = null;
                }

                if (this.trackFragment != null) {
                    this.trackFragment = null;
                }

                transaction.commit();
            }

            ViewHelper.applyStatusBarColor(this, R.color.gray_483b65);
        }

        WeakReference<AlertDialog> reference = this.dialogRef;
        if (reference != null) {
            AlertDialog dialog = reference.get();
            if (dialog != null) {
                dialogShowing = dialog.isShowing();
            }
        }

        // Nothing is added while paused is true; onResume calls this method again.
        if (!dialogShowing && phase.isRunning() && !this.paused && this.coverFragment == null) {
            this.showCoverFragment(true);
        }
    }

    /**
     * Reads the GPS signal from the service and may prompt the user to turn GPS on. The check is
     * off in treadmill mode and while the session is paused. A negative signal while paused is
     * false starts the prompt sequence unless syncFlag was set earlier. If the gps provider is
     * off, state 0 calls requestLocation and moves to 1, and state 2 shows DrivePermissionDialog
     * and goes back to 0.
     */
    private void updateGpsState() {
        boolean checkGps = !WorkoutUtils.isTreadmill(this);
        // WorkoutTimer is used here through its PaceTimer type, so the pause check looks at the
        // session, not its current phase.
        PaceTimer phase = this.session;
        if (phase != null) {
            checkGps &= !phase.isRunning();
        }

        // signal stays 0 when the check is off or no service is bound, and the tracking fragment
        // gets that 0.
        int signal = 0;
        if (this.service != null && checkGps) {
            signal = this.service.getSignalLevel();
            if (signal < 0 && !this.paused) {
                // An earlier dismissal stops all prompting. The early return also skips the
                // tracking fragment update below.
                if (WorkoutUtils.syncFlag) {
                    this.gpsDialogState = 0;
                    return;
                }

                // Any earlier dialog is dismissed before a new prompt.
                if (this.dialogRef != null) {
                    AlertDialog previous = this.dialogRef.get();
                    if (previous != null) {
                        if (previous.isShowing()) {
                            previous.dismiss();
                        }

                        this.dialogRef = null;
                    }
                }

                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null && !locationManager.isProviderEnabled("gps")) {
                    int dialogState = this.gpsDialogState;
                    if (dialogState == 0) {
                        this.gpsDialogState = 1;
                        WorkoutUtils.requestLocation(this, this.handler, 9);
                    } else if (dialogState == 2) {
                        this.gpsDialogState = 0;
                        DrivePermissionDialog dialog = new DrivePermissionDialog(this, false, ACTION_ALLOW_GPS_ENABLE, true, ACTION_CANCEL_GPS_ENABLE);
                        dialog.show();
                        this.dialogRef = new WeakReference<>(dialog);
                    }
                }
            } else {
                // A non-negative signal, or a negative one while paused is true, resets the prompt
                // sequence.
                this.gpsDialogState = 0;
            }
        }

        WorkoutFragment track = this.trackFragment;
        if (track != null) {
            track.updateGpsAnimation(checkGps, signal);
        }
    }

    /**
     * Handles fragment result 4100, showing or hiding the lock overlay. The values are View
     * constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE. With show true: music 4, ad 4 and lock view 0, or
     * music 8 and ad 8 when music is hidden. With show false: ad 0, lock view 4, and music 0
     * unless hidden.
     */
    private void showCoverLayout(boolean show) {
        int adVisibility = View.INVISIBLE;
        int lockVisibility = show ? View.VISIBLE : View.INVISIBLE;
        boolean hidden = this.musicHidden;
        int musicVisibility = hidden ? View.GONE : show ? View.INVISIBLE : View.VISIBLE;
        if (show) {
            if (hidden) {
                adVisibility = View.GONE;
            }
        } else {
            adVisibility = View.VISIBLE;
        }

        MusicFragment music = this.musicFragment;
        if (music != null) {
            music.setMusicAreaVisibility(musicVisibility);
        }

        LinearLayout adContainer = this.adContainer;
        if (adContainer != null) {
            adContainer.setVisibility(adVisibility);
        }

        if (this.overlayFragment == null) {
            (this.overlayFragment = new WorkoutLockFragment()).putStringArg("in_workout", "1");
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (show) {
            WorkoutFragment track = this.trackFragment;
            if (track != null) {
                // The overlay starts from the tracking fragment's progress.
                float progress = track.getMapTop();
                this.overlayFragment.setAnchorPos(progress);
            }

            transaction.replace(R.id.fl_cover, this.overlayFragment);
        } else {
            WorkoutFragment track = this.trackFragment;
            if (track != null) {
                // The tracking fragment is unlocked before the overlay leaves fl_cover.
                track.setLocked(false, true);
            }

            FragmentUtils.removeFragmentById(fragmentManager, transaction, R.id.fl_cover);
        }

        transaction.commitAllowingStateLoss();
        this.lockView.setVisibility(lockVisibility);
    }

    /**
     * Stores the flag for showCoverLayout and sets the music area to GONE (8) or VISIBLE (0).
     */
    private void setMusicHidden(boolean hidden) {
        this.musicHidden = hidden;
        int visibility = hidden ? View.GONE : View.VISIBLE;
        MusicFragment music = this.musicFragment;
        if (music != null) {
            music.setMusicAreaVisibility(visibility);
        }
    }

    /**
     * Adds or removes the pause cover in fl_cover. Pending what-10 messages are dropped first, so
     * a queued request can't undo this call. WorkoutPauseFragment covers tracking and
     * PauseFragment covers warm-up; the warm-up check runs second and wins when both apply. Hiding
     * also resumes a countdown cover.
     */
    private void showCoverFragment(boolean show) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }

        this.handler.removeMessages(10);
        if (this.finishFragment == null) {
            (this.finishFragment = new WorkoutPauseFragment()).putStringArg("in_workout", "1");
        }

        if (this.chartOverlayFragment == null) {
            (this.chartOverlayFragment = new PauseFragment()).putStringArg("in_workout", "1");
        }

        BaseFragment cover = null;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment track = this.trackFragment;
        if (track != null && track.isAdded()) {
            this.trackFragment.updatePause(show);
            if (show) {
                float progress = this.trackFragment.getMapTop();
                this.finishFragment.setAnchorPos(progress);
                cover = this.finishFragment;
            }
        }

        Fragment main = this.mainWorkoutFragment;
        if (main != null && main.isAdded()) {
            this.mainWorkoutFragment.onPauseChanged(show);
            if (show) {
                this.chartOverlayFragment.loadWorkout(this.session);
                cover = this.chartOverlayFragment;
            }
        }

        if (!show) {
            Fragment countdown = this.coverFragment;
            if (countdown != null && countdown.isAdded()) {
                this.coverFragment.startCountdown();
            }
        }

        if (show) {
            // When neither fragment has isAdded() true, the masked state decides: 32768 uses
            // PauseFragment, and anything else uses WorkoutPauseFragment with the tracking
            // progress.
            if (cover == null) {
                WorkoutTimer session = this.session;
                if (session != null) {
                    if ((session.getState2() & ~0xfff) == 32768) {
                        this.chartOverlayFragment.loadWorkout(this.session);
                        cover = this.chartOverlayFragment;
                    } else {
                        WorkoutFragment workoutFragment = this.trackFragment;
                        if (workoutFragment != null) {
                            float progress = workoutFragment.getMapTop();
                            this.finishFragment.setAnchorPos(progress);
                        }

                        cover = this.finishFragment;
                    }
                }
            }

            if (cover != null) {
                transaction.replace(R.id.fl_cover, cover);
            }
        } else {
            FragmentUtils.removeFragmentById(fragmentManager, transaction, R.id.fl_cover);
        }

        transaction.commit();
    }

    /**
     * Records event index as bit 1 << index. With reset only the new bit remains; otherwise it is
     * ORed in. Example: a bind request sets 2, a connect resets it to 4, and a later disconnect
     * gives 4 | 8 = 12, the value onPause would report.
     */
    private void updateServiceFlags(int index, boolean reset) {
        int flags = this.serviceStateFlags;
        if (flags >= 0) {
            int bit = 1 << index;
            this.serviceStateFlags = !reset ? bit | flags : bit;
        }
    }

    /**
     * Dispatches codes from child fragments: 4096 background, 4097 queued pause, 4098 exit prompt,
     * 4099 finish, 4100 lock overlay, 4101 music visibility, 4102 segment move, 4103 warm-up skip
     * flag, 4104 skip dialog. Unknown codes are ignored. Code 256 with data zero or less only asks
     * the service to update.
     */
    @Override
    public void onResult(BaseFragment.ResultHolder result) {
        int code = result.code;
        if (code != 256) {
            switch (code) {
                case 4096: {
                    // The status bar follows the background: gray for the countdown background,
                    // green for the workout one. Any other drawable changes the background but not
                    // the status bar.
                    int background = (Integer) result.data;
                    this.bgContainer.setBackgroundResource(background);
                    int color;
                    if (background == R.drawable.bg_count_down) {
                        color = R.color.gray_483b65;
                    } else {
                        if (background != R.drawable.bg_workout) {
                            break;
                        }
                        color = R.color.green_4bbc9d;
                    }

                    ViewHelper.applyStatusBarColor(this, color);
                    break;
                }
                case 4097:
                    // For 4097 and 4100 to 4103, data must be a Boolean, or the cast throws
                    // ClassCastException.
                    this.updatePauseMessage((Boolean) result.data);
                    break;
                case 4098:
                    this.exitWorkout();
                    break;
                case 4099:
                    this.finishWorkout(true);
                    break;
                case 4100:
                    this.showCoverLayout((Boolean) result.data);
                    break;
                case 4101:
                    this.setMusicHidden((Boolean) result.data);
                    break;
                case 4102:
                    this.setWorkoutPaused((Boolean) result.data);
                    break;
                case 4103:
                    this.updatePauseState((Boolean) result.data);
                    break;
                case 4104:
                    this.showStartDialog();
                    break;
                default:
                    break;
            }
        } else if ((Integer) result.data <= 0) {
            if (this.service != null) {
                this.service.refresh();
            }
        }
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // These literals repeat the action constants and the filter in onCreate. Workout-info and
        // notify-workout rebuild fragments, and GPS-info and allow-GPS recheck GPS. Try-load-full
        // shows the full-screen ad when it is ready, and cancel-GPS sets syncFlag.
        // Continue-warm-up resumes only during warm-up, and start-exercise leaves warm-up.
        if (!"com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)
                && !"com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT".equals(action)) {
            if (!"com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO".equals(action)
                    && !"com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE".equals(action)) {
                if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL".equals(action)) {
                    FullScreenAdManager adManager = FullScreenAdManager.getInstance(this);
                    if (adManager.loaded) {
                        adManager.showFullAd(this, true);
                    }
                } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE".equals(action)) {
                    WorkoutUtils.syncFlag = true;
                } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP".equals(action)) {
                    if (this.session != null && this.session.getCurrent() instanceof SegmentCountdown) {
                        this.updatePauseMessage(false);
                    }
                } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_START_EXERCISE".equals(action)) {
                    this.startExercise();
                }
            } else {
                this.updateGpsState();
            }
        } else {
            this.updateFragments();
        }
    }

    @Override
    protected int getThemeColor() {
        return R.color.gray_483b65;
    }

    @Override
    public String getPageName() {
        return "训练界面";
    }

    /**
     * The nested ifs fall through: what 6 runs toggleActiveState and then the what-4 step, what 4
     * only starts the service, and what 3 only re-attaches the session. 9 builds the GPS confirm
     * dialog. 10 and 12 carry a Boolean and ignore any other obj. 11 reveals the ad area unless
     * isAdded() is true for the lock overlay.
     */
    @Override
    public void onMessage(Message message) {
        int what = message.what;
        if (what != 3) {
            if (what != 4) {
                if (what != 6) {
                    switch (what) {
                        case 9:
                            this.showConfirmDialog();
                            return;
                        case 10: {
                            Object obj = message.obj;
                            if (obj instanceof Boolean) {
                                this.showCoverFragment((Boolean) obj);
                            }
                            return;
                        }
                        case 11:
                            if (this.adContainer != null) {
                                Fragment overlay = this.overlayFragment;
                                if (overlay != null && overlay.isAdded()) {
                                    return;
                                }
                                this.adContainer.setVisibility(View.VISIBLE);
                            }
                            return;
                        case 12: {
                            Object obj = message.obj;
                            if (obj instanceof Boolean) {
                                this.setWorkoutPaused((Boolean) obj);
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
                // a new workout is started first, then the service is launched
                this.toggleActiveState();
            }
            this.startWorkoutService();
        } else {
            this.attachSessionToService();
        }
    }

    /**
     * Request 100 comes from ExitWorkoutActivity, and 101 resumes only when key_resume_workout is
     * true. 12289 is passed to WorkoutUtils.handleGpsResult, and a negative answer sets
     * gpsDialogState to 2, so the next updateGpsState shows the enable dialog. Other requests go
     * to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 100) {
            if (requestCode != 101) {
                if (requestCode != 12289) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }

                if (WorkoutUtils.handleGpsResult(requestCode, resultCode, data) < 0) {
                    this.gpsDialogState = 2;
                }

                return;
            }

            if (data == null || !data.getBooleanExtra("key_resume_workout", false)) {
                return;
            }
        } else {
            if (data != null && data.getBooleanExtra("workout_quit_workout", false)) {
                // A started session with zero done count quits through doFinishWorkout(true,
                // true), so the service gets update(true). With at least one done count it uses
                // (false, true) and update(false). Both close the screen.
                if (this.session.isPaused() && this.session.getCurrentIndex() <= 0) {
                    this.doFinishWorkout(true, true);
                    return;
                }

                this.doFinishWorkout(false, true);
                return;
            }

            // Leaving the exit screen without quitting resumes the workout only if its phase is
            // paused.
            if (!this.isPaused()) {
                return;
            }
        }

        this.updatePauseMessage(false);
    }

    /**
     * Back does nothing while isResumed() is true for the lock overlay. Otherwise the tracking fragment,
     * then the current warm-up or rest fragment, may consume it. If neither does, a running
     * workout opens the exit prompt and a paused one is resumed.
     */
    @Override
    public void onBackPressed() {
        Fragment overlay = this.overlayFragment;
        if (!(overlay != null && overlay.isResumed())) {
            Fragment track = this.trackFragment;
            if (track != null && track.isAdded() && this.trackFragment.handleBackNav()) {
                return;
            }

            Fragment current = this.currentFragment;
            if (current != null && current.isAdded() && this.currentFragment.handleBackNav()) {
                return;
            }

            if (!this.isPaused()) {
                this.exitWorkout();
            } else {
                this.updatePauseMessage(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the debug speech button is handled, and only while a service is bound.
        if (view.getId() == R.id.iv_test_tts && this.service != null) {
            this.service.speakCue(4);
        }
    }

    /**
     * The handler must exist before initData, which posts what 4 or 6 to it. When initData fails
     * the activity is already finishing and no layout is set. The receiver and filter are only
     * built here; onStart registers them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.savedState = new Bundle(savedInstanceState);
        }
        this.handler = new SafeHandler<>(this);
        if (!this.initData()) {
            return;
        }
        TipsProvider.clearShownTypes();
        this.setContentView(R.layout.activity_workout);
        this.bindViews();
        this.setupViews();
        // Shows the ad area after three seconds unless the lock overlay is up.
        this.handler.sendEmptyMessageDelayed(11, 3000L);
        this.receiver = new ActionReceiver<>(this);
        this.broadcastFilter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        this.broadcastFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO");
        this.broadcastFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT");
        this.broadcastFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL");
        this.broadcastFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE");
        this.broadcastFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE");
        this.broadcastFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP");
        this.broadcastFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_START_EXERCISE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
            this.receiver = null;
        }

        // An ended workout ends the service session. Otherwise this intent is marked with
        // key_continue 2, so a later initData reading it sees mark 2 and, with a restored session,
        // takes the what-4 path.
        if (this.workoutEnded) {
            if (this.service != null) {
                this.service.endSession();
            }
        } else {
            Intent intent = this.getIntent();
            if (intent != null) {
                intent.putExtra("key_continue", 2);
                this.setIntent(intent);
            }
        }

        if (this.serviceConnection != null) {
            this.unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }

        this.musicFragment = null;
        this.coverFragment = null;
        this.mainWorkoutFragment = null;
        this.trackFragment = null;
        // No queued bind retry or pause message runs after destruction.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CrashLogger.getInstance().appendCrash(this, "WorkOut onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Reports serviceStateFlags to analytics when the session has started, no service is bound
        // and the current phase's duration exceeds 500. lastServiceState keeps the same value from
        // being sent twice in a row.
        if (this.service == null && this.session != null && this.session.isPaused()) {
            if (this.session.getCurrent() != null && this.session.getCurrent().getElapsed() > 500L) {
                int flags = this.serviceStateFlags;
                if (flags != this.lastServiceState) {
                    this.lastServiceState = flags;
                    ErrorLogger.trackEventWithLabel(this, "异常统计", "service状态", String.valueOf(flags));
                }
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finished workout, for example one finished while paused was true, closes here.
        if (this.finished) {
            this.finish();
        } else {
            if (FeatureFlags.debugMode && ConfigFlags.getInstance().debugEnabled) {
                this.testTtsView.setVisibility(View.VISIBLE);
            } else {
                this.testTtsView.setVisibility(View.INVISIBLE);
            }

            // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume on
            // this screen.
            this.setVolumeControlStream(3);
            this.refreshServiceState();
            if (this.session != null) {
                // Settings are reloaded into the session before the rebuild. A visible countdown
                // cover then resumes counting and the service is told.
                this.session.setSettings(WorkoutUtils.keepTrackDone(this, null));
                this.updateFragments();
                Fragment countdown = this.coverFragment;
                if (countdown != null && countdown.isAdded()) {
                    this.coverFragment.startCountdown();
                    WorkOutService svc = this.service;
                    if (svc != null)
                        svc.refresh();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocationFilter.setDebugEnabled(true);
        // Both the receiver and the filter are null when initData failed, so nothing is registered
        // then.
        if (this.receiver != null && this.broadcastFilter != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, this.broadcastFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationFilter.setDebugEnabled(false);
        // When the current phase is separate from the session, a pause report goes to the service;
        // updateServiceState sends it only if the phase is running. The receiver is unregistered
        // but kept for the next onStart.
        if (this.session != null && this.session.getCurrent() != this.session) {
            this.updateServiceState(true);
        }

        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        }
    }
}
