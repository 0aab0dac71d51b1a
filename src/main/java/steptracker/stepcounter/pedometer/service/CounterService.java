/*
 * Runs as a foreground step-counting service that takes step data from a hardware step sensor, a
 * Type1 software counter or a legacy sensor, turns each reading into a step and duration delta,
 * and adds it to today's UsageProfile. Sensor samples go through StepProcessor, are moved to the
 * main thread, checked for impossible rates and counter drops, then applied through
 * stopAndUpdateSteps, which updates the record, caches it in SharedPreferences and publishes
 * status. Database writes are queued per day on a background HandlerThread, and the merged result
 * is posted back to the main handler. App broadcasts, screen and idle changes drive sensor
 * re-registration, screen-off soft counting, wake locks and alive alarms. Deferred work is
 * expressed as integer message codes handled in onMessage, so mainHandler must exist (onCreate)
 * before any of it runs.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zaldadex.pedometer.stepcounter.counter.type1.Type1;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowService;

import app.model.ProfileStore;
import app.model.UsageProfile;

import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.CrashReporter;
import app.util.FeatureUtil;
import app.util.ReminderUtils;
import app.util.ServiceBinder;
import app.util.SpeedMeter;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.WorkoutUtils;

import app.core.AppConfig;
import app.core.DateUtils;
import app.core.StepDao;

import app.chart.RandomHelper;
import app.ui2.SafeHandler;
import common.RateLimiter;
import app.ui3.TracingPreferences;

import sensor.StepSensorHelper;
import counter.SensitivityUtil;
import counter.Type1Counter;
import debug.DebugLogHelper;
import calc.StepProcessor;
import init.FirebaseInitializer;
import log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.EmptyActivity;

/**
 * mainHandler is bound to the thread that runs onCreate, which mainThread records; workHandler
 * uses the Step-bg-thread looper and only receives database save requests. Code that may run on
 * another thread hands its data to mainHandler as a message instead of changing fields directly.
 */
public class CounterService extends ShadowService implements SensorEventListener, SafeHandler.MessageListener {
    private static final String TAG = "CounterService";
    private static final String PREFS_NAME = "service";

    /**
     * Cleared only by stopSelfService; onDestroy reads it to tell a requested stop (alarms
     * cancelled, no broadcast) from an unrequested one (UNEXPECTED_CLOSE broadcast).
     */
    private boolean running;
    /**
     * Elapsed-realtime stamp of the last NOTIFY_STATUS broadcast; reportStatus treats a status
     * newer than five minutes as skippable, and REQ_DATA sets it to 0 so the next report is not
     * skippable.
     */
    long lastStatusTime;
    long startTime;
    private static final String KEY_ACTION = "bundle_key_custom_action";
    private static final String VALUE_ALIVE_ALARM_FREQ = "bundle_value_alive_alarm_freq";
    SafeHandler<CounterService> mainHandler = null;
    /**
     * Total of stepInfo after the latest applyStepUpdate; compared with cachedStepCount to decide
     * whether a delayed re-check (message 261) is needed.
     */
    int lastStepCount = -1;
    /**
     * Total at the last forced database save or day switch, -1 before the first. While saves are
     * throttled, a gap of more than 100 between it and the live total schedules a retry.
     */
    int cachedStepCount = -1;
    /**
     * Today's in-memory record. It is replaced on day change, reset, merge-back from the database
     * (295) and screen-off sync, so code must read the field again instead of keeping an old
     * reference.
     */
    UsageProfile stepInfo = null;
    /**
     * Parallel software count kept while the screen is off in hard mode, persisted as
     * step_info_container so a restarted service can resume it; null when no screen-off session is
     * open.
     */
    ProfileStore screenOffInfo = null;
    /**
     * Set by initSteps. Until then foreground updates are retried after one second, and steps that
     * arrive are logged as lost although they are still applied.
     */
    private boolean initialized = false;
    boolean notificationEnabled = true;
    boolean forceSoft = false;
    /**
     * Wall-clock time of the last completed database write; applyStepUpdate forces a save once 10
     * minutes have passed since it or the hour of day differs from it.
     */
    long lastSaveTime = System.currentTimeMillis();
    /**
     * Elapsed-realtime time of the last save request, limiting forced saves to one per 6 seconds;
     * a value of 0 makes the next update attempt a forced save.
     */
    long lastCheckTime = SystemClock.elapsedRealtime();
    /**
     * Set when a database write posts back (295), passed once to StepUtils.notifyStepUpdate and
     * cleared at the end of reportStatus.
     */
    boolean pendingSave = false;
    private boolean firstRun = true;
    /**
     * True when the hardware counter is the main source but a Type1 soft count runs while the
     * screen is off; registerSensors resets it to false before FeatureUtil decides again.
     */
    protected boolean hardMode = false;
    /**
     * Routes hardware counter samples through StepCalculator instead of processHardCounter; set by
     * registerSensors when FeatureUtil selects soft mode.
     */
    private boolean type2Mode = false;
    /**
     * Tri-state screen, idle and previous-screen flags: null means not read yet, and
     * acquireWakeLock fills them from PowerManager.
     */
    private Boolean screenOff = null;
    private Boolean deviceIdle = null;
    private Boolean prevScreenOff = null;
    /**
     * Number of long wake locks taken while the screen was off; acquireWakeLock resets it whenever
     * the screen is on and refuses new long locks once it exceeds AppConfig.getMaxWakeCount.
     */
    private int wakeCount = 0;
    /**
     * True once the current screen-off soft session has been reconciled with the hardware count;
     * processHardCounter calls processScreenOffSteps only while it is false.
     */
    protected boolean screenOffSoftDone = false;
    private long lastStartTime = 0;
    private long lastSensorTime = 0;
    /**
     * Wall-clock time of the last cacheStepInfo; applyStepUpdate uses it so nonzero-step updates
     * are written to preferences at most about every 5 seconds.
     */
    private long lastCacheTime = System.currentTimeMillis();
    /**
     * Maximum of the notification progress bar; updateConfig falls back to 6000 when the extra is
     * missing or not positive.
     */
    private int goalSteps = 6000;
    KillerConnection killerConnection = null;
    PendingIntent contentIntent = null, closeIntent = null;
    NotificationChannel notificationChannel = null;
    HandlerThread workThread = null;
    SafeHandler<CounterService> workHandler = null;
    /**
     * Stride handed to StepProcessor; a sensitivity change with no Type1 counter running replaces
     * it with SensitivityUtil.toStride, but only when that value is positive.
     */
    float stepStride = 2.96F;
    int sensitivity = 2;
    private boolean rawSensorMode = true;
    private int sensorType = 0;
    /**
     * Lock for writeStepInfoToDb on the work thread, so checking destroyed and writing to the
     * database happen as one step.
     */
    private final byte[] stateLock = new byte[0];
    /**
     * Set in onDestroy; queued writes that run afterwards skip the database, because onDestroy
     * writes the final record itself.
     */
    private volatile boolean destroyed = false;
    /**
     * Hardware counter baseline: elapsed time, wall-clock time and counter value of the last
     * consumed sample. -1 means not loaded, and loadCachedState then reads them from preferences,
     * where a missing time reads as Long.MAX_VALUE.
     */
    long lastHardTime = -1;
    long lastHardDate = -1;
    int lastHardStep = -1;
    /**
     * Counter baseline passed to StepProcessor at creation and stored as hard_init_step; onDestroy
     * sets it to -1 before the final cache.
     */
    int tempSaveStep = -1;
    /**
     * Learned milliseconds per step (550 by default) that adjustStepTiming uses to repair
     * durations; -1 until read from preferences.
     */
    float cacheSpeed = -1f;
    /**
     * Entered when the hardware counter reads lower than the baseline with a negative delta
     * (result -1); minusStep keeps that lower reading so repeats of it stay in this state instead
     * of counting.
     */
    boolean minusState = false;
    /**
     * Entered when adjustStepTiming rejects a hardware delta (result -2); tooFastStep keeps the
     * reading at that moment and becomes the new baseline once the counter reaches it.
     */
    boolean tooFastState = false;
    int tooFastStep = 0;
    int minusStep = 0;
    /**
     * Milliseconds spent in samples that added no steps. adjustStepTiming adds it to a burst whose
     * duration is too short, treating the idle time as the time those steps took.
     */
    int zeroTimeTotal = 0;
    /**
     * Duration of the immediately preceding zero-step sample, added first to the next burst's time
     * in adjustStepTiming.
     */
    int zeroTimeDelta = 0;
    int zeroCount = 0;
    /**
     * True after a sample that added steps; an unchanged sample at the same counter value then
     * restarts zeroTimeTotal from that sample's duration instead of adding to it.
     */
    boolean stepsPositive = false;
    private StepProcessor stepCalculator = null;
    private StepCalculator softCalculator = null;
    private Thread backgroundThread = null;
    Type1Counter type1Counter = null;
    private Thread mainThread = null;
    /**
     * Registered in setupReceiver and handled on the main thread; most actions only post a message
     * to mainHandler or set a field, while config and set-steps actions are applied inline.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (action != null) {
                if ("com.kaixin.zouzou.BROADCAST_CONFIG".equals(action)) {
                    onConfigReceived(intent);
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA".equals(action)) {
                    // Zeroing the status time makes reportStatus treat the next report as not
                    // skippable, so refresh backoff can start; a refresh in 50 ms and a
                    // re-registration check follow.
                    lastStatusTime = 0;
                    scheduleCheck(50);
                    scheduleRegisterCheck();
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_RESET_DATA".equals(action)) {
                    Message msg = Message.obtain();
                    msg.what = 263;
                    // The date key is narrowed to int for arg1; resetStep does nothing for 0,
                    // which is also what a missing extra yields.
                    msg.arg1 = (int) intent.getLongExtra("bundle_key_date", 0);
                    sendMessageWithDelay(msg, 0);
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_PAUSE_STEP_COUNTER".equals(action)) {
                    // Clears running before stopSelf so onDestroy takes the requested-stop path.
                    stopSelfService();
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(action)) {
                    sendDelayedMessage(264, 0);
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_SET_STEPS".equals(action)) {
                    setStepsFromIntent(intent);
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_DATE_CHANGED".equals(action)) {
                    sendDelayedMessage(265, 0);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    scheduleRegisterCheck();
                    // Must run before acquireWakeLock so the wake-lock decision already sees
                    // screenOff as true; in hard mode it also opens a screen-off soft session.
                    delayCheckScreenOff();
                    acquireWakeLock();
                    // Restarts the five-minute sensor silence window used by
                    // checkReRegisterListeners.
                    lastSensorTime = SystemClock.elapsedRealtime();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // screenOff becomes false before acquireWakeLock, which then releases the long
                    // lock because the screen is interactive.
                    delayCheckScreenOnSoft();
                    acquireWakeLock();
                    lastSensorTime = SystemClock.elapsedRealtime();
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
                    // Forced update with zero steps: it writes today's record to the database
                    // without adding steps.
                    updateSteps(0, 0, true);
                } else if ("DEBUG_STEP_DATA".equals(action)) {
                    // 调试数据不做处理
                } else if ("com.kaixin.zouzou.ACTION_BROADCAST_RUN_TEST_DATA".equals(action)) {
                    boolean reset = intent.getBooleanExtra("reset", false);
                    runTestData(reset);
                } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    DateUtils.resetCache();
                } else if ("com.kaixin.zouzou.BROADCAST_NOTIFY_STATUS".equals(action)) {
                    // Marks when the app last confirmed a status, letting reportStatus treat
                    // updates within five minutes as skippable.
                    lastStatusTime = SystemClock.elapsedRealtime();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // Unlock triggers a check of whether sensor events have been silent for more
                    // than five minutes.
                    checkReRegisterListeners();
                } else if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
                    onIdleModeChanged();
                }
            }
        }
    };
    int stepCheckCount = 0;
    long lastSyncTime = 0;
    long lastLogTime = 0;
    private boolean registeredOk = false;
    int lastLoggedSteps = 0;
    int lastScreenOffSteps = 0;
    ArrayList<Long> savedTimes = new ArrayList<>();
    int skipCount = 0;
    int uiMode = -1;
    private NotificationManager notificationManager = null;
    private boolean foregroundStarted = false;
    private long refreshDelay = 100L;
    RateLimiter rateLimiter = new RateLimiter(50, 300, 0);
    int skippedCalls = 0;
    long lastCallTime = 0;
    long lastContainerSaveTime = 0;
    volatile boolean restarting = false;
    volatile boolean idleFlag = false;
    StringBuilder logBuffer = new StringBuilder(4096);
    StringBuilder eventLogBuffer = new StringBuilder(4096);
    long lastLogFlush = 0;
    long lastEventLogFlush = 0;
    private static PowerManager.WakeLock screenOffWakeLock;
    private static PowerManager.WakeLock shortWakeLock;
    private static WeakReference<SharedPreferences> prefsRef;

    /**
     * Applies and persists a config broadcast; a change of forced-soft mode also re-runs the
     * alive-frequency check and the wake-lock decision, both of which depend on sensor type and
     * mode.
     */
    private void onConfigReceived(Intent intent) {

        boolean wasForceSoft = this.forceSoft;
        updateConfig(intent, true, true);
        if (wasForceSoft != this.forceSoft) {
            scheduleAliveFreqCheck();
            acquireWakeLock();
        }
        scheduleCheck(50);
    }

