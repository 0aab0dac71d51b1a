/*
 * Runs a workout session as a foreground service. A tick loop on mainHandler advances the
 * WorkoutTimer, or whichever of its sub-segment timers is active. Each tick refreshes the ongoing
 * notification, adds steps and per-segment metrics to the shared LocationFilter, and plays voice,
 * whistle and vibration cues. Fixes from the platform LocationManager, and from the fused provider
 * when Play services is available, feed the same LocationFilter and a signal level that drives
 * spoken GPS status. A session starts through startSession, or through restoreSession after a
 * system restart, and each update() reschedules itself with whatever delay the active handler left
 * in nextTickDelay. finishWorkout saves or deletes the record and stops the service, while record
 * saves run on a background HandlerThread and log lines are buffered and written in batches.
 */
package steptracker.stepcounter.pedometer.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowService;

import callbacks.StringCallback;

import app.core.DateUtils;

import gps.LocationGate;

import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;

import app.model.ActivityRecord;
import app.model.GeoPoint;
import app.model.IntervalCounter;
import app.model.PaceTimer;
import app.model.SegmentCountdown;
import app.model.TextStepTimeline;
import app.model.TimedCounter;
import app.model.TrainingRecord;
import app.model.WorkoutTimer;

import app.tts.TtsManager;

import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.GeoUtils;
import app.util.LanguageUtils;
import app.util.LocationFilter;
import app.util.ServiceBinder;
import app.util.StepUtils;
import app.util.TipsProvider;
import app.util.UnitConverter;
import app.util.VolumeUtils;
import app.util.WorkOutUtils;
import app.util.WorkoutCache;
import app.util.WorkoutUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.WorkoutActivity;

/**
 * Receives platform location callbacks directly, handler messages through onMessage and broadcast
 * actions through onLocalBroadcast, and these entry points read and write the fields below.
 */