    /**
     * Backs off the periodic refresh while reports are not skippable: 100 ms doubles to 200, 400,
     * up to 3200, then 6400 is capped at 5000. Otherwise the delay returns to 100 ms and nothing
     * is scheduled.
     */
    private void adjustRefreshDelay(boolean shouldAdjust) {
        if (shouldAdjust) {
            refreshDelay *= 2;
            if (refreshDelay > 5000L)
                refreshDelay = 5000L;
            scheduleCheck(refreshDelay);
        } else {
            refreshDelay = 100L;
        }
    }

    /**
     * Turns a cumulative hardware counter reading into a delta against the saved baseline and
     * applies it. Returns the delta (0 when nothing was consumed), -2 when adjustStepTiming
     * rejects the rate, or -1 when the counter dropped; on -1 and -2 the baseline stays, otherwise
     * it moves to this reading. Example: baseline 1000 and reading 1030 with no sensor duration
     * gives 30 steps over now minus lastHardTime.
     */
    private int processHardCounter(StepProcessor.StepSample step) {
        long now = SystemClock.elapsedRealtime();
        long calendarMillis = System.currentTimeMillis();
        long todayKey = DateUtils.dateKeyOf(calendarMillis);

        int delta = 0;
        long hardSourceMs = 0;
        // Snapshot of the baseline. A lastHardTime of Long.MAX_VALUE (never saved or cleared)
        // makes the time check fail, so the first sample only re-bases without counting steps.
        long savedTime = lastHardTime;
        long savedDate = lastHardDate;
        int savedStep = lastHardStep;
        long storedDateKey = DateUtils.dateKeyOf(savedDate);
        // 时间已前进，或时间相同但带有耗时，才计算新增步数
        boolean consume = now > savedTime || (now == savedTime && step.elapsedMs > 0);

        // Steps count only if time moved forward (or stood still with a sensor duration) and the
        // reading rose; a reading equal to or below the baseline goes to the else branch.
        if (consume && step.counterValue > savedStep) {
            delta = step.counterValue - savedStep;

            // Without a duration from the sensor, the elapsed time since the previous baseline is
            // used.
            if (step.elapsedMs <= 0) {
                hardSourceMs = now - savedTime;
            } else {
                hardSourceMs = step.elapsedMs;
            }
            StepResult stepResult = new StepResult(delta, hardSourceMs, step);
            // adjustStepTiming may rewrite steps and ms in place; false means the rate was
            // impossible and nothing is recorded.
            if (!adjustStepTiming(stepResult, "硬件计步")) {
                return -2;
            }
            delta = (int) stepResult.steps;
            long ms = stepResult.ms;
            boolean should = true;
            // In hard mode the first hardware delta after a screen-off session is compared with
            // the soft count; if the soft count was larger it has already been synced into
            // stepInfo, so this delta is not applied a second time.
            if (hardMode && !screenOffSoftDone) {
                should = !processScreenOffSteps(delta, (int) ms);
            }
            if (should) {
                logMessage("step " + delta + ", ms " + ms + ", hard ms " + step.elapsedMs);
                // Day rollover between baseline and now while stepInfo belongs to a different day
                // than the baseline: with diffDay 1 the steps go to a record for the baseline's
                // day and are saved merged; with -1 they go to the current record.
                if (todayKey != storedDateKey && stepInfo.dayBucket != storedDateKey) {
                    int diffDay = DateUtils.daysBetweenKeys(storedDateKey, todayKey);
                    logMessage("diffDate:" + diffDay);
                    if (diffDay == 1) {
                        UsageProfile stepInfoL = new UsageProfile(this, savedDate);
                        stepInfoL.recordUsage(this, savedDate, delta, (int) ms);
                        saveStepInfo(stepInfoL, true);
                    } else if (diffDay == -1) {
                        stopAndUpdateSteps(delta, (int) ms);
                    }
                } else {
                    stopAndUpdateSteps(delta, (int) ms);
                }
            }
        } else {
            // Not consumed: a negative sample delta returns -1 and keeps the baseline; otherwise
            // zero steps are applied to refresh status and the baseline moves to this reading.
            if (step.stepDelta < 0) {
                logMessage("drop " + step.stepDelta);
                return -1;
            }
            stopAndUpdateSteps(delta, (int) hardSourceMs);
        }
        lastHardTime = now;
        lastHardDate = calendarMillis;
        lastHardStep = step.counterValue;
        return delta;
    }

    /**
     * Stores the manufacturer, device and model string and reports it, with the sensor type, as a
     * sampled event only when it differs from the stored one.
     */
    private void saveModelInfo(int type) {
        SharedPreferences prefs = getPrefs();
        String model =
                "\"" +
                        Build.MANUFACTURER +
                        "\" \"" +
                        Build.DEVICE +
                        "\" \"" +
                        Build.MODEL;
        final String PREFS_KEY_MODEL = "model_info";
        String oldInfo = prefs.getString(PREFS_KEY_MODEL, "");

        if (!oldInfo.equalsIgnoreCase(model)) {
            prefs.edit().putString(PREFS_KEY_MODEL, model).apply();
            ErrorLogger.trackEventSample10(this, "机型信息", model, "sensor: " + type, null);
        }
    }

    /**
     * Main-thread wrapper for the hardware path: it tracks idle time, restores the baseline after
     * too-fast or backward phases, calls processHardCounter (or StepCalculator in type2Mode) and
     * turns the result code into state changes. Any state change persists the flags through
     * message 306 five seconds later.
     */
    private void processHardCounterInMain(StepProcessor.StepSample step) {
        final int timeDelta = step.elapsedMs;
        // While in too-fast or backward state the idle accumulators are reset instead of updated,
        // since those readings are not used for timing.
        boolean keepSteps = tooFastState || minusState;
        //检测当前步数和之前步数的变化
        if (!keepSteps) {
            // Example: a 200 ms sample with no new steps right after a step sample restarts the
            // idle total at 200 rather than adding 200 to it.
            if (step.stepDelta == 0 && step.counterValue == lastHardStep && stepsPositive) {
                //步数不变 但之前是增加步数的
                Log.d("NOW_TEST", "reset total to " + timeDelta + " time from " + zeroTimeTotal);
                zeroTimeTotal = timeDelta;
                zeroCount = 0;
            } else if (step.stepDelta == 0) {
                //步数不变
                stepsPositive = false;
                //当前0步时长为0步时长累计和
                zeroTimeTotal += timeDelta;
                zeroCount = 0;
                Log.d("NOW_TEST", "now total zero time " + zeroTimeTotal + " with this " + timeDelta);
            } else if (step.stepDelta > 0) {
                //当前步数大于上次
                stepsPositive = true;
                // More than five step samples in a row clear the idle total; until then each step
                // sample's duration extends it, so a short walk after a pause can still borrow the
                // pause time.
                if (++zeroCount > 5) {
                    zeroTimeTotal = 0;
                }
                if (zeroTimeTotal != 0) {
                    zeroTimeTotal += timeDelta;
                    Log.d("NOW_TEST", "step total zero time " + zeroTimeTotal);
                }
            }
        } else {
            zeroTimeTotal = 0;
            zeroCount = 0;
        }
        // The sample carries the previous zero-step duration and the idle total into
        // adjustStepTiming.
        step.zeroTimeDelta = zeroTimeDelta;
        step.zeroTimeTotal = zeroTimeTotal;
        boolean immediateSave = false;
        Log.d(TAG, "processHardCounterWithStatusInMain: " + step.counterValue + "  - " + tooFastStep);
        // Once the counter reaches the reading saved when steps were rejected, the baseline jumps
        // to it: steps up to that value are discarded and counting resumes from there.
        if (tooFastState && step.counterValue >= tooFastStep) {
            //之前过快，现在计数已达到记录值，从记录值重新开始计数
            logMessage("drop too fast saved " + lastHardStep + " last " + tooFastStep + " now " + step.counterValue);
            lastHardStep = tooFastStep;
            tooFastState = false;
            immediateSave = true;
        }
        // A reading still equal to the saved low value keeps the backward state and gets a
        // negative delta, so processHardCounter returns -1 again; any other reading leaves the
        // state and asks for an immediate flag save.
        if (minusState) {
            if (step.counterValue < lastHardStep && step.counterValue == minusStep) {
                //步数为负数的时候 保存没有变化
                step.stepDelta = minusStep - lastHardStep;
                logMessage("keep to minus, saved " + lastHardStep + " now " + minusStep);
            } else {
                //步数变化 且不是预期变化
                logMessage("step changed, drop minus state, saved:" + lastHardStep + " last " + minusStep + " now " + step.counterValue);
                minusState = false;
                immediateSave = true;
            }
        }
        int hardResult;
        if (type2Mode) {
            hardResult = getSoftCalculator().calculateSteps(step, this);
        } else {
            hardResult = processHardCounter(step);
        }
        // This sample's duration is kept when it added nothing, becoming the next call's
        // zeroTimeDelta.
        if (step.stepDelta == 0) {
            //当前步数为0
            zeroTimeDelta = timeDelta;
        } else {
            zeroTimeDelta = 0;
        }
        boolean activityChanged = false;
        // -2 enters too-fast state at the current reading, -1 enters backward state, a positive
        // delta leaves both; entering or leaving a state marks a change to persist.
        switch (hardResult) {
            case -2: {
                if (!tooFastState) {
                    //不在阈值中
                    tooFastState = true;
                    //记录当前步数
                    tooFastStep = step.counterValue;
                    Log.d(TAG, "processHardCounterWithStatusInMain: too fast");
                    activityChanged = true;
                }
                break;
            }
            case -1: {
                if (!minusState) {
                    minusState = true;
                    minusStep = step.counterValue;
                    activityChanged = true;
                }
                break;
            }
            default: {
                //大于0就是增加的步数 退出过快和负数状态
                if (hardResult > 0) {
                    if (tooFastState || minusState) {
                        activityChanged = true;
                    }
                    tooFastState = false;
                    minusState = false;
                }
                break;
            }
        }
        // Mirrors the current baseline so cacheStepInfo stores it as hard_init_step.
        tempSaveStep = lastHardStep;
        // Debounced: a pending 306 is replaced, so several changes within 5 s produce one write of
        // the flags.
        if (activityChanged || immediateSave) {
            if (mainHandler.hasMessages(306)) {
                mainHandler.removeMessages(306);
            }
            mainHandler.sendEmptyMessageDelayed(306, 5000L);
        }
    }

    /**
     * Creates the low-importance channel once on Android 8 and later; later calls return early
     * because the channel field is kept.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel == null) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("step_counter_channel",
                        getString(R.string.step_counter_channel),
                        NotificationManager.IMPORTANCE_LOW);
                //该类别不设置铃声、不振动
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Connection callback for NotificationKillerService, which updateForeground binds only below
     * Android 8 with the notification turned off. This service goes foreground first; if
     * notifications are off, the bound service posts and then removes a foreground notification
     * with the same id 1, and the binding is dropped.
     */
    private void onKillerServiceConnected(IBinder service) {
        try {
            //先将本服务置入前台
            Notification notification = buildNotification();
            if (notification != null) {
                startForeground(1, notification);
                foregroundStarted = true;
            }
            if (!notificationEnabled) {
                ShadowService killerService =
                        ((NotificationKillerService.LocalBinder) service).getService();
                if (killerService != null) {
                    //杀手服务置入前台并立即移除前台
                    Notification killerNotification = buildNotification();
                    if (killerNotification != null) {
                        killerService.startForeground(1, killerNotification);
                    }
                    killerService.stopForeground(true);
                }
            }
            //绑定完成后立即解绑杀手服务
            unbindService(killerConnection);
            // Cleared so the next updateForeground creates a new connection.
            killerConnection = null;
        } catch (Exception e) {
            ErrorLogger.reportException(this, "processKillerServiceConnected", e, false);
        }
    }

    /**
     * If no sensor event arrived for more than 5 minutes and no check is pending, the
     * re-registration check runs at once; in type2Mode StepCalculator is first given the gap, e.g.
     * 360000 ms after six minutes of silence.
     */
    private void checkReRegisterListeners() {
        long now = SystemClock.elapsedRealtime();
        if (lastSensorTime != 0
                && now - lastSensorTime > 300000L
                && !mainHandler.hasMessages(293)) {
            if (type2Mode) {
                getSoftCalculator().setMaxStepValue(now - lastSensorTime);
            }
            logMessage("checkReRegisterListeners at " + stepInfo.getTotalCount());
            mainHandler.sendEmptyMessageDelayed(293, 0);
        }
    }

    /**
     * The three put*IfChanged helpers write a bundle value only when it differs from the stored
     * one; a missing bundle key reads as false, 0 or 0f.
     */
    private void putBooleanIfChanged(SharedPreferences prefs,
                                     SharedPreferences.Editor editor, Bundle bundle, String key) {
        boolean newValue = bundle.getBoolean(key);
        if (newValue != prefs.getBoolean(key, false)) {
            editor.putBoolean(key, newValue);
        }
    }

    /**
     * Picks the counting source: a hardware sensor through StepSensorHelper (not when forced soft
     * or below Android 4.4), otherwise a Type1 counter if allowed, otherwise the legacy sensor.
     * Then hardMode or type2Mode is chosen and the sensor type is pushed into StepProcessor;
     * sensorType ends as the hardware type, or 1 when no step sensor was registered.
     */
    private void registerSensors(boolean forSoft) {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        boolean hardWorking = false;
        logMessage("Start register init " + forSoft);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !forceSoft) {
            Boolean hardRegisted = null;
            // Positive means registered with that sensor type, negative means registration failed
            // (the app gets REG_FAIL), zero means no step sensor.
            int hardwareType = StepSensorHelper.getRegisterType(this, this);
            logMessage("Register type: " + hardwareType);
            if (hardwareType > 0) {
                sensorType = hardwareType;
                hardRegisted = true;
            } else if (hardwareType < 0) {
                hardRegisted = false;
            }
            if (hardwareType == Sensor.TYPE_STEP_DETECTOR) {
                logMessage("Register DETECTOR");
            } else if (hardwareType == Sensor.TYPE_STEP_COUNTER) {
                logMessage("Register COUNTER");
            }
            logMessage("Sensor type " + sensorType + ", registered " + hardRegisted);
            // With a counter sensor, when StepUtils' filter check passes and a step detector
            // exists, the detector is registered too; only this registration sets registeredOk.
            if (hardRegisted != null) {
                if (!hardRegisted) {
                    Intent intent = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_NOTIFY_REG_FAIL");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } else if (StepUtils.isMiStepFilterEnabled(this) &&
                        sensorType == Sensor.TYPE_STEP_COUNTER &&
                        getPackageManager().hasSystemFeature("android.hardware.sensor.stepdetector")) {
                    hardWorking = sensorManager.registerListener(this,
                            sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), 0, 0);
                    logMessage("Register DETECTOR for filter " + hardWorking);
                }
            }
        }
        //还原为默认情况
        hardMode = false;
        // Still 0 when no hardware sensor registered, which includes the forced-soft case.
        if (sensorType == 0) {
            if (StepUtils.isDeviceAllowed(this) &&
                    type1Counter == null && Type1.enabled()) {
                type1Counter = new Type1Counter();
                type1Counter.start(this);
                scheduleType1Update(true);
                logMessage("Register Type1");
            }
            //无计步传感器
            if (type1Counter == null) {
                // Register for legacy sensor
                StepSensorHelper.registerLegacy(this, this);
                logMessage("Register Type0");
            }
            //设置类型为没有传感器
            sensorType = 1;
        } else {
            //有计步传感器
            if (FeatureUtil.shouldUseHardMode(this, getPrefs())) {
                hardMode = true;
            } else if (FeatureUtil.shouldUseSoftMode(this, getPrefs())) {
                type2Mode = true;
            }
        }
        registeredOk = hardWorking;
        StepProcessor psc = getStepCalculator();
        psc.setSensorType(sensorType);
    }

    private void putFloatIfChanged(SharedPreferences prefs,
                                   SharedPreferences.Editor editor, Bundle bundle, String key) {
        float newValue = bundle.getFloat(key);
        if (newValue != prefs.getFloat(key, 0)) {
            editor.putFloat(key, newValue);
        }
    }

    /**
     * Replaces today's record with an empty one for the given date, keeping weight and its update
     * time, writes it without merging so the stored day is overwritten, and publishes zero status.
     * A date key of 0 does nothing.
     */
    private void resetStep(int dateKey) {
        if (dateKey != 0) {
            float weight = stepInfo.getWeight();
            long time = stepInfo.getUpdateTime();
            stepInfo = new UsageProfile(this, -1,
                    dateKey, null);
            stepInfo.setWeight(weight, time);
            stepInfo.setResetTime(System.currentTimeMillis());
            saveStepInfo(stepInfo, false);
            SpeedMeter.reset();
            notifyStepStatus(0, 0, 0, 0);
            logMessage("reset Step");
        }
    }

    private void putIntIfChanged(SharedPreferences prefs,
                                 SharedPreferences.Editor editor, Bundle bundle, String key) {
        int newValue = bundle.getInt(key);
        if (newValue != prefs.getInt(key, 0)) {
            editor.putInt(key, newValue);
        }
    }

    private void runTestData(boolean reset) {

    }

    /**
     * Polls the Type1 counter and keeps two timers running: 275 every 400 ms calls back with false
     * (updateType1StepsSoft) and 277 every second with true (updateType1Steps). Each handler calls
     * this method again, so polling continues until the handler's messages are cleared.
     */
    private void scheduleType1Update(boolean appearing) {
        if (appearing) {
            updateType1Steps();
        } else {
            updateType1StepsSoft();
        }
        if (!mainHandler.hasMessages(275)) {
            mainHandler.sendEmptyMessageDelayed(275, 400L);
        }
        if (!mainHandler.hasMessages(277)) {
            mainHandler.sendEmptyMessageDelayed(277, 1000L);
        }
    }

    /**
     * Applies a delta to stepInfo and logs both states when the record object was replaced or its
     * total went down.
     */
    private synchronized void updateSteps(int step, int ms, boolean force) {
        UsageProfile prev = stepInfo;
        stepInfo = applyStepUpdate(force, prev, step, ms);
        if (prev != stepInfo || stepInfo.getTotalCount() < prev.getTotalCount()) {
            logMessage("step " + step + ", time " + ms
                    + "\nfrom " + prev.toDebugString()
                    + "\n  to " + stepInfo.toDebugString());
        }
    }

    /**
     * Records the delta, decides on a database save, handles a day change and caches the record. A
     * save is forced when asked, or when 10 minutes passed since the last write, the hour changed
     * or lastCheckTime is 0, but at most once per 6 s of elapsed time. Returns the record that
     * becomes stepInfo: the same object, or a new or loaded one for a new day.
     */
    private UsageProfile applyStepUpdate(boolean force,
                                         UsageProfile current,
                                         int step,
                                         int ms) {
        UsageProfile stepInfo = current;
        long now = System.currentTimeMillis();
        long nowTime = SystemClock.elapsedRealtime();

        // A false result takes the day-switch branch below.
        boolean same = current.recordUsage(this, now, step, ms);
        logMessage(current.takePendingLog());
        if (!force) {
            if (lastSaveTime + 10 * 60000 < now
                    || DateUtils.hourOfDay(now) != DateUtils.hourOfDay(lastSaveTime)
                    || lastCheckTime == 0) {
                if (nowTime > lastCheckTime + 6 * 1000) {
                    lastCheckTime = nowTime;
                    force = true;
                } else {
                    skipCount++;
                    // While throttled, a drift of more than 100 steps from the last saved total
                    // clears lastCheckTime and schedules a refresh in 6 s, so that update forces a
                    // save.
                    if (Math.abs(cachedStepCount - current.getTotalCount()) > 100) {
                        lastCheckTime = 0;
                        sendMessageIfAbsent(307, 6 * 1000);
                    }
                }
            }
        }
        if (force) {
            lastCheckTime = nowTime;
        }
        // Day change: continue in today's stored record if one exists, otherwise a new one; the
        // previous day is saved merged, step_date_changed is set for the next status, and the
        // pending re-check 261 is dropped.
        if (!same) {
            //跨天
            UsageProfile prevStepInfo = current;
            // Save to DB when diff date
            UsageProfile old = StepDao.queryByDate(this,
                    DateUtils.dateKeyOf(now));
            if (old == null) {
                stepInfo = new UsageProfile(this, now);
            } else {
                stepInfo = old;
            }
            cachedStepCount = stepInfo.getTotalCount();
            stepInfo.recordUsage(this, now, step, ms);
            saveStepInfo(prevStepInfo, true);
            logMessage("save to db for diff day " + prevStepInfo.getTotalCount());
            saveDateChanged(true);
            if (force) {
                saveStepInfo(stepInfo, true);
                logMessage("save to db forced after diff day " + stepInfo.getTotalCount());
                cachedStepCount = stepInfo.getTotalCount();
            }
            mainHandler.removeMessages(261);
        } else if (force) {
            saveStepInfo(stepInfo, true);
            logMessage("save to db forced " + stepInfo.getTotalCount());
            cachedStepCount = stepInfo.getTotalCount();
            mainHandler.removeMessages(261);
        }

        // Same-day cache policy: a forced update, or nonzero steps more than 5 s after the last
        // cache, writes now; nonzero steps inside the window schedule 294 for the rest of it (2000
        // ms after the last cache gives 3000 ms); zero-step updates write nothing. A day change
        // caches at once.
        long cacheDelay = now - lastCacheTime;
        if (same) {
            // Save to cache
            if ((step == 0 || Math.abs(cacheDelay) <= 5000) && !force) {
                if (step != 0) {
                    boolean delay = mainHandler.hasMessages(294);
                    Log.d(TAG, "delay cache step " + stepInfo.getTotalCount() + " at " + System.currentTimeMillis() + " has Message " + delay);
                    if (!delay) {
                        long ct = 5000;
                        if (cacheDelay > 0 && cacheDelay < 5000) {
                            ct = 5000 - cacheDelay;
                        }
                        mainHandler.sendEmptyMessageDelayed(294, ct);
                    }
                }
            } else {
                cacheStepInfo(stepInfo);
            }
        } else {
            cacheStepInfo(stepInfo);
        }

        lastStepCount = stepInfo.getTotalCount();

        // If the live total differs from the last saved total, one non-forced update runs 10 s
        // later and may save then.
        if (!mainHandler.hasMessages(261)) {
            if (cachedStepCount != lastStepCount) {
                Message msg = Message.obtain();
                msg.what = 261;
                msg.arg1 = lastStepCount;
                mainHandler.sendMessageDelayed(msg, 10 * 1000);
                Log.d(TAG, "start delay check at " + lastStepCount);
            }
        }
        return stepInfo;
    }

    private void onUiModeChanged(Configuration newConfig) {
        if (newConfig.uiMode != uiMode) {
            scheduleCheck(500);
            uiMode = newConfig.uiMode;
        }
    }

    private void saveStepInfo(UsageProfile stepInfo, boolean merge) {
        queueSaveStepInfo(stepInfo, merge, false);
    }

    private void stopSelfService() {
        running = false;
        stopSelf();
    }

    /**
     * Queues a database write on the work thread, coalesced per day: each day bucket keeps the
     * message id 8192 plus its index in savedTimes, so a newer request for that day replaces a
     * pending one. Example: the first day seen uses 8192, the second distinct day 8193.
     */
    private void queueSaveStepInfo(final UsageProfile stepInfo, boolean merge, boolean forced) {
        SaveRequest request = new SaveRequest(stepInfo, merge, forced);
        long time = stepInfo.dayBucket;
        int index = savedTimes.indexOf(time);
        if (index < 0) {
            savedTimes.add(time);
            index = savedTimes.size() - 1;
        }
        index += 8192;
        Log.d(TAG, "saveStepInfoToDb " + time + ", msg id " + index);
        if (workHandler.hasMessages(index)) {
            workHandler.removeMessages(index);
        }
        // Counts as a save for the 6-second throttle in applyStepUpdate.
        lastCheckTime = SystemClock.elapsedRealtime();
        // Notes in the request log how many throttled attempts came before this write.
        if (skipCount > 0) {
            request.log.append("after skipped request count ").append(skipCount);
            skipCount = 0;
        }
        Message msg = workHandler.obtainMessage(index, request);
        workHandler.sendMessage(msg);
    }

    /**
     * Runs on the work thread. With merge set, the stored record for the day absorbs the request's
     * profile through mergeFrom and is written if that changed it, otherwise the request's profile
     * is written. The result goes back to the main thread as 295, carrying the profile only when a
     * merge changed it or the request was forced, else null.
     */
    private void writeStepInfoToDb(SaveRequest request) {
        synchronized (stateLock) {
            // Writes are skipped after onDestroy, which saves the final record directly.
            if (!destroyed) {
                UsageProfile stepInfo = request.profile;
                long now = SystemClock.elapsedRealtime();
                boolean hasMerged = false;
                request.log.append(" from:\n").append(stepInfo.toDebugString());
                if (request.merge) {
                    UsageProfile old = StepDao.queryByDate(this, stepInfo.dayBucket);
                    if (old != null) {
                        request.log.append(" merge old:\n").append(old.toDebugString());
                        old.mergeFrom(stepInfo);
                        boolean same = old.equals(stepInfo);
                        if (!same) {
                            stepInfo = old;
                        }
                        hasMerged = !same;
                        request.log.append(" got:\n").append(stepInfo.toDebugString());
                    } else {
                        request.log.append(" no old");
                    }
                } else {
                    request.log.append(" force write");
                }
                // Queue wait measured from SaveRequest creation in elapsed time.
                request.log.append(" wait time ").append(now - request.queuedAt);
                StepDao.saveStepInfo(this, stepInfo);
                String log = request.log.toString();
                Logger.log(TAG, log);
                CrashLogger.getInstance().appendCrash(this, log);
                lastSaveTime = System.currentTimeMillis();
                // Local copy of mainHandler taken before the null check.
                SafeHandler<CounterService> handler = mainHandler;
                if (handler != null) {
                    Message.obtain(handler, 295,
                            hasMerged || request.force ? stepInfo : null).sendToTarget();
                }
            }
        }
    }

    private void sendDelayedMessage(int message, long delay) {
        mainHandler.sendEmptyMessageDelayed(message, delay);
    }

    /**
     * Starts the alive alarm after 100 ms unless a start is already pending.
     */
    private void scheduleWakeCheck() {
        if (!mainHandler.hasMessages(280)) {
            Message message = Message.obtain();
            message.what = 280;
            mainHandler.sendMessageDelayed(message, 100);
        }
    }

    /**
     * Keeps an already pending message of that code at its earlier time instead of adding another.
     */
    private void sendMessageIfAbsent(int message, long delay) {
        if (!mainHandler.hasMessages(message)) {
            mainHandler.sendEmptyMessageDelayed(message, delay);
        }
    }

    private void scheduleAliveFreqCheck() {
        if (!mainHandler.hasMessages(281)) {
            Message m = Message.obtain();
            m.what = 281;
            mainHandler.sendMessageDelayed(m, 200);
        }
    }

    private void sendMessageWithDelay(Message msg, long delay) {
        mainHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Restarts the 500 ms re-registration check, dropping a pending one so bursts of events
     * collapse into one check.
     */
    private void scheduleRegisterCheck() {
        mainHandler.removeMessages(293);
        mainHandler.sendEmptyMessageDelayed(293, 500);
    }

    private void logDroppedSteps(String icon, String reason, long ms, long step) {
    }

    /**
     * Marks the screen off and, in hard mode, opens a screen-off soft session at once through 289;
     * prevScreenOff keeps the old value for wake counting.
     */
    private void delayCheckScreenOff() {
        Log.d(TAG, "delayCheckScreenOffSoft  " + hardMode);
        prevScreenOff = screenOff;
        screenOff = true;
        if (hardMode) {
            mainHandler.sendEmptyMessage(289);
        }
    }

    /**
     * Only samples with a positive delta or a counter reading of 0 or more go on; calls from a
     * thread other than mainThread are posted as 257 so counting happens on the main thread.
     */
    private void handleStepResult(StepProcessor.StepSample step) {
        if (step.stepDelta > 0 || step.counterValue >= 0) {
            Thread nowThread = Thread.currentThread();
            if (mainThread != nowThread) {
                /* 非主线程时转到主线程处理 */
                Message.obtain(mainHandler, 257, step)
                        .sendToTarget();
            } else {
                processStepResultInMain(step);
            }
        }
    }

    /**
     * Screen on: in hard mode the soft session is reconciled 500 ms later through 290.
     */
    private void delayCheckScreenOnSoft() {
        Log.d(TAG, "delayCheckScreenOnSoft  " + hardMode);
        prevScreenOff = screenOff;
        screenOff = false;
        if (hardMode) {
            mainHandler.sendEmptyMessageDelayed(290, 500);
        }
    }

    /**
     * Flag that reportStatus reads and clears, passing dateChanged to StepUtils.notifyStepUpdate
     * once.
     */
    private void saveDateChanged(boolean changed) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        final String KEY_DATE_CHANGED = "step_date_changed";
        editor.putBoolean(KEY_DATE_CHANGED, changed);
        editor.apply();
    }

    /**
     * Posts 279 after 20 ms, which replaces alive alarms with the fixed reminder.
     */
    private void scheduleSoftCheck() {
        if (!mainHandler.hasMessages(279)) {
            Message message = Message.obtain();
            message.what = 279;
            mainHandler.sendMessageDelayed(message, 20);
        }
    }

    /**
     * Writes a step count into one hour of one day. All three extras must be present and
     * non-negative; today's record is changed in place and written forced without merge, another
     * day is loaded or created and written without merge.
     */
    private void setStepsFromIntent(Intent intent) {
        final String KEY_STEP_DATE = "DATE";
        final String KEY_STEP_HOUR = "HOUR";
        final String KEY_STEP_STEP = "STEP";
        long date = intent.getLongExtra(KEY_STEP_DATE, -1);
        long hour = intent.getLongExtra(KEY_STEP_HOUR, -1);
        long step = intent.getLongExtra(KEY_STEP_STEP, -1);
        if (date >= 0 && hour >= 0 && step >= 0) {
            if (date == stepInfo.dayBucket) {
                stepInfo.addHourUsage(this, (int) hour, (int) step);
                queueSaveStepInfo(stepInfo, false, true);
            } else {
                UsageProfile info = StepDao.queryByDate(this, date);
                if (info == null) {
                    info = new UsageProfile(this, -1, date, null);
                }
                info.addHourUsage(this, (int) hour, (int) step);
                saveStepInfo(info, false);
            }
            Toast.makeText(this, String.format(Locale.ENGLISH,
                    "set step %d at %d on %d", step, hour, date), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules a refresh (256, which runs stopAndUpdateSteps with zero steps) unless one is
     * pending, so the earliest pending delay wins.
     */
    private void scheduleCheck(long delay) {
        if (!mainHandler.hasMessages(256)) {
            mainHandler.sendEmptyMessageDelayed(256, delay);
        }
    }

    private void reportKilled() {
        StepUtils.updateNotification(this, getStepCount(), getCalories(), true);
    }

    /**
     * Stops Type1, unregisters this listener through StepSensorHelper and resets sensorType to 0
     * so registerSensors starts over.
     */
    private void releaseSensors() {
        Type1Counter counter = type1Counter;
        if (counter != null) {
            counter.stop();
            type1Counter = null;
        }
        StepSensorHelper.unregisterSensor(this, this);
        sensorType = 0;
        registeredOk = false;
    }

    /**
     * Timestamped line for the event log buffer, appended on the main thread by 274.
     */
    private void postLog(String log) {
        String line = CrashLogger.getInstance().getDateTimeString() + "->" + log;
        Message.obtain(mainHandler, 274, line)
                .sendToTarget();
    }

    /**
     * Reads stride, duration, weight, goal, notification, sensitivity and forced-soft extras,
     * applies them to unit conversion, today's record, the notification and StepProcessor, and
     * persists the bundle through 288 when saved is true. Returns false for a null intent or no
     * extras, letting onStartCommand fall back to stored settings.
     */
    private boolean updateConfig(Intent intent, boolean saved, boolean immediate) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                float stride = bundle.getFloat("key_step_stride");
                float duration = bundle.getFloat("key_step_duration");
                float weight = bundle.getFloat("key_weight");
                final String KEY_WEIGHT_UPDATE_TIME = "bundle_key_weight_ts";
                // Weight timestamp: positive sets weight with that time, 0 sets it without marking
                // it touched, the -1 default leaves the record's weight alone.
                long ut = bundle.getLong(KEY_WEIGHT_UPDATE_TIME, -1);
                goalSteps = bundle.getInt("key_goal", 6000);
                if (goalSteps <= 0) {
                    goalSteps = 6000;
                }
                UnitConverter.getInstance(this).setStepMetrics(stride, duration, weight);
                if (stepInfo != null) {
                    stepInfo.refresh(this);
                    if (ut > 0) {
                        stepInfo.setWeight(weight, ut);
                    } else if (ut == 0) {
                        stepInfo.setWeightTouched(weight, false);
                    }
                }
                boolean drawLast = notificationEnabled;
                notificationEnabled = bundle.getBoolean("key_notification");
                // From Android 7.1 a false notification extra is overridden to true.
                if (!notificationEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    notificationEnabled = true;
                }
                if (notificationEnabled != drawLast) {
                    updateForegroundState(true);
                }
                int ss = bundle.getInt("key_sensitivity_new");
                Log.e("testt", "updateConfig: " + ss);
                // A sensitivity change goes to Type1 when it runs, otherwise to the stride used by
                // StepProcessor.
                if (StepSensorHelper.isSensitivityChanged(this, ss)) {
                    Type1Counter counter = type1Counter;
                    if (counter != null) {
                        counter.updateSensitivity(this);
                    } else {
                        float nss = SensitivityUtil.toStride(ss);
                        if (nss > 0)
                            stepStride = nss;
                    }
                }
                StepProcessor psc = getStepCalculator();
                psc.setStepStride(stepStride);
                //强制软计步相关
                boolean newForceSoft = bundle.getBoolean("key_force_use_soft", false);
                // Switching forced-soft mode drops the sensors and re-registers through 278 with
                // false, so the receiver is not registered again. Entering soft mode with a
                // hardware sensor clears the saved time baseline, so a later return to hardware
                // counting re-bases instead of counting the gap.
                if (newForceSoft != forceSoft) {
                    forceSoft = newForceSoft;
                    if (sensorType > 0 && newForceSoft) {
                        clearHardSaveTime();
                    }
                    releaseSensors();
                    Toast.makeText(this, forceSoft ? "使用软计步" : "使用默认计步", Toast.LENGTH_SHORT).show();
                    Message.obtain(mainHandler, 278, Boolean.FALSE).sendToTarget();
                }
                if (saved) {
                    Message.obtain(mainHandler, 288, bundle)
                            .sendToTarget();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Below Android 8 with the notification off, foreground is handled by binding
     * NotificationKillerService (see onKillerServiceConnected), and nothing is done when already
     * in foreground unless immediate. Otherwise the current notification goes to startForeground
     * and pending 297 updates are dropped.
     */
    private void updateForeground(boolean immediate) {
        if (!notificationEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (foregroundStarted && !immediate) {
                return;
            }
            //安卓系统低于8.0 需要另起保活服务
            if (killerConnection == null) {
                killerConnection = new KillerConnection();
            }
            try {
                // Unbinding first keeps repeated calls from stacking bindings; the exception when
                // not bound is ignored.
                unbindService(killerConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Intent notify = new Intent(this, NotificationKillerService.class);
                bindService(notify, killerConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Notification notification = buildNotification();
            mainHandler.removeMessages(297);
            startForeground(1, notification);
            foregroundStarted = true;
        }
    }

    /**
     * Clearing deviceIdle makes acquireWakeLock read the idle state again; when not idle,
     * listeners are checked and a refresh runs.
     */
    private void onIdleModeChanged() {
        deviceIdle = null;
        acquireWakeLock();
        appendLogLine(logBuffer, "updateIdleStatus " + deviceIdle);
        flushLog(true, logBuffer);
        if (!deviceIdle) {
            checkReRegisterListeners();
            scheduleCheck(100);
        }
    }

    /**
     * Alarm 11 is cancelled, along with any pending 280, and then set with the configured
     * interval.
     */
    private void startAliveAlarm() {
        cancelAliveCheck();
        ReminderUtils.setAlarm(this, 11,
                StepUtils.getAliveCheckInterval(this));
    }

    /**
     * Before initSteps has run, foreground work is retried through a refresh one second later.
     */
    private void updateForegroundState(boolean immediate) {
        if (!initialized) {
            scheduleCheck(1000);
        } else {
            updateForeground(immediate);
        }
    }

    /**
     * Frequent alive job 12: the hardware flag applies when the counter sensor counts with the
     * screen on or outside hard mode, otherwise the soft flag; the job is rescheduled only when
     * that flag is on, else it stays cancelled.
     */
    private void checkAlive() {
        cancelAliveAlarm();
        boolean shouldStart = sensorType == Sensor.TYPE_STEP_COUNTER && (!hardMode || !screenOff);
        if (shouldStart) {
            boolean found = StepUtils.isHardFreqCheckEnabled(this);
            Log.d(TAG, "delayCheckAliveFreq hard " + found);
            if (!found) {
                return;
            }
        } else {
            boolean found = StepUtils.isSoftFreqCheckEnabled(this);
            Log.d(TAG, "delayCheckAliveFreq soft " + found);
            if (!found) {
                return;
            }
        }
        ReminderUtils.scheduleJob(this, 12,
                StepUtils.getAliveCheckIntervalFreq(this));
    }

    /**
     * Baselines may not be loaded after a restart, so they are read first. A negative counter
     * value marks a soft delta applied directly; otherwise the hardware path runs.
     */
    private void processStepResultInMain(StepProcessor.StepSample step) {
        loadCachedState();
        if (step.counterValue < 0) {
            stopAndUpdateSteps(step.stepDelta, step.elapsedMs);
        } else {
            processHardCounterInMain(step);
        }
    }

    /**
     * In hard mode, closes any unreconciled previous session, starts a new ProfileStore at the
     * current time and starts a Type1 counter if none runs.
     */
    private void startScreenOffSoft() {
        if (hardMode) {
            if (screenOffInfo != null && !screenOffSoftDone) {
                processScreenOffSteps(0, 0);
            }
            Log.d(TAG, "doCheckScreenOffSoft at " + stepInfo.getTotalCount());
            screenOffInfo = new ProfileStore(this, System.currentTimeMillis());
            if (type1Counter == null && Type1.enabled()) {
                // 强制启动
                type1Counter = new Type1Counter();
                type1Counter.start(this);
                scheduleType1Update(true);
                logMessage("Screen Soft Start");
            }
            screenOffSoftDone = false;
        }
    }

    /**
     * Adds soft steps to the screen-off session and persists it at most once per 3 s; 291 fires 3
     * s after the last step with zero steps, so the final count is persisted.
     */
    private synchronized void recordSoftStep(int step, int ms) {
        if (screenOffInfo != null) {
            long nowTs = System.currentTimeMillis();
            if (step != 0) {
                screenOffInfo.recordUsage(this, nowTs, step, ms);
                mainHandler.removeMessages(291);
                mainHandler.sendEmptyMessageDelayed(291, 3000L);
            }
            if (nowTs >= lastContainerSaveTime + 3000L) {
                lastContainerSaveTime = nowTs;
                getPrefs().edit()
                        .putString("step_info_container",
                                screenOffInfo.serialize())
                        .apply();
            }
        }
    }

    /**
     * Screen on: reconciles the session with zero hardware steps, so any soft steps counted are
     * synced into stepInfo.
     */
    private void finishScreenOffSoft() {
        if (hardMode && !screenOffSoftDone) {
            processScreenOffSteps(0, 0);
        }
    }

    private void stopAliveAlarm() {
        ReminderUtils.scheduleFixedReminder(this);
    }

    /**
     * Re-registers sensors only when neither a Type1 counter nor hard mode is active.
     */
    private void checkScreenOffSoft() {
        if (type1Counter == null && !hardMode) {
            releaseSensors();
            registerSensors(false);
        }
    }

    /* 计步注册 + 广播注册 */
    private void setupReceiver(boolean appearing) {
        // Sensors are registered on each call; restoring a screen-off session and registering the
        // receiver happen only with appearing true, which onCreate sends through 278.
        registerSensors(appearing);
        if (appearing) {
            saveModelInfo(sensorType);
            if (hardMode) {
                final String PREFS_KEY_STEP_INFO_CONTAINER = "step_info_container";
                SharedPreferences prefs = getPrefs();
                // A screen-off session persisted before a restart is resumed as not yet
                // reconciled.
                ProfileStore info =
                        ProfileStore.parse(this,
                                prefs.getString(PREFS_KEY_STEP_INFO_CONTAINER, ""));
                if (info != null) {
                    screenOffInfo = info;
                    screenOffSoftDone = false;
                } else {
                    screenOffInfo = null;
                }
            }
            IntentFilter intentFilter = new IntentFilter("com.kaixin.zouzou.BROADCAST_CONFIG");
            intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_REQ_DATA");
            intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_RESET_DATA");
            intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
            intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_UNEXPECTED_CLOSE");
            intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_SET_STEPS");
            intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_DATE_CHANGED");
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentFilter.addAction("com.kaixin.zouzou.BROADCAST_NOTIFY_STATUS");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            }
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Below Android 13 there is no such flag: a signature permission keeps other
                // apps from sending these actions.
                registerReceiver(actionReceiver, intentFilter,
                        getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    /**
     * Writes the buffer to CrashLogger when forced, over 4096 characters or 5 s after the last
     * flush; otherwise it ensures a trailing newline and schedules 273 in 5 s.
     */
    private synchronized void flushLog(boolean force, StringBuilder log) {
        long now = SystemClock.elapsedRealtime();
        int len = log.length();
        if (force || len > 4096 || lastLogFlush + 5000 < now) {
            lastLogFlush = now;
            if (len > 0) {
                CrashLogger.getInstance().appendCrash(this, log.toString());
            }
            log.setLength(0);
        } else if (len > 0) {
            if (log.charAt(len - 1) != '\n') {
                log.append('\n');
            }
            if (!mainHandler.hasMessages(273)) {
                mainHandler.sendEmptyMessageDelayed(273, 5000);
            }
        }
    }

    private double getCalories() {
        return stepInfo.getTotalPrimary();
    }

    /**
     * The PendingIntents are built once and reused; on Android 6 and later they are immutable, and
     * below that they are rebuilt without FLAG_IMMUTABLE.
     */
    private Notification buildNotification() {
        if (contentIntent == null) {
            Intent intent = createLaunchIntent();
            contentIntent = PendingIntent.getActivity(this, RandomHelper.getRandom().nextInt(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(this, RandomHelper.getRandom().nextInt(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        if (closeIntent == null) {
            Intent closeI = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION")
                    .setPackage("com.kaixin.zouzou");
            closeIntent = PendingIntent.getBroadcast(this, 2, closeI,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                closeIntent = PendingIntent.getBroadcast(this, 2, closeI,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        createNotificationChannel();
        return buildNotification(this, "step_counter_channel",
                getStepCount(), goalSteps, getCalories(), contentIntent, closeIntent);
    }

    /**
     * Builds the ongoing notification from steps, goal and the calorie value, showing NaN or
     * infinite values as 0. The layout depends on FeatureUtil's device checks and, from Android
     * 12, the default layout and one device layout switch to variants with an expanded view and
     * the decorated custom style. Returns null if building throws.
     */
    public static Notification buildNotification(Context context, String channelId, int steps,
                                                 int goal, double calories,
                                                 PendingIntent contentIntent, PendingIntent closeIntent) {
        if (Double.isInfinite(calories) || Double.isNaN(calories)) {
            calories = 0;
        }
        // Default layout, replaced by device-specific ones chosen through FeatureUtil, with a dark
        // variant picked through Logger.isDarkMode.
        int layout = R.layout.aa_widget_notification_2;
        if (FeatureUtil.isHuaweiDevice()) {
            layout = R.layout.aa_widget_notification_2hw;
        } else if (FeatureUtil.isVivoDevice()) {
            layout = R.layout.aa_widget_notification_vivo;
        } else if (FeatureUtil.isMiuiDevice(context)) {
            if (Logger.isDarkMode(context)) {
                layout = R.layout.aa_widget_notification_2_miui12_dark;
            } else {
                layout = R.layout.aa_widget_notification_2_miui12;
            }
        }
        int extraLayout = 0, style = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (layout == R.layout.aa_widget_notification_2) {
                layout = R.layout.aa_widget_notification_2_31;
                extraLayout = R.layout.aa_widget_notification_2_31_big;
                style = 1;
            } else if (layout == R.layout.aa_widget_notification_vivo) {
                layout = R.layout.aa_widget_notification_vivo_31;
                extraLayout = R.layout.aa_widget_notification_vivo_31_big;
                style = 2;
            }
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), layout);
        rv.setImageViewResource(R.id.aaa_iv_steps, R.drawable.notification_step_counter);
        rv.setImageViewResource(R.id.aaa_iv_calories, R.drawable.calorie_counter);
        // The goal is the bar maximum; onCreate's first notification passes 0 for both.
        rv.setProgressBar(R.id.aaa_pb_progress,
                goal, steps, false);
        // Close button only below Android 7.1, where updateConfig still allows the notification to
        // be turned off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            rv.setImageViewResource(R.id.aaa_iv_close, R.drawable.notification_close);
            rv.setOnClickPendingIntent(R.id.aaa_iv_close, closeIntent);
            rv.setViewVisibility(R.id.aaa_iv_close, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.aaa_iv_close, View.GONE);
        }
        final int smallIcon = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.ic_notification : R.drawable.ic_notification_v21;
        rv.setTextViewText(R.id.aaa_tv_steps, String.valueOf(steps));
        String text = WorkoutUtils.formatKm(context, (float) calories);
        rv.setTextViewText(R.id.aaa_tv_calories, text);
        RemoteViews extra = null;
        if (extraLayout != 0) {
            extra = new RemoteViews(context.getPackageName(), extraLayout);
            extra.setImageViewResource(R.id.aaa_iv_steps, R.drawable.notification_step_counter);
            extra.setImageViewResource(R.id.aaa_iv_calories, R.drawable.calorie_counter);
            extra.setProgressBar(R.id.aaa_pb_progress, goal, steps, false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                extra.setImageViewResource(R.id.aaa_iv_close, R.drawable.notification_close);
                extra.setOnClickPendingIntent(R.id.aaa_iv_close, closeIntent);
                extra.setViewVisibility(R.id.aaa_iv_close, View.VISIBLE);
            } else {
                extra.setViewVisibility(R.id.aaa_iv_close, View.GONE);
            }
            extra.setTextViewText(R.id.aaa_tv_steps, String.valueOf(steps));
            extra.setTextViewText(R.id.aaa_tv_calories, text);
        }
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(smallIcon)
                    .setCustomContentView(rv)
                    .setGroup("com.kaixin.zouzou")
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true);

            if (style > 0) {
                if (extra != null) {
                    builder.setCustomBigContentView(extra);
                }
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }

            return builder.build();
        } catch (Exception ex) {
            ErrorLogger.reportException(context, "getNotification", ex, false);
            return null;
        }
    }

    private double getSpeedValue() {
        return SpeedMeter.lastSpeed;
    }

    private int getSeconds() {
        return stepInfo.getTotalSeconds();
    }

    private Intent createLaunchIntent() {
        Intent i = new Intent(this, EmptyActivity.class)
                .setPackage("com.kaixin.zouzou");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setAction(Intent.ACTION_MAIN);
        return i;
    }

    /**
     * Takes the steps Type1 counted since the last take, checks their timing, and sends them to
     * the screen-off session in hard mode or to today's record otherwise. Returns whether a Type1
     * counter is active.
     */
    private synchronized boolean updateType1Steps() {
        Type1Counter c = type1Counter;
        if (c != null && Type1.enabled()) {
            int steps = (int) type1Counter.takeSteps();
            if (steps > 0) {
                long ms = type1Counter.getElapsed();
                logMessage("Type1 Step " + steps + " in " + ms);
                StepResult result = new StepResult(steps, ms, null);
                if (adjustStepTiming(result, "软件计步1")) {
                    if (hardMode) {
                        recordSoftStep((int) result.steps, (int) result.ms);
                    } else {
                        stopAndUpdateSteps((int) result.steps, (int) result.ms);
                    }
                }
            }
            return true;
        }
        return false;
    }

    private int getStepCount() {
        return stepInfo.getTotalCount();
    }

    /**
     * Runs as 272 after onCreate: loads today's record (or starts one), seeds the step totals and
     * baselines, marks the service initialized and queues a forced merged save 100 ms later.
     */
    private void initSteps() {
        FirebaseInitializer.initialize(this);
        StepUtils.clearAllCaches();
        long now = System.currentTimeMillis();
        long dateKey = DateUtils.dateKeyOf(now);
        StringBuilder sb = new StringBuilder("loadMoreStep");
        UsageProfile info = StepUtils.loadTodayRecord(this, dateKey, sb);
        if (info == null) {
            info = new UsageProfile(this, now);
            stepInfo = info;
        } else {
            // A loaded record counts as freshly saved, so the 10-minute save timer starts now.
            lastSaveTime = now;
            lastCheckTime = SystemClock.elapsedRealtime();
            sb = new StringBuilder(info.toDebugString());
            stepInfo = info;
        }
        lastStepCount = stepInfo.getTotalCount();
        logMessage("init steps " + lastStepCount + ", " + sb.toString());
        lastLoggedSteps = lastStepCount;
        checkPeriodicLog();
        loadCachedState();
        initialized = true;
        mainHandler.sendEmptyMessageDelayed(296, 100);
    }

    /* 代码将根据设备的状态、计步方式和一些系统属性来决定是否获
       取WakeLock，以确保应用程序在必要的时候保持唤醒状态。 */

    private void acquireWakeLock() {
        // Takes a long screen-off lock without timeout only when the flags allow it, the screen is
        // off and the device is not idle, and a timed short lock otherwise unless skipped.
        // PowerManager is fetched lazily and only once per call.
        boolean dIdle = deviceIdle == null ? false : deviceIdle;
        PowerManager pm = null;
        if (deviceIdle == null) {
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null) {
                deviceIdle = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? false :
                        pm.isDeviceIdleMode();
                dIdle = deviceIdle;
            }
        }
        if (screenOff == null) {
            if (pm == null) {
                pm = (PowerManager) getSystemService(POWER_SERVICE);
            }
            if (pm != null) {
                screenOff = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ?
                        pm.isInteractive() : pm.isScreenOn());
            }
            // Without PowerManager the screen is assumed off.
            if (screenOff == null) {
                screenOff = true;
            }
            // On the first read prevScreenOff is set opposite to screenOff, so the first long lock
            // with the screen off is not counted as a repeated wake.
            if (prevScreenOff == null) {
                prevScreenOff = !screenOff;
            }
        }
        if (!screenOff) {
            wakeCount = 0;
        }
        // Hardware wake-lock settings apply when the counter sensor counts with the screen on or
        // outside hard mode; soft settings apply otherwise.
        boolean hardLock = sensorType == Sensor.TYPE_STEP_COUNTER && (!hardMode || !screenOff);
        boolean shouldLock = hardLock ?
                StepUtils.isHardWakelockEnabled(this) :
                StepUtils.isSoftWakelockEnabled(this);
        Log.d(TAG, "acquireWakeLock " + (hardLock ? "hard " : "soft ") + shouldLock);
        if (shouldLock && !screenOff) {
            shouldLock = false;
            Log.d(TAG, "drop WakeLock for Interactive");
        }
        if (shouldLock && dIdle) {
            shouldLock = false;
            Log.d(TAG, "drop WakeLock for IDLE");
        }

        if (!shouldLock) {
            try {
                if (screenOffWakeLock != null && screenOffWakeLock.isHeld()) {
                    screenOffWakeLock.release();
                }
            } catch (Exception e) {
                ErrorLogger.reportException(this, "acquireWakeLock-1", e, false);
            }
            if (StepUtils.isSkipShortWakeLock(this)) {
                return;
            }
            try {
                if (!dIdle && (shortWakeLock == null || !shortWakeLock.isHeld())) {
                    long duration = AppConfig.getWakeupWakelockDuration(this);
                    if (duration > 0) {
                        if (pm == null) {
                            pm = (PowerManager) getSystemService(POWER_SERVICE);
                        }
                        if (pm != null) {
                            shortWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                    TAG + ":WakeShort");
                            shortWakeLock.acquire(duration);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.reportException(this, "acquireWakeLock-3", e, false);
            }
            return;
        }

        try {
            if (screenOffWakeLock == null || !screenOffWakeLock.isHeld()) {
                // A long lock after a previous screen-off increments the stored wake count.
                if (prevScreenOff) {
                    Log.d(TAG, "idle try wake count " + StepUtils.increaseWakeCount(this, getPrefs()));
                }
                prevScreenOff = screenOff;
                int max = AppConfig.getMaxWakeCount(this);
                Log.d(TAG, "try screen off wakelock for wakeCount " + wakeCount + ", max " + max);
                // Example: with max 3 the lock is still taken while wakeCount is 0 to 3 and
                // refused from 4 until the screen turns on.
                if (wakeCount > max) {
                    return;
                }
                if (pm == null) {
                    pm = (PowerManager) getSystemService(POWER_SERVICE);
                }
                if (pm != null) {
                    screenOffWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            TAG + ":WakeLong");
                    screenOffWakeLock.acquire();
                    if (screenOff) {
                        wakeCount++;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.reportException(this, "acquireWakeLock-2", e, false);
        }
    }

    private boolean isDateChanged() {
        return getPrefs().getBoolean("step_date_changed", false);
    }

    /**
     * Rebuilds a config intent from stored preferences with defaults (stride 68, duration 1,
     * weight 70, notification on, sensitivity 2). With no goal or forced-soft extra, updateConfig
     * resets goalSteps to 6000 and forceSoft to false.
     */
    private Intent buildConfigIntent() {
        Intent intent = new Intent();
        SharedPreferences prefs = getPrefs();
        intent.putExtra("key_step_stride", prefs.getFloat("key_step_stride", 68.0F));
        intent.putExtra("key_step_duration", prefs.getFloat("key_step_duration", 1.0F));
        intent.putExtra("key_weight", prefs.getFloat("key_weight", 70.0F));
        intent.putExtra("key_notification", prefs.getBoolean("key_notification",
                true));
        intent.putExtra("key_sensitivity_new", prefs.getInt("key_sensitivity_new", 2));
        // No goal!!
        return intent;
    }

    /**
     * Applies the delta, then publishes totals and a speed computed by SpeedMeter from this delta.
     */
    private synchronized void applyStepCount(int step, int ms, boolean ignoreRestore) {
        if (!initialized && step != 0) {
            Log.d(TAG, "lost " + step + " steps when init");
            logMessage("lost " + step + " steps when init");
        }
        updateSteps(step, ms, ignoreRestore);
        int totalSteps = stepInfo.getTotalCount();
        int totalTimes = stepInfo.getTotalSeconds();
        double calories = stepInfo.getTotalPrimary();
        double speed = SpeedMeter.recordAndGetSpeed(this, step, ms);
        Log.d("TEST", "now steps " + totalSteps + ", seconds " + totalTimes);
        notifyStepStatus(totalSteps, totalTimes, calories, speed);
    }

    /**
     * Baselines and speed are read from preferences only while any of them is negative. The stored
     * too-fast and backward flags replace the fields, together with their step values, when they
     * differ.
     */
    private void loadCachedState() {
        SharedPreferences prefs = getPrefs();
        if (lastHardTime < 0 || lastHardDate < 0 || lastHardStep < 0 || cacheSpeed < 0) {
            lastHardTime = prefs.getLong("hard_save_time", Long.MAX_VALUE);
            lastHardDate = prefs.getLong("hard_save_date_time", 0);
            lastHardStep = prefs.getInt("hard_save_step", 0);
            tempSaveStep = prefs.getInt("hard_init_step", lastHardStep);
            cacheSpeed = prefs.getFloat("cache_save_speed", 550.0F);
        }
        boolean loadTooFastState = prefs.getBoolean("last_too_fast", false);
        if (loadTooFastState != tooFastState) {
            int loadTooFastStep = prefs.getInt("last_too_fast_step", 0);
            tooFastState = loadTooFastState;
            tooFastStep = loadTooFastStep;
        }
        boolean loadMinusState = prefs.getBoolean("last_minus", false);
        if (loadMinusState != minusState) {
            int loadMinusStep = prefs.getInt("last_minus_step", 0);
            minusState = loadMinusState;
            minusStep = loadMinusStep;
        }
        Log.d(TAG, "loadStepCalcFactor: " + tooFastStep);
    }

    /**
     * A newline goes in first when the buffer is empty or does not already end with one.
     */
    public static void appendLogLine(StringBuilder logBuffer, String text) {
        if (logBuffer.length() == 0 ||
                logBuffer.charAt(logBuffer.length() - 1) != '\n') {
            logBuffer.append('\n');
        }
        logBuffer.append(text);
    }

    /**
     * Every 10 minutes, through 276, logs today's and the screen-off totals when they changed
     * since the last log.
     */
    private void checkPeriodicLog() {
        if (!mainHandler.hasMessages(276)) {
            if (lastLoggedSteps != lastStepCount) {
                logMessage("now steps " + lastStepCount + ", " + stepInfo.toDebugString());
                lastLoggedSteps = lastStepCount;
            }
            if (hardMode && screenOffInfo != null) {
                int screenOffSteps = screenOffInfo.getTotalCount();
                if (lastScreenOffSteps != screenOffSteps) {
                    logMessage("now screen off soft steps " + screenOffSteps);
                    lastScreenOffSteps = screenOffSteps;
                }
            }
            mainHandler.sendEmptyMessageDelayed(276, 600000L);
        }
    }

    /**
     * Runs on the main thread through 288 and writes only keys whose values changed.
     */
    private void saveConfig(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        putFloatIfChanged(prefs, editor, bundle, "key_step_stride");
        putFloatIfChanged(prefs, editor, bundle, "key_step_duration");
        putFloatIfChanged(prefs, editor, bundle, "key_weight");
        putBooleanIfChanged(prefs, editor, bundle, "key_notification");
        putIntIfChanged(prefs, editor, bundle, "key_sensitivity_new");
        putIntIfChanged(prefs, editor, bundle, "key_goal");
        editor.apply();
    }

    /**
     * Long.MAX_VALUE as the saved time makes the next hardware sample only re-base.
     */
    private void clearHardSaveTime() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("hard_save_time", Long.MAX_VALUE);
        editor.apply();
    }

    /**
     * Written both by cacheStepInfo and by the debounced 306.
     */
    private void cacheStepInfoFlags(SharedPreferences.Editor editor) {
        Log.d(TAG, "cacheStepInfo:mLastTooFastStep存 " + tooFastStep);
        editor.putInt("last_too_fast_step", tooFastStep);
        editor.putBoolean("last_too_fast", tooFastState);
        editor.putInt("last_minus_step", minusStep);
        editor.putBoolean("last_minus", minusState);
    }

    /**
     * Posts notification id 1; a failure clears the cached manager so the next call fetches it
     * again.
     */
    private void updateNotification(Notification notification) {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        try {
            NotificationManager manager = notificationManager;
            if (manager != null) {
                manager.notify(1, notification);
            }
        } catch (Throwable e) {
            notificationManager = null;
            ErrorLogger.reportException(this, "cs_updateNotification", e, false);
        }
    }

    /**
     * Snapshot of today's record, hardware baseline, state flags and learned pace to preferences,
     * cancelling any deferred cache (294). The baseline is written only when all three parts are
     * non-negative, the pace only when positive.
     */
    private void cacheStepInfo(UsageProfile stepInfo) {
        mainHandler.removeMessages(294);
        Log.d(TAG, "cache step " + stepInfo.getTotalCount() + " at " + System.currentTimeMillis());
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("step_date", stepInfo.dayBucket);
        String data = stepInfo.encode();
        editor.putString("step_info_base", data);
        editor.putString("step_info", "");
        if (lastHardTime >= 0 && lastHardDate >= 0 && lastHardStep >= 0) {
            editor.putLong("hard_save_time", lastHardTime);
            editor.putLong("hard_save_date_time", lastHardDate);
            editor.putInt("hard_save_step", lastHardStep);
            editor.putInt("hard_init_step", tempSaveStep);
        }
        cacheStepInfoFlags(editor);
        if (cacheSpeed > 0) {
            editor.putFloat("cache_save_speed", cacheSpeed);
        }
        editor.apply();
        lastCacheTime = System.currentTimeMillis();
        logMessage("cacheStepInfo");
    }

    private void notifyStepStatus(int steps, int seconds, double calories, double speed) {
        reportStatus(steps, seconds, calories, speed, false);
    }

    private void cancelAliveCheck() {
        mainHandler.removeMessages(280);
        ReminderUtils.cancelAlarmAndJob(this, 11);
    }

    private void cancelAliveAlarm() {
        mainHandler.removeMessages(281);
        ReminderUtils.cancelAlarmAndJob(this, 12);
    }

    /**
     * Consumes the date-changed flag, rate-limits calls (a refused call schedules 307 in 500 ms
     * and counts the skip), refreshes the foreground notification, updates today's stats,
     * publishes through StepUtils and adjusts the refresh backoff.
     */
    private void reportStatus(int steps, int seconds, double calories,
                              double speed, boolean forced) {
        boolean dateChanged = false;
        if (isDateChanged()) {
            dateChanged = true;
            saveDateChanged(false);
        }

        final long now = SystemClock.elapsedRealtime();
        if (!rateLimiter.allow(500)) {
            sendMessageIfAbsent(307, 500);
            skippedCalls++;
            return;
        } else if (skippedCalls > 0) {
            logMessage("MyTest skip fast call times " + skippedCalls
                    + " in ms " + (now - lastCallTime)
                    + ", now step " + stepInfo.getTotalCount());
            skippedCalls = 0;
        }
        lastCallTime = now;
        updateForegroundState(forced);

        long currentTime = SystemClock.elapsedRealtime();
        long delay = currentTime - lastStatusTime;
        // Skippable when the app confirmed a status within 5 minutes; backoff starts only 5 s
        // after onCreate.
        boolean canSkip = delay < 300000L &&
                lastStatusTime != 0;
        boolean shouldAdjust = !canSkip &&
                SystemClock.elapsedRealtime() > startTime + 5000L;
        Log.d(TAG, "time passed " + delay + ", could Skip " + canSkip);
        StepUtils.updateTodayStats(this, stepInfo, null);
        StepUtils.notifyStepUpdate(this, steps, seconds, calories, speed,
                forced, dateChanged, pendingSave, canSkip);
        adjustRefreshDelay(shouldAdjust);

        pendingSave = false;
    }

    /**
     * Closes the screen-off soft session. If the soft total is larger than the hardware delta, the
     * session is synced into stepInfo and true tells the caller to drop that delta. Example:
     * hardware 40 against soft 120 syncs the soft data; hardware 150 against soft 120 keeps the
     * hardware delta. The stored container is removed and the session marked done in both cases.
     */
    protected boolean processScreenOffSteps(int step, int ms) {
        if (step > 0) {
            Log.d(TAG, "processScreenOffSteps hard step " + step);
        }
        if (screenOffInfo != null) {
            int delta = screenOffInfo.getTotalCount();
            String log = "processScreenOffSteps soft step " + delta
                    + ", hard " + step + ", now " + stepInfo.getTotalCount();
            Log.d(TAG, log);
            logMessage(log);
            boolean hasNew = false;
            if (step < delta) {
                stepInfo = screenOffInfo.syncWith(this, stepInfo);
                scheduleCheck(50);
                hasNew = true;
            }
            getPrefs().edit().remove("step_info_container").apply();
            screenOffInfo = null;
            screenOffSoftDone = true;
            return hasNew;
        }
        screenOffSoftDone = true;
        return false;
    }

    /**
     * Checks and repairs a burst in place with the learned pace (capped at 1500 ms per step) and
     * idle time from the sample. A slow burst gets steps times the pace; a fast one first borrows
     * the idle time and is checked again, and is dropped if none is left. Returns false when
     * dropped, with steps and ms set to 0.
     */
    protected boolean adjustStepTiming(StepResult result, String type) {
        SharedPreferences prefs = getPrefs();
        int delta = 0;
        int total = 0;
        StepProcessor.StepSample sample = result.sample;
        if (sample != null) {
            delta = sample.zeroTimeDelta;
            total = sample.zeroTimeTotal;
        }
        if (cacheSpeed < 0) {
            cacheSpeed = prefs.getFloat("cache_save_speed", 550.0F);
            logMessage("load cached speed " + cacheSpeed);
        }
        float maxSpeed = cacheSpeed;
        if (maxSpeed > 1500) {
            maxSpeed = 1500;
        }
        boolean valid = true;
        // The preceding zero-step duration moves from the idle total into this burst first.
        if (delta > 0) {
            Log.d("NOW_TEST", "0 step " + result.steps + " fallback from " +
                    result.ms + " with " + delta);
            result.ms += delta;
            total -= delta;
        }
        while (true) {
            // Example: 10 steps in 20000 ms with pace 550 become 10 steps in 5500 ms.
            if (result.ms > 1500 * result.steps) {
                //这代表走一步大于1.5s了，按缓存的速度修正耗时
                result.ms = (int) (result.steps * maxSpeed);
                break;
            }
            String fallback;
            // More than 20 steps at 50 ms or less each. Example: 30 steps in 900 ms with 2000 ms
            // idle retries as 2900 ms and passes; with no idle it is dropped.
            if (result.ms <= result.steps * 50 && result.steps > 20) {
                if (total <= 0) {
                    //每秒走了很多步
                    logDroppedSteps(type, "每秒大于20步", result.ms, result.steps);
                    logMessage(type + " Drop step " + result.steps + " ms " + result.ms);
                    result.steps = 0;
                    result.ms = 0;
                    valid = false;
                    break;
                }
                result.ms += total;
                fallback = "1 step ";
            } else {
                // Accepted at 200 ms or more per step or at most 1000 steps. Short slow bursts
                // (under 10 steps, over 50 ms each) blend into the pace: 5 steps in 3000 ms at
                // pace 550 give (55000 + 3000) / 105, about 552.4.
                if (result.ms >= 200 * result.steps || result.steps <= 1000) {
                    if (result.steps < 10 && result.ms > 50 * result.steps) {
                        maxSpeed = (maxSpeed * 100 + result.ms) * 1f / (result.steps + 100);
                        cacheSpeed = maxSpeed;
                    }
                    break;
                }
                // Over 1000 steps at under 200 ms each: borrow idle time or drop. After a drop the
                // loop runs once more with zero steps, which is accepted and ends it.
                if (total <= 0) {
                    logDroppedSteps(type, "大步数每秒大于5步", result.ms, result.steps);
                    logMessage(type + " Drop one time steps " + result.steps + " ms " + result.ms);
                    result.steps = 0;
                    result.ms = 0;
                    valid = false;
                    continue;
                }
                result.ms += total;
                fallback = "2 step ";
            }
            Log.d("NOW_TEST", fallback + result.steps + " fallback to total as " +
                    result.ms);
            // Idle time is borrowed at most once per call, so a second failing pass drops the
            // burst.
            total = 0;
        }
        Log.d("NOW_TEST", "cache_save_speed " + maxSpeed);
        return valid;
    }

    /**
     * Posts the timestamped line as 273 so appends to the log buffer happen on the main thread;
     * null or empty text is ignored.
     */
    protected synchronized void logMessage(String msg) {
        if (msg == null || msg.length() == 0) {
            return;
        }
        String log = CrashLogger.getInstance().getDateTimeString() + "->" + msg;
        Message.obtain(mainHandler, 273, log).sendToTarget();
    }

    /**
     * Created on first use with the current baseline, stride, mode and sensor type; later changes
     * reach it through setters in updateConfig and registerSensors.
     */
    public StepProcessor getStepCalculator() {
        if (stepCalculator == null) {
            stepCalculator = new StepProcessor(tempSaveStep);
            stepCalculator.setStepStride(stepStride);
            stepCalculator.setRawSensorMode(rawSensorMode);
            stepCalculator.setSensorType(sensorType);
        }
        return stepCalculator;
    }

    /**
     * Handles every deferred action by code. Codes above 8192 are per-day save requests from
     * queueSaveStepInfo and share the 8192 case.
     */
    @Override
    public void onMessage(Message msg) {
        int msgWhat = msg.what;
        if (msgWhat > 8192) {
            msgWhat = 8192;
        }
        switch (msgWhat) {
            case 256:
                stopAndUpdateSteps(0, 0);
                break;
            case 257:
                if (msg.obj instanceof StepProcessor.StepSample) {
                    processStepResultInMain((StepProcessor.StepSample) msg.obj);
                }
                break;
            case 261:
                updateSteps(0, 0, false);
                break;
            // Save requests carry a SaveRequest and run writeStepInfoToDb.
            case 8192:
                Log.d(TAG, "saveStepInfoToDb from msg what " + msg.what);
                if (msg.obj instanceof SaveRequest) {
                    writeStepInfoToDb((SaveRequest) msg.obj);
                }
                break;
            case 263:
                resetStep(msg.arg1);
                break;
            case 264:
                reportKilled();
                break;
            case 265: {
                stopAndUpdateSteps(0, 0);
                stopAliveAlarm();
                Log.d("FA", "被杀统计切换日期: ");
                StepUtils.handleDailyKill(this, getPrefs(), false);
                break;
            }
            case 272:
                initSteps();
                break;
            case 273: {
                if (msg.obj instanceof String) {
                    appendLogLine(logBuffer, String.valueOf(msg.obj));
                }
                flushLog(false, logBuffer);
                break;
            }
            // Event log: flushed when over 4096 characters, 5 s after the last flush, or when the
            // next-to-last character is a newline; otherwise a newline is added and a flush
            // scheduled in 5 s.
            case 274: {
                if (msg.obj != null) {
                    eventLogBuffer.append(String.valueOf(msg.obj));
                }
                final long now = SystemClock.elapsedRealtime();
                final int len = eventLogBuffer.length();
                boolean outOfDate = lastEventLogFlush + 5000 < now;
                if (len > 4096 || outOfDate
                        || (len > 2 && eventLogBuffer.charAt(len - 2) == '\n')) {
                    lastEventLogFlush = now;
                    CrashLogger.getInstance().appendData(this, eventLogBuffer.toString());
                    eventLogBuffer.setLength(0);
                } else if (len > 0) {
                    eventLogBuffer.append('\n');
                    if (!mainHandler.hasMessages(274)) {
                        mainHandler.sendEmptyMessageDelayed(274, 5000);
                    }
                }
                break;
            }
            case 275:
                scheduleType1Update(false);
                break;
            case 276:
                checkPeriodicLog();
                break;
            case 277:
                scheduleType1Update(true);
                break;
            case 278: {
                boolean appearing = false;
                if (msg.obj instanceof Boolean) {
                    appearing = (Boolean) msg.obj;
                }
                setupReceiver(appearing);
                break;
            }
            case 279:
                stopAliveAlarm();
                break;
            case 280:
                startAliveAlarm();
                break;
            case 281:
                checkAlive();
                break;
            case 288:
                if (msg.obj instanceof Bundle) {
                    saveConfig((Bundle) msg.obj);
                }
                break;
            case 289:
                startScreenOffSoft();
                break;
            case 290:
                finishScreenOffSoft();
                break;
            case 291:
                recordSoftStep(0, 0);
                break;
            case 293:
                checkScreenOffSoft();
                break;
            case 294:
                cacheStepInfo(stepInfo);
                break;
            // A database write came back: a profile for today absorbs the in-memory record and
            // becomes stepInfo; in all cases the next status is marked as saved and a refresh
            // runs.
            case 295:
                if (msg.obj instanceof UsageProfile
                        && ((UsageProfile) msg.obj).dayBucket == stepInfo.dayBucket) {
                    UsageProfile newStepInfo = (UsageProfile) msg.obj;
                    newStepInfo.mergeFrom(stepInfo);
                    stepInfo = newStepInfo;
                }
                pendingSave = true;
                logMessage(stepInfo.toDebugString());
                stopAndUpdateSteps(0, 0);
                break;
            case 296:
                queueSaveStepInfo(stepInfo, true, true);
                break;
            case 297:
                if (msg.obj instanceof Notification) {
                    updateNotification((Notification) msg.obj);
                }
                break;
            // Sent 4 s after a start that is meant to stay alive; broadcasts ONCE_KILLED to the
            // app package.
            case 305: {
                Intent noti = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_ONCE_KILLED");
                noti.setPackage("com.kaixin.zouzou");
                sendBroadcast(noti);
                Logger.log("KillCheck", "delay sent killed");
                break;
            }
            case 306: {
                SharedPreferences.Editor editor = getPrefs().edit();
                cacheStepInfoFlags(editor);
                editor.apply();
                break;
            }
            case 307:
                stopAndUpdateSteps(0, 0);
                break;
            default:
                break;
        }
    }

    public StepCalculator getSoftCalculator() {
        if (softCalculator == null) {
            softCalculator = new StepCalculator();
        }
        return softCalculator;
    }

    /**
     * Shared across instances through a static weak reference and rebuilt, through
     * StepUtils.migratePrefsContext and TracingPreferences, once it has been collected.
     */
    protected SharedPreferences getPrefs() {
        SharedPreferences prefs = prefsRef != null ? prefsRef.get() : null;
        if (prefs == null) {
            Context context = StepUtils.migratePrefsContext(this, PREFS_NAME);
            prefs = new TracingPreferences(
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), false);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefs;
    }

    /* 计步传感器精度回调 */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        final String DEBUG_STEP_ACCURACY = "onAccuracyChanged ";
        logMessage(DEBUG_STEP_ACCURACY + sensor.getType() + ", " + accuracy);
        Log.d("TEST", DEBUG_STEP_ACCURACY + sensor.getType() + ", " + accuracy);
    }

    /* 服务对象返回 */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder around this service.
        return new ServiceBinder<>(this);
    }

    /* 服务基类回调 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resources follow the new configuration; a changed uiMode, such as night mode, triggers a
        // refresh in 500 ms.
        super.onConfigurationChanged(newConfig);
        getResources().updateConfiguration(newConfig, null);
        onUiModeChanged(newConfig);
    }

    /* 服务基类回调 */
    @Override
    public void onCreate() {
        ErrorLogger.updateCounters(false, true);
        AppConfig.setTestGroup("CounterService");
        CrashReporter.getInstance()
                .logBreadcrumb(this, "CounterService onCreate " + Build.FINGERPRINT);
        super.onCreate();
        Log.d(TAG, "onCreate");
        StepUtils.lastNotifyTime = 0;
        startTime = SystemClock.elapsedRealtime();
        // Order matters: mainHandler and mainThread must exist before any message is posted, 272
        // (initSteps) is queued before 278 (sensors and receiver) so today's record loads first,
        // and the queued messages run only after onCreate returns, by which time workHandler
        // exists.
        mainHandler = new SafeHandler<>(this);
        mainThread = Thread.currentThread();
        workThread = new HandlerThread("Step-bg-thread", 10);
        workThread.start();
        // Placeholder so stepInfo is set before initSteps replaces it.
        stepInfo = new UsageProfile(this, System.currentTimeMillis());
        final int MSG_INIT_STEP_INFO = 272;
        mainHandler.sendEmptyMessage(MSG_INIT_STEP_INFO);
        SpeedMeter.reset();
        final int MSG_APPEARING_WITH_RECEIVER = 278;
        Message.obtain(mainHandler, MSG_APPEARING_WITH_RECEIVER, Boolean.TRUE).sendToTarget();
        // On Android 8 and later the service goes foreground at once with a zero-step
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification note = buildNotification(this, "step_counter_channel",
                    0, 0, 0, null, null);
            startForeground(1, note);
        }
        scheduleSoftCheck();
        running = true;
        firstRun = true;
        workHandler = new SafeHandler<>(this, workThread.getLooper());
    }

    /* 服务基类回调 */
    @Override
    public void onDestroy() {
        // Shutdown order: wake locks released, messages and the work thread stopped, logs flushed,
        // sensors and receiver released, then the final record written on this thread to
        // preferences and the database, since queued saves no longer run.
        CrashReporter.getInstance().logBreadcrumb(this, "CounterService onDestroy");
        super.onDestroy();
        destroyed = true;
        if (screenOffWakeLock != null && screenOffWakeLock.isHeld()) {
            screenOffWakeLock.release();
            screenOffWakeLock = null;
        }
        if (shortWakeLock != null && shortWakeLock.isHeld()) {
            shortWakeLock.release();
            shortWakeLock = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            workThread.quitSafely();
        } else {
            workThread.quit();
        }
        appendLogLine(logBuffer, "onDestroy should live " + running + ", init " + initialized + ", with data " + stepInfo.toDebugString());
        flushLog(true, logBuffer);
        eventLogBuffer.setLength(0);
        releaseSensors();
        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        actionReceiver = null;
        if (initialized) {
            // hard_init_step is stored as -1 on shutdown.
            tempSaveStep = -1;
            cacheStepInfo(stepInfo);
            StepDao.saveStepInfo(this, stepInfo);
            StepUtils.clearServiceData(this);
        }
        reportStatus(getStepCount(), getSeconds(), getCalories(), getSpeedValue(), true);
        // An unrequested stop sends UNEXPECTED_CLOSE to NotificationService; a requested stop
        // clears the hardware time baseline and cancels both alive alarms.
        if (running) {
            Intent service = new Intent("com.kaixin.zouzou.ACTION_BROADCAST_UNEXPECTED_CLOSE")
                    .setClass(this, NotificationService.class);
            sendBroadcast(service);
        } else {
            clearHardSaveTime();
            cancelAliveCheck();
            cancelAliveAlarm();
        }
        // Clears messages that reportStatus may have posted during shutdown.
        mainHandler.removeCallbacksAndMessages(null);
        ErrorLogger.updateCounters(false, false);
    }

    /* 计步传感器回调 */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // StepProcessor turns the event into a sample (null when there is nothing to report), soft
        // or hard logs are collected, and a sample is forwarded through handleStepResult while
        // lastSensorTime is refreshed for the silence check.
        Sensor sensor = event.sensor;
        StepProcessor processor = getStepCalculator();
        StepProcessor.StepSample result =
                StepSensorHelper.sample(processor, event);
        if (processor.isSoftMode()) {
            if (result != null) {
                logMessage("Soft Step:" + result.stepDelta);
                postLog(processor.getSoftLog(this));
            }
            if (DebugLogHelper.hasPending()) {
                logMessage(DebugLogHelper.format(DebugLogHelper.pollPending()));
            }
        } else if (result != null) {
            int realSteps = processor.getHardStep(event);
            /* 硬件计步 */
            logMessage("Hard Step:" + result.stepDelta + " real:" + realSteps + " stamp " + (event.timestamp / 1000000L));
            Log.d("TEST", "Hard Step:" + result.stepDelta + " real:" + realSteps);
            String log = processor.takeHardLog();
            if (log.length() > 0) {
                logMessage(log);
            }
        }
        if (result != null) {
            handleStepResult(result);
            lastSensorTime = SystemClock.elapsedRealtime();
        }
    }

    /* 服务基类回调 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reapplies config on the first start or on a start without an intent, schedules alive
        // checks, re-evaluates wake locks, refreshes status and checks for sensor silence; the
        // return value comes from the base class.
        CrashReporter.getInstance().logBreadcrumb(this, "CounterService onStartCommand " + Build.FINGERPRINT);
        int result = super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand");
        logMessage("onStart CounterService");
        // A later start without an intent on Android 8 and later forces the notification on and
        // goes foreground at once.
        if (!firstRun && intent == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationEnabled = true;
            updateForeground(true);
        }
        if (firstRun || intent == null) {
            // Config comes from the intent if it has extras, otherwise from stored preferences,
            // which are then not written back.
            if (!updateConfig(intent, true, false)) {
                // 尽可能读取上一次的设置
                updateConfig(buildConfigIntent(), false, false);
            }
            if (intent != null) {
                Logger.log("KillCheck", "intent has " + intent.hasExtra("key_should_alive") +
                        ", is alive " + intent.getBooleanExtra("key_should_alive", false));
                // Unless key_should_alive is present and false, a killed-once broadcast is
                // scheduled in 4 s and the daily kill statistics are updated.
                if (!intent.hasExtra("key_should_alive") ||
                        intent.getBooleanExtra("key_should_alive", false)) {
                    mainHandler.sendEmptyMessageDelayed(305, 4000);
                    logMessage(StepUtils.handleDailyKill(this, getPrefs(), true));
                }
            }
        }
        // The alarm action picks which alive check to reschedule; the first start schedules both.
        String alarm = intent == null ? null : intent.getStringExtra(KEY_ACTION);
        boolean delayed = false;
        boolean slowed = false;
        if (alarm != null) {
            if ("bundle_value_alive_alarm".equals(alarm)) {
                delayed = true;
            } else if (VALUE_ALIVE_ALARM_FREQ.equals(alarm)) {
                slowed = true;
            }
        }
        if (delayed || firstRun) {
            scheduleWakeCheck();
        }
        if (slowed || firstRun) {
            scheduleAliveFreqCheck();
        }
        firstRun = false;
        acquireWakeLock();
        scheduleCheck(50);
        checkReRegisterListeners();
        lastStartTime = SystemClock.elapsedRealtime();
        return result;
    }

    /**
     * Same steps as updateType1Steps; called by the 400 ms poll.
     */
    protected synchronized boolean updateType1StepsSoft() {
        Type1Counter t2 = type1Counter;
        if (t2 != null && Type1.enabled()) {
            int steps = (int) type1Counter.takeSteps();
            if (steps > 0) {
                long ms = type1Counter.getElapsed();
                logMessage("Type1 Step " + steps + " in " + ms);
                StepResult result = new StepResult(steps, ms, null);
                if (adjustStepTiming(result, "软件计步1")) {
                    if (hardMode) {
                        recordSoftStep((int) result.steps, (int) result.ms);
                    } else {
                        stopAndUpdateSteps((int) result.steps, (int) result.ms);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Entry point for counted steps: pending refreshes (256 and 307) are cancelled because this
     * call publishes status itself.
     */
    protected synchronized void stopAndUpdateSteps(int steps, int ms) {
        mainHandler.removeMessages(256);
        mainHandler.removeMessages(307);
        applyStepCount(steps, ms, false);
    }

    /**
     * Connection for NotificationKillerService; a disconnect is ignored.
     */
    class KillerConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onKillerServiceConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * One queued database write; its log collects before, merge and after snapshots and is written
     * out by writeStepInfoToDb.
     */
    static class SaveRequest {
        final boolean merge;
        final boolean force;
        final StringBuffer log;
        final long queuedAt;
        final UsageProfile profile;

        public SaveRequest(UsageProfile base, boolean merge, boolean force) {
            this.merge = merge;
            this.force = force;
            this.log = new StringBuffer("saveStepInfoToDb save origin:\n")
                    .append(base.toDebugString());
            this.queuedAt = SystemClock.elapsedRealtime();
            // Holds the result of base.clone() rather than the caller's reference.
            this.profile = base.clone();
        }
    }

    /**
     * Steps and duration that adjustStepTiming rewrites in place; sample is null for Type1 bursts,
     * which then have no idle time to borrow.
     */
    public static class StepResult {
        public long steps;
        public long ms;
        public StepProcessor.StepSample sample;

        public StepResult(long userSteps, long ms, StepProcessor.StepSample sampleResult) {
            this.steps = userSteps;
            this.ms = ms;
            this.sample = sampleResult;
        }
    }
}