public class WorkOutService extends ShadowService
	implements LocationListener, SafeHandler.MessageListener, ActionReceiver.ActionListener {
	static final String LOG_TAG = "WorkOutService";

	/**
	 * Message codes handled in onMessage; MSG_SAVE_WORKOUT is posted on bgHandler and the rest on
	 * mainHandler.
	 */
	static final int MSG_REFRESH = 0;
	static final int MSG_SCAN_GPS = 1;
	static final int MSG_RESTORE = 2;
	static final int MSG_LOG_LOCATION = 3;
	static final int MSG_CHECK_LOCATION = 4;
	static final int MSG_VOICE_PROMPT = 5;
	static final int MSG_SAVE_WORKOUT = 50;
	static final int MSG_FLUSH_LOG = 100;
	static final int MSG_WRITE_LOG = 101;

	ServiceBinder<WorkOutService> binder = null;
	SafeHandler<WorkOutService> mainHandler = null;
	/**
	 * Started in onCreate before bgHandler is built on its looper, and quit in onDestroy.
	 */
	HandlerThread bgThread = null;
	SafeHandler<WorkOutService> bgHandler = null;
	ActionReceiver<WorkOutService> broadcastReceiver = null;

	/**
	 * Null when no session is running; most tick and location work checks it first.
	 */
	private WorkoutTimer workout = null;
	/**
	 * Copy of workout as it stood on the previous tick, compared against to detect index changes
	 * and threshold crossings.
	 */
	private WorkoutTimer prevWorkout = null;
	/**
	 * Previous-tick copies for the sub-segment timers, each created lazily on its handler's first
	 * tick.
	 */
	private SegmentCountdown prevTrack = null;
	private IntervalCounter stepSnapshot = null;
	private TimedCounter distanceSnapshot = null;
	private TrainingRecord currentWorkout = null;
	private NotificationManager notificationManager = null;
	private AudioManager audioManager = null;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Pending log text, newline-joined by log() and emptied by flushLog().
	 */
	private StringBuilder logBuffer = new StringBuilder(4096);

	/**
	 * The -1 starting values make the first refreshThresholds call count as a change.
	 */
	private int cueMinutes = -1;
	private int cueIntervalKm = -1;
	private int unitSystem = -1;
	/**
	 * Meters in one displayed distance unit; 1000 when the unit type is metric.
	 */
	private float unitScale = 1000;

	private boolean useGoogleLocation = false;  // 是否使用google service
	/**
	 * Keeps finishWorkout from calling stopSelf a second time.
	 */
	boolean stopRequested = false;
	boolean googleLocationActive = false;  // google locations
	boolean gpsActive = false;  // gps locations
	/**
	 * lastSignal is the latest level (-1 no source, 0 searching or lost, 1 to 3 rising accuracy);
	 * lastCue is the level updateSpeechTimer last settled on.
	 */
	private int lastSignal = -1;
	private int lastCue = -1;
	/**
	 * elapsedRealtime stamps of the last lost and regained announcements; 0 means none yet.
	 */
	private long lastCueStamp = 0;
	private long lastAltCueStamp = 0;
	/**
	 * gpsLostSince holds the time of the first fix after a request, and a loss within 10 s of it
	 * is deferred; gpsSignalLost is set while that first fix is awaited.
	 */
	private long gpsLostSince = 0;
	private boolean gpsSignalLost = false;

	/**
	 * lapCount stays 0 until refreshWorkoutNotification computes it as the number of saved
	 * workouts plus one.
	 */
	private int lapCount;
	private boolean isWalking;
	/**
	 * Counts of time and distance interval marks already announced by selectCue.
	 */
	int cuedMinutes = 0;
	int cuedDistance = 0;
	/**
	 * lastDisplayTime is when the last status summary was spoken; lastUpdateTime paces the
	 * 5-second progress saves.
	 */
	long lastDisplayTime = 0;
	private long lastUpdateTime = 0;

	private Vibrator vibrator = null;
	private String[] phaseNames = null;
	private SoundPool soundPool = null;
	float volume = 0.7F;
	/**
	 * Stays 0 until the whistle sample has finished loading once.
	 */
	private int whistleSoundId = 0;

	private FusedLocationProviderClient googleLocationClient;
	private LocationCallback googleLocationCallback;
	private LocationManager locationManager;

	/**
	 * Static, so the step baseline outlives the instance; -1 means no baseline yet, and
	 * finishWorkout resets it.
	 */
	private static int lastStepCount = -1;

	public WorkOutService() {
	}

	/**
	 * Handler end of sendSpeech: arg values of 1 become true flags, and a payload that is not a
	 * String is dropped.
	 */
	private void speakText(Object msg, int queueSpeed, int useNotify) {
		if (msg instanceof String) {
			String text = (String) msg;
			StringBuilder lb = WorkoutUtils.buildLogLine("");
			WorkoutUtils.speakOrNotify(this, text, queueSpeed == 1, useNotify == 1, lb);
			log(lb.toString());
		}
	}

	/**
	 * Decides whether a GPS lost or regained announcement is due, and does nothing while a
	 * sub-segment timer rather than the main timer is current.
	 */
	private void updateSpeechTimer(int signalLevel) {
		if (workout != null && workout.getCurrent() != workout) {
			return;
		}

		long now = SystemClock.elapsedRealtime();
		int speakCmd = -1;  // speak cmd
		if (signalLevel >= 1 && lastCue < 1) {
			if (!gpsSignalLost) {
				// say "gps connected"
				speakCmd = 1;
			} else {
				// first fix after the request is not announced
				gpsLostSince = now;
				gpsSignalLost = false;
			}
		} else if (signalLevel == 0 && lastCue > 0) {
			// Example: first fix at t=100 s and loss at t=104 s gives delay = 100+10-104 = 6 s, so
			// the check reruns at t=110 s.
			long delay = gpsLostSince + 10000 - now;
			if (delay > 0) {
				// 如果有信号后的 10 秒钟内立马又没信号了,则不播放没有信号
				if (!mainHandler.hasMessages(MSG_SCAN_GPS)) {
					// delay checking
					mainHandler.sendEmptyMessageDelayed(MSG_SCAN_GPS, delay);
				}
				// Returning leaves lastCue positive, so the deferred MSG_SCAN_GPS run, which
				// passes lastSignal, still sees the transition.
				return;
			}
			// say "gps signal lost"
			speakCmd = 0;
		}

		boolean[] flags = WorkoutUtils.getSoundSettings(this, 2);
		// Announcements happen only in the timer state in which checkLocationUpdates requests
		// locations and only while time remains; in any other state a deferred re-check is
		// dropped.
		if (workout != null && workout.isPaused() && workout.getRemaining() > 0
			&& !workout.isRunning()) {
			if (speakCmd == 0) {
				if (lastCueStamp == 0 || now > lastCueStamp + 60000) {// 一分钟内只提示一次
					lastCueStamp = now;
					TipsProvider.getTip(this, -1, 9);
					StringBuilder lb = WorkoutUtils.buildLogLine("");
					if (!isWalking && !flags[0]) {
						boolean enabled = flags[1];
					}
					log(lb.toString());
				}
			} else if (speakCmd == 1) {
				if (lastAltCueStamp == 0 || now > lastAltCueStamp + 60000) {
					// A regained-signal announcement waits until 10 s after the last lost-signal
					// announcement, again using a deferred re-check.
					long delay = lastCueStamp + 10000 - now;
					if (delay > 0) {
						if (!mainHandler.hasMessages(MSG_SCAN_GPS)) {
							// delay checking
							mainHandler.sendEmptyMessageDelayed(MSG_SCAN_GPS, delay);
						}
						return;
					}
					lastAltCueStamp = now;
					TipsProvider.getTip(this, -1, 10);
					StringBuilder lb = WorkoutUtils.buildLogLine("");
					if (!isWalking && !flags[0]) {
						boolean enabled = flags[1];
					}
					log(lb.toString());
				}
			}
		} else if (mainHandler.hasMessages(MSG_SCAN_GPS)) {
			mainHandler.removeMessages(MSG_SCAN_GPS);
		}
		// Updated only on paths that reach the end, so any return above keeps the old level for
		// the next comparison.
		lastCue = signalLevel;
	}

	/**
	 * Picks at most one cue per tick by comparing this tick's values on track with the previous
	 * tick's on prev, so each cue fires only on the tick its threshold is crossed; the first
	 * matching branch wins.
	 */
	private void selectCue(WorkoutTimer track, WorkoutTimer prev, boolean isLastSeg) {
		int remain = track.getRemaining();
		int remain2 = track.getElapsedSeconds2();
		int elapsed = track.getElapsedSeconds();
		int elapsed2 = track.getElapsed2();
		int remain_ = prev.getRemaining();
		int remain2_ = prev.getElapsedSeconds2();
		int elapsed_ = prev.getElapsedSeconds();

		// Runs first so that a changed interval or unit setting applies on this tick.
		refreshThresholds(isLastSeg);

		LocationFilter filter = LocationFilter.getInstance();
		// Example for the second-half mark: elapsed 200 plus remain2 400 is 600, above 300, so
		// threshold is 300 and cue 6 fires on the tick elapsed moves from below 300 to 300 or
		// more; totals of 300 or less get no such cue.
		int prediction = track.totalDuration / 2;
		int threshold = elapsed + remain2;
		if (threshold > 300) {
			threshold = threshold / 2;
		} else {
			threshold = 0;
		}
		boolean lastStep = (!isLastSeg && track.getCurrentIndex() == track.lastIndex - 2);

		int cue;
		if (remain <= 0 && remain_ > 0) {
			// The spoken end-of-segment tip depends on whether more than one workout has been
			// counted.
			cue = (lapCount > 1 ? 3 : 7); // segment end
		} else if (lastStep && remain2 <= 30 && remain2_ > 30) {
			cue = 2; // enter last step
		} else if (remain <= prediction && remain_ > prediction) {
			cue = (remain2 > 10 ? 1 : 0); // half done
		} else if (cueMinutes > 0 && elapsed2 >= (cuedMinutes + 1) * 60 * cueMinutes) {
			if (TtsManager.isSpeaking() || remain2 <= 10) {
				cue = 0;
			} else {
				// Catching up to the current mark skips any marks passed meanwhile. The counter
				// advances even when isRecentlyCued suppresses the summary.
				cuedMinutes = elapsed2 / (cueMinutes * 60);
				cue = isRecentlyCued() ? 0 : 4;
			}
		} else if (cueIntervalKm > 0 && filter.getTotalDistance() >= (cuedDistance + 1) * unitScale * cueIntervalKm) {
			if (TtsManager.isSpeaking() || remain2 <= 10) {
				cue = 0;
			} else {
				cuedDistance = (int) (filter.getTotalDistance() / (unitScale * cueIntervalKm));
				cue = isRecentlyCued() ? 0 : 4;
			}
		} else if (remain2 <= 5 && remain2 > 0 && remain2 != remain2_) {
			cue = 5; // count down 5 secs;
		} else if (!isLastSeg && threshold > 0 && elapsed_ < threshold && elapsed >= threshold) {
			cue = 6;  // second half
		} else if (isLastSeg && elapsed_ < 120 && elapsed >= 120) {
			cue = 8;
		} else {
			cue = 0;
		}

		// flags[0] mutes everything; cue 8 is gated by flags[2] and every other cue by flags[1].
		boolean[] flags = WorkoutUtils.getSoundSettings(this, 2);
		if (flags[0]) {
			// sound disabled
			return;
		}

		boolean enabled;
		if (cue == 8) {
			enabled = flags[2];
		} else {
			enabled = flags[1];// common voice tip
		}

		if (enabled) {
			speakCue(cue);
		}
	}

	/**
	 * Speaks a "3, 2, 1" countdown for the timer from getLastSegment and sets nextTickDelay so
	 * that ticks land near whole seconds. Its return value becomes update's reschedule flag.
	 */
	private boolean processStepSnapshot(IntervalCounter newSeg, long now) {
		boolean completed = false;
		if (stepSnapshot == null) {
			stepSnapshot = newSeg.copy();
		}
		// The snapshot is refreshed only after a number is spoken, so each second is announced at
		// most once.
		int lastSeconds = Math.round(stepSnapshot.remainingMillis() * 0.001F);
		newSeg.update(now);
		int lastMillis = (int) newSeg.remainingMillis();

		int seconds = Math.round(lastMillis * 0.001F);
		// 剩下不足一秒的毫秒
		int lastKeepSeconds = lastMillis - seconds * 1000;
		// Example: 2950 ms left rounds to 3 with lastKeepSeconds -50 (< 200), so "3" is spoken if
		// the snapshot held 4; only 1 to 3 are ever spoken.
		if (lastSeconds != seconds && seconds != 0 && lastKeepSeconds < 200 && seconds < 4) {
			String text = String.valueOf(seconds);
			StringBuilder lb = WorkoutUtils.buildLogLine("");
			WorkoutUtils.speakOrNotify(this, text, true, seconds > 0, lb);
			log(lb.toString());
			stepSnapshot.copyFrom(newSeg);
		}

		// Example: -50 becomes 950 ms to the next tick; a positive remainder such as 300 is used
		// as the delay directly.
		nextTickDelay = 500;
		if (lastKeepSeconds <= 0) {
			if (lastKeepSeconds > -1000) {
				lastKeepSeconds += 1000;
				nextTickDelay = lastKeepSeconds;
			}
		} else {
			nextTickDelay = lastKeepSeconds;
		}

		// Once the segment is finished, the main timer is either paused or reset, and location
		// requests are re-evaluated for the new state.
		if (!newSeg.isFinished()) {
			completed = true;
		} else {
			if (workout.pausedState(null) && workout.isPaused() && workout.isRunning()) {
				workout.pauseClock();
			} else {
				workout.reset(now);
			}
			checkLocationUpdates();
		}
		// True only when the segment reports neither isRunning() nor isFinished().
		return !newSeg.isRunning() ? completed : false;
	}

	/**
	 * Rereads the voice interval and unit settings. On any change it re-bases the announced-mark
	 * counters at the current position, so marks already passed are not announced.
	 */
	private void refreshThresholds(boolean isWalking) {
		int interval = WorkoutUtils.getVoiceTimeInterval(this, isWalking);// 配置的音频播报的时间间隔
		int distanceInterval = WorkoutUtils.getVoiceDistanceInterval(this, isWalking);
		int unit = StepUtils.getUnitType(this);
		if (interval != cueMinutes ||
			distanceInterval != cueIntervalKm ||
			unit != unitSystem) {
			cueMinutes = interval;
			cueIntervalKm = distanceInterval;
			unitSystem = unit;
			// MAX_VALUE stays for a counter whose interval is 0; selectCue checks that the
			// interval is positive before using it.
			cuedDistance = cuedMinutes = Integer.MAX_VALUE;
			if (interval != 0) {// 播报时间配置
				// Example: interval 5 and elapsed2 1230 give 1230 / 300 = 4, so the next time cue
				// comes at 1500.
				cuedMinutes = workout.getElapsed2() / (cueMinutes * 60);
			}
			if (cueIntervalKm != 0) {
				if (unitSystem == 0) {// 公里制
					unitScale = 1000;
				} else {
					// For non-metric units the scale is 1000 times the converted value of 1.0.
					unitScale = (UnitConverter.convertDistance(1.0F) * 1000);
				}
				cuedDistance = (int) (LocationFilter.getInstance().getTotalDistance() / (unitScale * cueIntervalKm));
			}
		}
	}

	/**
	 * Tracks the timer from getRunSegment, speaks a tip when its index wraps back to 0 from
	 * another index, and ticks once per second.
	 */
	private boolean processDistanceSnapshot(TimedCounter newSeg, long now) {
		boolean completed = false;
		if (distanceSnapshot == null) {
			distanceSnapshot = newSeg.copy();
		}
		int lastIndex = distanceSnapshot.getCurrentIndex();
		int thisIndex = newSeg.update(now);
		if (lastIndex != thisIndex && thisIndex == 0) {
			boolean[] flags = WorkoutUtils.getSoundSettings(this, 2);
			if (!flags[0] && flags[1]) {
				speak(TipsProvider.getTip(this, -1, 17), true);
			}
		}

		nextTickDelay = 1000;// 每秒钟回调一次
		if (!newSeg.isFinished()) {
			completed = true;
		}
		// Unlike processStepSnapshot, this snapshot is refreshed on every tick.
		distanceSnapshot.copyFrom(newSeg);

		// A finished segment makes the main timer advance through getLastSegment(now).
		if (!completed) {
			workout.getLastSegment(now);
		}
		return !newSeg.isRunning() ? completed : false;
	}

	/**
	 * Adds the change since the previous tick to the LocationFilter per-type totals. A 2-value
	 * diff goes to the current step's type. A 4-value diff splits values 0 and 2 to the current
	 * type and values 1 and 3 to the previous step's type. Any other length is ignored.
	 */
	private void accumulateTrack(WorkoutTimer current, WorkoutTimer pre, float weight) {
		float[] diff = current.diff(pre);
		LocationFilter filter = LocationFilter.getInstance();
		int mark;
		float first;
		float second;
		if (diff.length == 2) {
			mark = current.getTypeOrEnd(current.getCurrentIndex());// 当前环节
			first = diff[0];
			second = diff[1];
		} else {
			if (diff.length != 4) {
				return;
			}
			accumulateMetrics(filter, current.getTypeOrEnd(current.getCurrentIndex()),
				diff[0], diff[2], weight);
			mark = pre.getTypeOrEnd(pre.getCurrentIndex());
			first = diff[1];
			second = diff[3];
		}
		accumulateMetrics(filter, mark, first, second, weight);
	}

	/**
	 * A negative type is skipped. The first value is added to the altitude total, and the second
	 * goes through calcEnergy with the weight before being added to the time total.
	 */
	private void accumulateMetrics(LocationFilter filter, int index, float altitude, float time, float weight) {
		if (index >= 0) {
			filter.setAltitudeSegment(index, filter.getAltitudeSegment(index) + altitude);
			float time_ = filter.getTimeSegment(index);
			time_ += WorkoutUtils.calcEnergy((long) time, weight);
			filter.setTimeSegment(index, time_);
		}
	}

	/**
	 * Drives the timer from getHeadSegment, whose index modulo 3 picks the behaviour: 0 runs the
	 * "3, 2, 1, go" lead-in, 1 plays the whistle and voice prompts, and any other value speaks a
	 * prompt on entry.
	 */
	private boolean processSegment(SegmentCountdown newSeg, long now) {
		if (prevTrack == null) {
			prevTrack = newSeg.copy();
		}
		// Set to false once the segment has no time left, which also moves the main timer on
		// through getRunSegment below.
		boolean completed = true;
		boolean[] flags = WorkoutUtils.getSoundSettings(this, 1);
		newSeg.update(now);
		long lastMillis = newSeg.getRemaining();
		if (lastMillis <= 0) {
			completed = false;
		} else {
			int lastIndex = newSeg.getCurrentIndex();
			int preIndex = prevTrack.getCurrentIndex();
			long lastSegMillis = newSeg.getSegmentElapsed();
			long preSegMillis = prevTrack.getSegmentElapsed();
			if (preIndex != lastIndex) {
				// just entered segment
				switch (lastIndex % 3) {
					case 0:
						String msg = !flags[0] && flags[1] ? getString(R.string.td_ready_to_go) : "";
						// The callback runs after the ready phrase, even an empty one, and aligns
						// the head segment's countdown with delayTimer.
						TtsManager.getInstance(this).speakWithCallback(this, msg, true, new StringCallback() {
							@Override
							public void onResult(String state) {
								if (workout != null) {
									SegmentCountdown next = workout.getHeadSegment(0L);
									if (next != null) {
										delayTimer(next);
									}
								}
							}
						});
						break;
					case 1:// 哨子
						TtsManager.getInstance(this).requestStop();
						if (!flags[0]) {
							playWhistle(this);
						}
						break;
					default:
						if (!flags[0] && flags[1]) {
							speak(WorkoutUtils.buildVoicePrompt(this, lastIndex,
								newSeg.getSegmentSeconds(), newSeg.getCurrentName()), true);
						}
						break;
				}
			} else {
				// For index modulo 3 of 2 both stay 0, so no countdown is spoken in that case.
				int seconds = 0;
				int lastSeconds = 0;
				switch (lastIndex % 3) {
					case 0: // "3, 2, 1, go"
						seconds = (int) newSeg.getDisplayFraction();
						lastSeconds = (int) prevTrack.getDisplayFraction();
						break;
					case 1:
						seconds = newSeg.getRemainingSeconds();
						lastSeconds = prevTrack.getRemainingSeconds();
						break;
				}

				switch (lastIndex % 3) {
					case 0:
						if (seconds > 4 && !TtsManager.isSpeaking()) {
							delayTimer(newSeg);
						}
						break;
					case 1:
						// Each prompt fires only on the tick that crosses 1500 ms or 8500 ms into
						// the segment, since the previous tick must be below the mark.
						if (lastSegMillis > 1500 && preSegMillis < 1500) {
							if (!flags[0] && flags[1]) {
								speak(WorkoutUtils.buildVoicePrompt(this, lastIndex,
									newSeg.getSegmentSeconds(), newSeg.getCurrentName()), true);
							}
						} else if (lastSegMillis > 8500 && preSegMillis < 8500) {
							if (!flags[0] && flags[2]) {
								speak(newSeg.getCurrentLabel(), false);
							}
						}
						break;
				}

				// speak "3, 2, 1"
				if (seconds != lastSeconds
					&& (seconds == 1 || seconds == 2 || seconds == 3)) {
					if (!flags[0] && flags[1]) {
						TtsManager.getInstance(this).speak(this, String.valueOf(seconds), true);
					}
				}
			}
		}

		// The segment supplies its own delay to the next tick, and the state is copied after all
		// comparisons have used prevTrack.
		nextTickDelay = newSeg.getTickRemaining();
		prevTrack.copyStateFrom(newSeg);
		if (!completed) {
			workout.getRunSegment(now);
		}
		return !newSeg.isRunning() ? completed : false;
	}

	/**
	 * Main-timer tick: advances workout, updates the step total, the per-type metrics and the
	 * ongoing notification, announces step changes and interval cues, and finishes the session
	 * when no time remains. lastSegment carries update's reset argument.
	 */
	private boolean refreshWorkoutNotification(long now, boolean lastSegment) {
		boolean completed = false;
		if (prevWorkout == null) {
			prevWorkout = workout.copy();
		}
		int lastIndex = workout.update(now);
		int preIndex = prevWorkout.getCurrentIndex();
		int seconds = workout.getElapsedSeconds2();
		int seconds_ = workout.getElapsedSeconds();
		// Example: 300 s elapsed and 900 s in elapsedSeconds2 give 300 / 1200 = 0.25.
		float progress = (seconds <= 0 && seconds_ <= 0) ? 0 : (1.0f * seconds_ / (seconds_ + seconds));

		int type = workout.getTypeAt(lastIndex);
		String rm = "- " + WorkoutUtils.formatTimeOrReps(seconds, false);
		LocationFilter filter = LocationFilter.getInstance();
		int unit = StepUtils.getUnitType(this);
		// The filter's mode value holds this session's step count, and the notification shows it
		// as its text.
		int stepCount = filter.getMode();

		if (lastStepCount < 0) {
			lastStepCount = StepUtils.todaySteps;
		}
		int s = StepUtils.todaySteps;
		// Example: baseline 5000 and today 5030 add 30. A drop to 12 adds 12 as a restarted
		// counter, while a drop that stays at 20 or more adds nothing but still moves the
		// baseline.
		if (s >= lastStepCount) {
			stepCount = stepCount + (s - lastStepCount);
		} else if (s < 20) {// 计步重新开始
			stepCount = stepCount + s;
		}
		lastStepCount = s;
		filter.setMode(stepCount);
		String km = String.valueOf(stepCount);
		float weight = StepUtils.getWeight(this);
		if (unit != 0) {
			weight = UnitConverter.convertWeight(weight);
		}

		// Computed once while lapCount is 0, from the plan goal and the session base time.
		if (lapCount == 0 && workout.isPaused()) {
			int goal = WorkoutUtils.getPlanGoal(this);
			int count = WorkOutUtils.countWorkOuts(this, goal, workout.getBaseTime());
			lapCount = count + 1;
		}

		// Must run before prevWorkout is overwritten below, because the diff is taken against it.
		accumulateTrack(workout, prevWorkout, weight);

		WorkoutUtils.silentChannel = WorkoutUtils.createNotifyChannel(this,
			WorkoutUtils.silentChannel,
			"step_notify_channel");

		// Built once per instance; the second name depends on isWalking at that moment.
		if (phaseNames == null) {
			String regularPhase = this.getString(R.string.walk_normal);
			String runPhase = isWalking ? getString(R.string.walking_type) : regularPhase;
			phaseNames = new String[]{
				this.getString(R.string.warm_up),
				runPhase,
				this.getString(R.string.walk_fast),
				this.getString(R.string.cool_down)};
		}

		// A type outside the array falls back to the last name.
		String title;
		if (type >= 0 && type < phaseNames.length) {
			title = phaseNames[type];
		} else {
			title = phaseNames[phaseNames.length - 1];
		}
		Notification note = WorkoutUtils.buildWorkoutNotification(this,
			"step_notify_channel",
			title,
			rm,
			km,
			progress,
			!workout.isRunning());

		// Posting the same id through startForeground and notify keeps the one ongoing
		// notification in place.
		startForeground(23, note);
		if (notificationManager != null) {
			notificationManager.notify(23, note);
		}
		announceProgress(preIndex, lastIndex, isWalking);
		// Broadcast once, on the tick that enters the second-to-last index.
		if (preIndex != lastIndex && lastIndex == workout.lastIndex - 1) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL"));
		}

		selectCue(workout, prevWorkout, isWalking);
		// Copied last so that every comparison above sees the previous tick.
		prevWorkout.copyFrom(workout);
		if (!workout.isRunning()) {
			completed = true;
		}
		if (workout.getRemaining() <= 0) {
			filter.setMoving(true);
			// all workout done
			if (!workout.isAutoResume() || lastSegment) {
				finishWorkout(false);
			}
		}
		nextTickDelay = 1000;
		return completed;
	}

	/**
	 * On an index change it vibrates for 500 ms (not when isLastSeg), then speaks a transition tip
	 * chosen from the previous and new types, with a follow-up tip queued 10 s later through
	 * sendSpeech when one applies.
	 */
	private void announceProgress(int preIndex, int lastIndex, boolean isLastSeg) {
		if (lastIndex != preIndex) {
			// just entered new track
			if (vibrator == null) {
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
			if (vibrator != null && !isLastSeg) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					VibrationEffect effect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE);
					vibrator.vibrate(effect);
				} else {
					vibrator.vibrate(500L);
				}
			}
			final boolean[] flags = WorkoutUtils.getSoundSettings(this, 2);
			final int preType = workout.getTypeAt(preIndex);
			final int type = workout.getTypeAt(lastIndex);
			int seconds = workout.getDuration(lastIndex);
			String speech = TipsProvider.getTip(this, preType, type);
			StringCallback callback = null;
			if (type > 0) {
				// A set paused-state flag is consumed here and suppresses the extra tip for this
				// one transition.
				if (workout.pausedState(null)) {
					workout.pausedState(Boolean.FALSE);
				} else {
					String tip = TipsProvider.getTip(this, -1, 22);
					// Walking sessions with a non-empty tip 22 speak a lap message in place of the
					// duration text.
					if (isLastSeg && !TextUtils.isEmpty(tip)) {
						if (workout.isFinished()) {
							return;
						}
						if (lapCount == 1) {
							speech = TipsProvider.getTip(this, -1, 26);
						} else {
							String lapCountText;
							// For English the lap number is passed through pluralize before
							// formatting.
							if ("en".equals(LanguageUtils.getLanguageCode(this))) {
								lapCountText = String.valueOf(lapCount);
								lapCountText = WorkoutUtils.pluralize(lapCountText);
							} else {
								lapCountText = String.valueOf(lapCount);
							}
							speech = String.format(Locale.getDefault(), tip, lapCountText);
						}
						if (flags[0] || !flags[2]) {
							// voice disabled
							speech = "";
						}
						final String followUp = TipsProvider.getTip(this, -1, 23);
						callback = new StringCallback() {
							@Override
							public void onResult(final String state) {
								if (!flags[0] && flags[2]) {
									sendSpeech(followUp, false, false, 10000);
								}
							}
						};
					} else {
						// Example: a 330 s step gives 330 / 60 = 5 as the minutes argument.
						if (!flags[0] && flags[1]) {
							speech = String.format(Locale.getDefault(), TipsProvider.getTip(this, -1, 16), speech,
								String.valueOf(seconds / 60));
						} else {
							speech = "";
						}
						int promptId;
						// Only types 1 to 3 get a follow-up tip; any other type leaves callback
						// null.
						switch (type) {
							case 1:
								promptId = 18;
								break;
							case 2:
								promptId = 19;
								break;
							case 3:
								promptId = 20;
								break;
							default:
								promptId = -1;
						}
						if (promptId > 0) {
							final String followUp = TipsProvider.getTip(this, -1, promptId);
							callback = new StringCallback() {
								@Override
								public void onResult(final String state) {
									if (!flags[0] && flags[2]) {
										sendSpeech(followUp, false, false, 10000);
									}
								}
							};
						}
					}
				}
			}
			StringBuilder lb = WorkoutUtils.buildLogLine("");
			// Entering any index after 0 flushes queued speech; index 0 is queued without
			// flushing.
			if (lastIndex > 0) {
				WorkoutUtils.speakWithCallback(this, speech, true, lb, callback);
			} else {
				WorkoutUtils.speakWithCallback(this, speech, false, lb, callback);
			}
			log(lb.toString());
		}
	}

	/**
	 * Creates the SoundPool lazily with 7 streams and rereads the volume on every call.
	 */
	private void playWhistle(Context context) {
		volume = VolumeUtils.getVolume(context);
		if (soundPool == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				soundPool = new SoundPool.Builder().setMaxStreams(7)
					.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build())
					.build();
			} else {
				soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
			}
		}
		int soundId = whistleSoundId;
		// The first call loads the sample and plays it from the load-complete listener, caching
		// its id, so later calls play it directly.
		if (soundId == 0) {
			// play as soon as the sample is loaded
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					whistleSoundId = sampleId;
					Log.d("ResultActivity", "sound play return " + pool.play(sampleId, volume, volume, 1, 0, 1.0F));
				}
			});
			soundPool.load(context, R.raw.td_whistle, 1);
		} else {
			Log.d("ResultActivity", "sound play again return " + soundPool.play(soundId, volume, volume, 1, 0, 1.0F));
		}
	}

	/**
	 * Writes the batched text in one call and clears the buffer; an empty buffer writes nothing.
	 */
	private void flushLog() {
		if (logBuffer.length() > 0) {
			CrashLogger.getInstance().write(this, logBuffer.toString());
			logBuffer.setLength(0);
		}
	}

	/**
	 * Broadcasts only when the filter reports a change since its last check.
	 */
	private void notifyLocationUpdate() {
		if (LocationFilter.getInstance().consumeChanged(true)) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
		}
	}

	/**
	 * A changed uiMode brings the next tick forward to 100 ms so that output is rebuilt under the
	 * new mode.
	 */
	private void onUiModeChanged(Configuration curConfig) {
		if (curConfig.uiMode != uiMode) {
			if (workout != null) {
				mainHandler.removeMessages(MSG_REFRESH);
				mainHandler.sendEmptyMessageDelayed(MSG_REFRESH, 100);
			}
			uiMode = curConfig.uiMode;
		}
	}

	/**
	 * Handles MSG_SAVE_WORKOUT from bgHandler: saves the record, then logs the timer snapshot,
	 * record values and elapsed milliseconds.
	 */
	private void logWorkoutState(final TrainingRecord ts) {
		long refTime = SystemClock.elapsedRealtime();
		StringBuilder lb = WorkoutUtils.buildLogLine("");
		WorkOutUtils.saveWorkOut(this, ts.getLevel(), ts.getWeek(), ts.getDay(), ts.getDate(), ts.getInfoString());
		WorkoutTimer current = workout;
		// Falls back to the snapshot kept by saveSession, and to four zeros when there is neither.
		long[] stats = current != null ? current.getSnapshot() : (lastStats != null ? lastStats : new long[4]);
		lb.append(String.format(Locale.getDefault(),
			"C ST(%d,%d,%d,%d), I(%f,%d,%f), C %d",
			stats[0], stats[1], stats[2], stats[3],
			ts.getRating(), (int) ts.getScore(), ts.getAverage(),
			(int) (SystemClock.elapsedRealtime() - refTime)));

		// Hands the text to mainHandler instead of appending to logBuffer from this thread.
		logMessage(lb.toString());
	}

	private void speak(String text, boolean flush) {
		speakDelayed(text, flush, false);
	}

	private void speakDelayed(String text, boolean flush, boolean useNotification) {
		sendSpeech(text, flush, useNotification, 10);
	}

	/**
	 * All speech goes through MSG_VOICE_PROMPT; with flush set, queued prompts are dropped first
	 * so the new one plays next.
	 */
	private void sendSpeech(String text, boolean flush, boolean useNotification, long delay) {
		if (flush) {
			mainHandler.removeMessages(MSG_VOICE_PROMPT);
		}
		Message m = Message.obtain();
		m.what = MSG_VOICE_PROMPT;
		m.arg1 = flush ? 1 : 0;
		m.arg2 = useNotification ? 1 : 0;
		m.obj = text;
		mainHandler.sendMessageDelayed(m, delay);
	}

	private void logMessage(String text) {
		mainHandler.obtainMessage(MSG_WRITE_LOG, text).sendToTarget();
	}

	/**
	 * A new partial wake lock is made only when none is held; onStartCommand acquires it and
	 * onDestroy releases it.
	 */
	private void setWakeLockHeld(boolean held) {
		fetchSystemServices();
		if (held) {
			if (wakeLock == null || !wakeLock.isHeld()) {
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"WalkPlan:WorkOutService");
				wakeLock.acquire();
			}
		} else {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	private void fetchSystemServices() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (powerManager == null) {
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		}
	}

	/**
	 * Ends the session. If time remained, the record is reported and kept only when stop is true.
	 * A completed workout is marked done, reported and always saved. The service then stops itself
	 * once.
	 */
	private void finishWorkout(boolean stop) {
		long refTime = SystemClock.elapsedRealtime();
		// clear session cache
		WorkoutCache.resetWorkoutCache(this);

		WorkoutUtils.cancelWorkoutNotification(this);

		boolean noteTheMonk;
		// With no workout, or getCurrent() not paused, nothing is saved and only the cleanup below
		// runs.
		if (workout != null && workout.getCurrent().isPaused()) {

			if (!workout.isPaused() || workout.getRemaining() > 0) {
				// user stopped the service before the workout was done
				WorkoutUtils.reportWorkout(this, currentWorkout, "跳出");
				noteTheMonk = stop;
			} else {
				LocationFilter.getInstance().setMoving(true);

				WorkoutCache.setLastDoneDate(this, DateUtils.dateKeyOf(currentWorkout.getDate()));
				WorkoutCache.markWorkoutDone(this,
					currentWorkout.getLevel(),
					currentWorkout.getWeek(),
					currentWorkout.getDay(),
					currentWorkout.getDate());
				WorkoutUtils.reportWorkout(this, currentWorkout, "完成");

				// The done notification uses its own channel and id 25 and is skipped when the
				// filter's debug flag is set.
				if (!LocationFilter.isDebugEnabled()) {
					fetchSystemServices();
					if (notificationManager != null) {
						NotificationChannel channel = WorkoutUtils.notifyChannel;
						long[] pattern = WorkoutUtils.emptyVibrationPattern;
						WorkoutUtils.notifyChannel = WorkoutUtils.createRecordChannel(this,
							channel, "step_record_channel", pattern);
						Notification note = WorkoutUtils.buildDoneNotification(this,
							"step_record_channel", pattern);
						notificationManager.notify(25, note);
					}
				}
				noteTheMonk = true;
			}
			if (noteTheMonk) {
				// Pending background saves are cancelled so an older copy cannot be written after
				// the final save.
				if (bgHandler.hasMessages(MSG_SAVE_WORKOUT)) {
					// flush pending saveSession() calls
					bgHandler.removeMessages(MSG_SAVE_WORKOUT);
				}
				ActivityRecord info = LocationFilter.getInstance().toSnapshot();
				if (info.route != null) {
					// The stored route is simplified with a tolerance of 1.0 before saving.
					List<GeoPoint> route = GeoUtils.simplifyPolyline(info.route, 1.0,
						info.routeBuilder);
					info.route = route;
				}
				currentWorkout.setInfo(info);
				// A record with no time that is not marked done is deleted instead of saved.
				if (info.time == 0 && !info.done) {
					WorkOutUtils.deleteWorkOut(this,
						currentWorkout.getLevel(),
						currentWorkout.getWeek(),
						currentWorkout.getDay(),
						currentWorkout.getDate());
				} else {
					WorkoutUtils.saveWorkout(this, currentWorkout);
				}

				stopForeground(true);

				String logBody = String.format(Locale.getDefault(),
					"service finish workout(%d,%d,%d) ts: %d, info(%f,%d,%f), cost %d",
					currentWorkout.getLevel(), currentWorkout.getWeek(),
					currentWorkout.getDay(), currentWorkout.getDate(),
					currentWorkout.getRating(),
					(int) currentWorkout.getScore(),
					currentWorkout.getAverage(),
					(int) (SystemClock.elapsedRealtime() - refTime));
				StringBuilder lb = WorkoutUtils.buildLogLine(logBody);
				log(lb.toString());
			}
		}
		// Cleared so that later ticks and location events find no session.
		workout = null;
		prevWorkout = null;
		lastStepCount = -1;
		if (!stopRequested) {
			stopRequested = true;
			stopSelf();
		}
	}

	/**
	 * Example: a display value of 8 gives (8-3-1)*1000-500 = 3500 ms passed to advanceBy.
	 */
	private void delayTimer(SegmentCountdown timer) {
		// move the timer so the "3, 2, 1" countdown lands on the second mark
		int seconds = (int) timer.getDisplayFraction();
		int delay = (seconds - 3 - 1) * 1000 - 500;
		timer.advanceBy(delay);
	}

	/**
	 * The limit is 60 s, or 30 s when the time interval is 1 minute; lastDisplayTime is set by the
	 * status summary in speakCue.
	 */
	private boolean isRecentlyCued() {
		long now = SystemClock.elapsedRealtime();
		int threshold = 60;
		if (cueMinutes == 1) {
			threshold = 30;
		}
		return (now < lastDisplayTime + threshold * 1000);
	}

	/**
	 * Debounces saves: a pending one is replaced and the new one runs 100 ms later on bgHandler,
	 * with the current timer snapshot kept in lastStats.
	 */
	public void saveSession(Context context, final TrainingRecord ts) {
		if (bgHandler.hasMessages(MSG_SAVE_WORKOUT)) {
			// keep only the most recent saveSession() calls
			bgHandler.removeMessages(MSG_SAVE_WORKOUT);
		}

		if (workout != null) {
			lastStats = workout.getSnapshot();
		}

		Message message = bgHandler.obtainMessage(MSG_SAVE_WORKOUT, ts);
		bgHandler.sendMessageDelayed(message, 100);
		WorkoutUtils.setDailyRecord(context, ts.getLevel(), 0L);
	}

	/**
	 * Handles toggle, bring-up and GPS-test actions, location-provider changes, and ring or alarm
	 * volume changes, which are copied to the music stream.
	 */
	@Override
	public void onLocalBroadcast(Context context, String action, Intent intent) {
		if ("com.kaixin.zouzou.ACTION_BROADCAST_NOTIFY_WORKOUT".equals(action)) {
			togglePause();
		} else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
			int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE",
				AudioManager.STREAM_MUSIC);
			if (streamType == AudioManager.STREAM_RING
				|| streamType == AudioManager.STREAM_ALARM) {
				int prevVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE",
					-1);
				int newVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE",
					-1);
				if (prevVolume >= 0 && newVolume >= 0) {
					// mirror the change on the music stream
					int maxVolume = audioManager.getStreamMaxVolume(streamType);
					int musicMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Example: ring max 7, music max 15, one step up adds 1/7*15 = 2.14, truncated
					// with the current music volume, then clamped to 0..max.
					int musicVolume = (int) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
						+ (newVolume - prevVolume) * 1.0f / maxVolume * musicMaxVolume);
					if (musicVolume <= musicMaxVolume) {
						if (musicVolume < 0) {
							musicVolume = 0;
						}
					} else {
						musicVolume = musicMaxVolume;
					}
					try {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
					} catch (Exception e) {
						ErrorLogger.reportException(context, "processVolumeChange", e, false);
					}
				}
			}
		} else if ("com.kaixin.zouzou.ACTION_BROADCAST_BRING_UP_WORKOUT".equals(action)) {
			WorkoutActivity.startWorkoutForContinue(this, 2);
		} else if ("com.kaixin.zouzou.ACTION_BROADCAST_TEST_GPS".equals(action)) {
			testGps(intent);
		} else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
			mainHandler.sendEmptyMessage(MSG_CHECK_LOCATION);
		}
	}

	private void testGps(Intent intent) {
	}

	/**
	 * Without fine-location permission it returns at once. A null local is replaced by the last
	 * GPS fix, then by the last network fix.
	 */
	public static void pushLastLocation(Context context, LocationManager locationMgr, Location local) {
		LocationFilter filter;
		try {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
				return;
			}
			if (locationMgr != null) {
				if (local == null) {
					local = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (local == null) {
					local = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			filter = LocationFilter.getInstance();
			// The filter takes the location even when it is null, but the update broadcast is sent
			// only for a real one.
			filter.setLatestLocation(local);
			if (local != null) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Speaks the cue numbers chosen in selectCue; 0 and unknown values only log the empty line.
	 */
	public void speakCue(int cue) {
		int id;
		StringBuilder lb = WorkoutUtils.buildLogLine("");
		switch (cue) {
			case 1: // half-done
				id = 4;
				WorkoutUtils.appendSpoken(this, TipsProvider.getTip(this, -1, id), false, lb);
				break;
			case 2: // last step
				id = 5;
				WorkoutUtils.appendSpoken(this, TipsProvider.getTip(this, -1, id), false, lb);
				break;
			case 3:
				id = 6;
				WorkoutUtils.appendSpoken(this, TipsProvider.getTip(this, -1, id), true, lb);
				break;
			case 4:
				// say workout status: distance, calories, time
				if (workout != null) {
					int time = workout.getElapsedSinceStart();
					LocationFilter filter = LocationFilter.getInstance();
					int unit = StepUtils.getUnitType(this);

					// Energy comes from the timer's scaled distance and the user's weight,
					// converted for non-metric units, and is rounded half-up to one decimal, e.g.
					// 12.35 to 12.4.
					long distance = workout.getDistanceScaled();
					float weight = StepUtils.getWeight(this);
					if (unit != 0) {
						weight = UnitConverter.convertWeight(weight);
					}
					float energy = WorkoutUtils.calcEnergy(distance, weight);

					BigDecimal e_f = new BigDecimal(energy).setScale(1, RoundingMode.HALF_UP);
					WorkoutUtils.appendWorkoutSummary(this, unit, time, filter.getTotalDistance(), e_f.floatValue(), lb);

					// Stamped for isRecentlyCued, which then suppresses the next periodic summary
					// for a while.
					lastDisplayTime = SystemClock.elapsedRealtime();
				}
				break;
			case 5: // countdown
				if (workout != null) {
					int seconds = workout.getElapsedSeconds2();
					// Speaks the timer's elapsedSeconds2 value as the countdown number.
					String text = String.valueOf(seconds);
					WorkoutUtils.appendSpoken(this, text, true, lb);
				}
				break;

			case 6: // second half
				id = 21;
				WorkoutUtils.appendSpoken(this, TipsProvider.getTip(this, -1, id), false, lb);
				break;
			case 7:
				id = 25;
				WorkoutUtils.appendSpoken(this, TipsProvider.getTip(this, -1, id), true, lb);
				break;
			case 8:
				id = 24;
				WorkoutUtils.appendSpoken(this, TipsProvider.getTip(this, -1, id), false, lb);
				break;
			default:
				break;
		}
		log(lb.toString());
	}

	int uiMode = -1;
	/**
	 * Timer snapshot from the last saveSession; logWorkoutState uses it when workout is null.
	 */
	long[] lastStats = null;

	/**
	 * Installs a session: the record's date is set to the timer's base time, the filter gets the
	 * record's settings, and the first refresh starts the tick loop.
	 */
	public void startSession(TrainingRecord session, WorkoutTimer info) {
		log(WorkoutUtils.buildLogLine(String.format(Locale.getDefault(),
			"service setSession workout(%d, %d, %d) status(%d,%d,%d,%d), info(%d,%f,%d,%f)",
			session.getLevel(), session.getWeek(), session.getDay(),
			info.getBaseTime(), info.getCurrentIndex(),
			info.getElapsedSeconds(), info.getDistanceScaled(),
			session.getDate(), session.getRating(),
			(int) session.getScore(), session.getAverage())).toString());

		currentWorkout = session;
		workout = info;
		prevWorkout = info.copy();
		currentWorkout.setDate(workout.getBaseTime());
		LocationFilter.getInstance().setSettings(currentWorkout);

		int mode = WorkoutUtils.getLowLevel(this, false);
		// A low-level mode of 3 marks a walking session, which changes phase names, vibration and
		// spoken tips.
		isWalking = (mode == 3);
		refreshThresholds(isWalking);
		refresh();
	}

	public void endSession() {
		finishWorkout(true);
	}

	/**
	 * Starts the clock when active is true and pauses it otherwise. It then speaks the matching
	 * tip and restarts the tick loop after 20 ms. location requests are re-checked because they
	 * depend on the clock state.
	 */
	public void onSessionEnded(PaceTimer session, boolean active) {
		if (session == null) {
			return;
		}
		mainHandler.removeMessages(MSG_REFRESH);
		int cueId;
		if (active) {
			session.startClock();
			cueId = 7;
		} else {
			WorkoutUtils.syncFlag = false;
			session.pauseClock();
			cueId = 8;
		}
		String cue = TipsProvider.getTip(this, -1, cueId);

		checkLocationUpdates();

		if (cue != null) {
			mainHandler.removeMessages(MSG_VOICE_PROMPT);
			boolean[] flags = WorkoutUtils.getSoundSettings(this,
				session instanceof SegmentCountdown ? 1 : 2);
			if (!flags[0]) speak(cue, false);
		}

		mainHandler.sendEmptyMessageDelayed(MSG_REFRESH, 20);
	}

	public void refresh() {
		update(false);
	}

	/**
	 * One tick: dispatches on the state bits above the low 12 to the sub-segment handler or the
	 * main-timer handler. It saves progress at most every 5 s and broadcasts a UI update. It
	 * reschedules itself when the handler asks or the state changed.
	 */
	public void update(boolean reset) {
		// Removing first keeps a single pending refresh, however update is reached.
		mainHandler.removeMessages(MSG_REFRESH);
		boolean reschedule = false;
		if (workout != null) {
			long now = SystemClock.elapsedRealtime();
			int state = workout.getState2();
			switch (state & ~0xfff) {
				case 8192:
					reschedule = processStepSnapshot(workout.getLastSegment(0L), now);
					break;
				case 16384:
					reschedule = processDistanceSnapshot(workout.getRunSegment(0L), now);
					break;
				case 32768:
					reschedule = processSegment(workout.getHeadSegment(0L), now);
					break;
				default:
					// workout
					reschedule = refreshWorkoutNotification(now, reset);
			}

			if (workout != null && now >= lastUpdateTime + 5000) {
				saveProgress();
				lastUpdateTime = now;
			}

			// A state change during the tick forces one more tick and tells the UI.
			if (!reschedule && workout != null && state != workout.getState2()) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT"));
				reschedule = true;
			}

			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO"));
		}

		// Runs even when workout is null, so the filter also sees the session cleared.
		LocationFilter.getInstance().setModel(workout);

		if (reschedule) {
			// next tick
			mainHandler.sendEmptyMessageDelayed(MSG_REFRESH, nextTickDelay);
		}
	}

	/**
	 * Set by each tick handler before update reads it.
	 */
	private int nextTickDelay = 1000;

	/**
	 * Caches the timer snapshot for restoreSession and queues a background save; the record is
	 * cloned before being handed to the background thread.
	 */
	private void saveProgress() {
		long reformTime = SystemClock.elapsedRealtime();
		StringBuilder lb = WorkoutUtils.buildLogLine("");
		long[] arr = workout.getSnapshot();
		WorkoutCache.saveWorkoutCache(this, arr, lb);

		currentWorkout.setInfo(LocationFilter.getInstance().toSnapshot());

		saveSession(this, currentWorkout.clone());
		lb.append("C ST-U C ").append((int) (SystemClock.elapsedRealtime() - reformTime));
		logMessage(lb.toString());
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		Context context = LanguageUtils.wrap(newBase);
		super.attachBaseContext(context);
	}

	/**
	 * Shared by mainHandler and bgHandler; bgHandler only receives MSG_SAVE_WORKOUT.
	 */
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			case MSG_RESTORE:
				restoreSession();
				break;
			case MSG_REFRESH:
				refresh();
				break;
			case MSG_SCAN_GPS:
				updateSpeechTimer(lastSignal);
				break;
			case MSG_WRITE_LOG:
				if (msg.obj instanceof String) {
					log((String) msg.obj);
				}
				break;
			case MSG_FLUSH_LOG:
				flushLog();
				break;
			case MSG_CHECK_LOCATION:
				checkLocationUpdates();
				break;
			case MSG_LOG_LOCATION:
				StringBuilder lb = WorkoutUtils.buildLogLine("checkLocation");
				LocationFilter.getInstance().applyDummySpeed(lb);
				log(lb.toString());
				break;
			case MSG_VOICE_PROMPT:
				speakText(msg.obj, msg.arg1, msg.arg2);
				break;
			case MSG_SAVE_WORKOUT:
				if (msg.obj instanceof TrainingRecord) {
					logWorkoutState((TrainingRecord) msg.obj);
				}
				break;
		}
	}

	/**
	 * Rebuilds a session after a system restart. Cached value 0 selects the saved record, and the
	 * plan entry with the same week and day is cloned with the saved date and info. The timer is
	 * recreated from the four cached values and started paused.
	 */
	private void restoreSession() {
		StringBuilder lb = WorkoutUtils.buildLogLine("");
		lb.append("service load data:");
		long[] arr = WorkoutCache.getWorkoutCache(this);
		lb.append(Arrays.toString(arr));
		if (arr != null) {
			TrainingRecord record = WorkOutUtils.loadWorkOutByDate(this, arr[0]);
			if (record != null) {
				lb.append(", found workout");
				TextStepTimeline content = new TextStepTimeline(WorkoutUtils.getWorkoutList(this));
				int workoutLevel = record.getLevel();
				List<TrainingRecord> all = WorkoutUtils.getWorkoutsByLevel(this, workoutLevel);
				for (TrainingRecord ts : all) {
					if (ts.getWeek() == record.getWeek() && ts.getDay() == record.getDay()) {
						TrainingRecord newTrack = ts.clone();
						newTrack.setDate(record.getDate());
						newTrack.setInfo(record.getInfo());
						WorkoutTimer session = WorkoutTimer.createSession(
							arr[0], arr[1], arr[2], arr[3], newTrack, content);
						session.setAutoResume(WorkoutUtils.keepTrackDone(this, null));
						LocationFilter.fromSnapshot(newTrack.getInfo());
						// Paused before startSession, so the first refresh does not advance time
						// that passed while the service was down.
						session.pauseClock();
						startSession(newTrack, session);
						lb.append(", found session");
						break;
					}
				}
			}
		}
		log(lb.toString());
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getResources().updateConfiguration(newConfig, null);
		onUiModeChanged(newConfig);
	}

	@Override
	public void onCreate() {
		ErrorLogger.updateCounters(false, true);

		super.onCreate();

		// The fused provider is used only when Play services reports success.
		int har = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (har == ConnectionResult.SUCCESS) {
			useGoogleLocation = true;
		}

		binder = new ServiceBinder<>(this);
		mainHandler = new SafeHandler<>(this);
		broadcastReceiver = new ActionReceiver<>(this);
		bgThread = new HandlerThread("bg-thread", Process.THREAD_PRIORITY_BACKGROUND);
		bgThread.start();

		IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_BROADCAST_NOTIFY_WORKOUT");
		filter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_BRING_UP_WORKOUT");
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		registerReceiver(broadcastReceiver, filter);
		fetchSystemServices();

		// Created last, after bgThread.start() has made its looper available.
		bgHandler = new SafeHandler<>(this, bgThread.getLooper());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setWakeLockHeld(false);
		stopForeground(true);
		flushLog();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// Removing queued messages also drops any pending log flush, which is why flushLog runs
		// above.
		mainHandler.removeCallbacksAndMessages(null);
		bgHandler.removeCallbacksAndMessages(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bgThread.quitSafely();
		} else {
			bgThread.quit();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		if (googleLocationClient != null && googleLocationCallback != null) {
			googleLocationClient.removeLocationUpdates(googleLocationCallback);
			googleLocationCallback = null;
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		ErrorLogger.updateCounters(false, false);
	}

	/**
	 * Starts location requests only while the main timer is in its paused and not-running state
	 * and treadmill mode is off. Otherwise it removes both sources and logs which ones were
	 * removed (bit 0 GPS, bit 1 fused).
	 */
	public void checkLocationUpdates() {
		Log.d(LOG_TAG, "checkLocation");
		boolean showFullScreen = WorkoutUtils.isTreadmill(this);
		int mode = 1;
		boolean request = !showFullScreen;
		if (workout != null) {
			// Nothing happens while a sub-segment timer is current.
			if (workout.getCurrent() != workout) {
				return;
			}
			if (request & (workout.isPaused() && !workout.isRunning())) {
				if (locationManager == null) {
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				}
				if (useGoogleLocation) {
					requestGoogleLocation();
				}
				requestGpsLocation();
				// Returns when a source is active or syncFlag is set, keeping the searching level
				// set by the request methods.
				if (googleLocationActive || gpsActive || WorkoutUtils.syncFlag) {
					return;
				}
				if (locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					return;
				}
			} else {
				if (gpsActive) {
					if (locationManager != null) {
						locationManager.removeUpdates(this);
					} else {
						mode = 0;
					}
					gpsActive = false;
				} else {
					mode = 0;
				}
				if (googleLocationActive) {
					if (googleLocationClient != null && googleLocationCallback != null) {
						mode |= 2;
						googleLocationClient.removeLocationUpdates(googleLocationCallback);
					}
					googleLocationActive = false;
				}
				log(WorkoutUtils.buildLogLine("service remove location updates ").append(mode).toString());
			}

			// Reached after updates are removed, or when nothing could start and GPS is disabled,
			// so the level becomes -1.
			setGpsState(-1);
		}
	}

	/**
	 * Also stores level in lastCue so updateSpeechTimer does not announce this change itself;
	 * level 0 arms the silent first fix.
	 */
	private void setGpsState(int level) {
		lastCue = level;
		if (level == 0) {
			// gps awaiting
			gpsSignalLost = true;
		}

		onSignalChanged(level);
	}

	/**
	 * Does nothing while GPS updates are active; it seeds the filter with the last known fix
	 * before asking for updates every 1 s or 1 m.
	 */
	private void requestGpsLocation() {
		Log.d(LOG_TAG, "setDefaultLocation");
		if (gpsActive) {
			return;
		}
		if (locationManager != null) {
			try {
				if (ContextCompat.checkSelfPermission(WorkOutService.this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
					pushLastLocation(WorkOutService.this, locationManager, null);
					if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000L, 1.0F, this);
						setGpsState(0);// 设置当前状态为请求中，等待回调
						gpsActive = true;
						log(WorkoutUtils.buildLogLine("service request gps location update").toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests fused high-accuracy updates every 1 s (fastest 500 ms). The last known location is
	 * pushed to the filter once it arrives.
	 */
	private void requestGoogleLocation() {
		Log.d(LOG_TAG, "setGoogleLocation");
		if (googleLocationActive) {
			return;
		}
		if (ContextCompat.checkSelfPermission(WorkOutService.this, Manifest.permission.ACCESS_FINE_LOCATION)
			== PackageManager.PERMISSION_GRANTED) {
			// One callback instance is kept, so onDestroy and the identity checks in
			// WorkOutLocationCallback refer to the same object.
			if (googleLocationCallback == null) {
				googleLocationCallback = new WorkOutLocationCallback(this);
			}
			if (googleLocationClient == null) {
				googleLocationClient = LocationServices.getFusedLocationProviderClient(this);
			}
			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setInterval(1000L);
			locationRequest.setFastestInterval(500L);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			Task<Void> task = googleLocationClient.requestLocationUpdates(locationRequest, googleLocationCallback, null);
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					googleLocationActive = false;
				}
			});
		}
		if (googleLocationClient != null) {
			Task<Location> task = googleLocationClient.getLastLocation();
			task.addOnSuccessListener(new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location location) {
					pushLastLocation(WorkOutService.this, locationManager, location);
				}
			});
			setGpsState(0);// 设置当前状态为请求中，等待回调
			googleLocationActive = true;
			log(WorkoutUtils.buildLogLine("service request google location update").toString());
		}
	}

	/**
	 * Holds the wake lock while started. START_STICKY lets the system restart the service with a
	 * null intent, which triggers restoreSession.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		setWakeLockHeld(true);

		if (intent == null) {
			// restarted by the system
			mainHandler.sendEmptyMessage(MSG_RESTORE);
			log(WorkoutUtils.buildLogLine("service restart from system").toString());
		}
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The gate records each platform fix and decides whether platform or fused fixes drive the
		// filter.
		if (LocationGate.getInstance().recordSystemLocation(location).useSystemLocation()) {
			handleLocation(location);
		}
		notifyLocationUpdate();
	}

	/**
	 * Feeds one fix into the filter, logs it, and derives a signal level from horizontal accuracy
	 * when the fix has altitude.
	 */
	private void handleLocation(Location location) {
		StringBuilder lb = WorkoutUtils.buildLogLine(String.format(Locale.getDefault(),
			"service %s: (%f, %f, %.0f, %.0f, %.2f)", location.getProvider(),
			WorkoutUtils.fractionPart(location.getLatitude()), WorkoutUtils.fractionPart(location.getLongitude()),
			location.getAccuracy(), location.getAltitude(), location.getSpeed()));
		boolean trackEnded = (workout != null && workout.isPaused() && !workout.isRunning());
		int updateCacheMode = LocationFilter.getInstance().updateWithLocation(location, trackEnded, lb);
		// A change to the cached state restarts the 3 s MSG_LOG_LOCATION timer; otherwise a run is
		// only ensured to be pending.
		if (updateCacheMode > 0) {
			mainHandler.removeMessages(MSG_LOG_LOCATION);
			mainHandler.sendEmptyMessageDelayed(MSG_LOG_LOCATION, 3000);
		} else if (!mainHandler.hasMessages(MSG_LOG_LOCATION)) {
			mainHandler.sendEmptyMessageDelayed(MSG_LOG_LOCATION, 3000);
		}
		log(lb.toString());

		if (location.hasAltitude()) {
			// 水平精度
			float accuracy = location.getAccuracy();    // meters
			// Example: 25 m gives level 3, 60 m level 2, 150 m level 1.
			if (accuracy <= 30) {
				onSignalChanged(3);
			} else if (accuracy < 100) {
				onSignalChanged(2);
			} else {
				onSignalChanged(1);
			}
		}
	}

	/**
	 * Provider events are ignored while the gate is not using platform locations; GPS disabled
	 * sets level -1.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		if (!LocationGate.getInstance().useSystemLocation()) {
			return;
		}
		log(WorkoutUtils.buildLogLine(provider).append(" disabled").toString());
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			setGpsState(-1);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (!LocationGate.getInstance().useSystemLocation()) {
			return;
		}
		log(WorkoutUtils.buildLogLine(provider).append(" enabled").toString());
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			// GPS enabled sets the searching level 0 and arms the silent first fix.
			setGpsState(0);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle bundle) {
		if (!LocationGate.getInstance().useSystemLocation()) {
			return;
		}
		log(WorkoutUtils.buildLogLine(provider).append(" status ").append(status).toString());
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			// GPS outage statuses map to level 0 and availability to level 1.
			switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					onSignalChanged(0);
					break;
				case LocationProvider.AVAILABLE:
					onSignalChanged(1);
					break;
			}
		}
	}

	/**
	 * Lines starting with the tag are kept only when longer than 21 characters, and other lines
	 * only when non-empty. In both cases one flush is scheduled within 5 s.
	 */
	public void log(String s) {
		// tagged lines need content after their prefix
		boolean startsWith = s.startsWith("LOG_AT:");
		if (startsWith && s.length() > 21 || !startsWith && s.length() > 0) {
			if (logBuffer.length() > 0) {
				logBuffer.append("\n");
			}
			logBuffer.append(s);
		}
		if (!mainHandler.hasMessages(MSG_FLUSH_LOG)) {
			mainHandler.sendEmptyMessageDelayed(MSG_FLUSH_LOG, 5000L);
		}
	}

	public int getSignalLevel() {
		return lastSignal;
	}

	public WorkoutTimer getWorkout() {
		return workout;
	}

	/**
	 * lastSignal keeps -1, but speech logic treats it as 0; the UI is told to refresh GPS status.
	 */
	private void onSignalChanged(int level) {
		Log.d(LOG_TAG, "old signal " + lastSignal + ", to " + level + ", last say " + lastCue);
		lastSignal = level;
		updateSpeechTimer(level < 0 ? 0 : level);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO"));
	}

	/**
	 * Picks the timer the user is acting on and flips its clock through onSessionEnded, passing
	 * the opposite of its isRunning(). For the main timer this happens only when isPaused() is
	 * true.
	 */
	private void togglePause() {
		if (workout != null) {
			int state = workout.getState2();
			PaceTimer track = null;
			switch (state & ~0xfff) {
				case 8192:
				case 16384:
					track = workout.getRunSegment(0L);
					break;
				case 32768:
					track = workout.getHeadSegment(0L);
					break;
				default:
					if (workout.isPaused()) {
						track = workout;
					}
			}

			if (track != null) {
				onSessionEnded(track, !track.isRunning());
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT"));
			}
		}
	}

	/**
	 * Holds the service through a weak reference so the fused client's hold on this callback does
	 * not keep the service reachable.
	 */
	static class WorkOutLocationCallback extends LocationCallback {
		final WeakReference<WorkOutService> serviceRef;

		public WorkOutLocationCallback(WorkOutService service) {
			serviceRef = new WeakReference<>(service);
		}

		@Override
		public void onLocationAvailability(LocationAvailability locationAvailability) {
			WorkOutService service = serviceRef.get();
			// The identity check ignores callbacks that arrive after onDestroy cleared the field
			// or after another callback replaced this one.
			if (service != null && service.googleLocationCallback == this) {
				Log.i(LOG_TAG, "isLocationAvailable = " + locationAvailability.isLocationAvailable());
				if (!locationAvailability.isLocationAvailable() && LocationGate.getInstance().useFusedLocation()) {
					// location lost
					service.onSignalChanged(0);
				}
			}
		}

		@Override
		public void onLocationResult(LocationResult locationResult) {
			if (locationResult == null) {
				return;
			}
			WorkOutService service = serviceRef.get();
			// Each fused fix goes to handleLocation only when the gate prefers fused fixes; the
			// update broadcast is then sent once per batch.
			if (service != null && service.googleLocationCallback == this) {
				for (Location location : locationResult.getLocations()) {
					if (LocationGate.getInstance().recordFusedLocation(location).useFusedLocation()) {
						service.handleLocation(location);
					}
				}
				service.notifyLocationUpdate();
			}
		}
	}
}
