/*
 * Drives the live workout screen: a one-second refresh loop reads the current timer, location
 * speed and distance, then fills the clock, segment progress, pace, distance, calorie and
 * elapsed-time views. The loop runs through the SafeHandler: message 0 calls refreshWorkoutInfo,
 * which re-posts message 0 while running is true, and a local update broadcast stops that loop and
 * leaves each later refresh to the broadcast. Lock, pause and map state are kept in fields,
 * persisted through WorkoutCache in onPause, and applied by setLocked, updatePause and
 * applyMapState, which all toggle the same shared views. User actions and state changes go to the
 * host through sendResult codes, and the map view is inflated lazily from a ViewStub and given the
 * fragment's lifecycle calls by hand.
 */
package app.today;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.kaixin.zouzou.R;

import app.model.PaceTimer;
import app.model.TimedCounter;
import app.model.WorkoutTimer;

import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;

import app.util.ErrorLogger;
import app.util.DensityUtil;
import app.util.LocationFilter;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.ViewHelper;
import app.util.WorkoutCache;
import app.util.WorkoutUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import spotlight.PulseDrawable;

import java.math.BigDecimal;
import java.math.RoundingMode;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView;
import steptracker.stepcounter.pedometer.view.ProgressRectFrameLayout;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

/**
 * Gets handler messages (what 0 refreshes, 1 inflates the map stub, 2 restores pause or lock
 * state), the local workout-update broadcast, and clicks on every control that setupViews wires.
 */
public class WorkoutFragment extends BaseFragment implements SafeHandler.MessageListener,
        ActionReceiver.ActionListener, View.OnClickListener {
    /**
     * Holds the SystemClock.elapsedRealtime() value taken by the last refresh that got past its
     * early returns.
     */
    private long lastElapsedTime;

    /**
     * Picks the lock-mode ring color from the current segment's type: 0 and 3 share the warm/cool
     * color, 1 is walk, 2 is walk fast. When unlocked, when there is no session, or for any other
     * type it passes -1. For example, locked on a segment of type 2 gives colorWalkFast.
     */
    private void updateProgressColor(boolean isLocked) {
        int color = -1;
        if (isLocked && workoutSession != null) {
            int index = workoutSession.getCurrentIndex();
            int type = workoutSession.getTypeAt(index);
            switch (type) {
                case 0:
                case 3:
                    color = colorWarmCool;
                    break;
                case 1:
                    color = colorWalk;
                    break;
                case 2:
                    color = colorWalkFast;
                    break;
                default:
                    color = -1;
                    break;
            }
        }
        if (progressFrame != null) {
            progressFrame.setProgressColor(color);
        }
    }

    /**
     * Type 0 leaves every value white, type 1 dims distance and pace, type 2 also dims calories;
     * refreshWorkoutInfo passes 2 during the ready countdown and 1 on a treadmill.
     */
    private void applyTextColors(int type) {
        int distanceColor = colorWhite;
        int calorieColor = colorWhite;
        if (type == 1) {
            distanceColor = colorWhite50;
        } else if (type == 2) {
            calorieColor = distanceColor = colorWhite50;
        }
        distanceText.setTextColor(distanceColor);
        // A dimmed pace is also reset to the zero time text, so a value left over from an earlier
        // refresh is not shown in the dimmed color.
        if (distanceColor == colorWhite50) {
            speedText.setText(WorkoutUtils.formatTimeOrReps(0, false));
        }
        speedText.setTextColor(distanceColor);
        distanceLabel.setTextColor(distanceColor);
        speedLabel.setTextColor(distanceColor);

        calorieText.setTextColor(calorieColor);
        calorieLabel.setTextColor(calorieColor);
    }

    /**
     * Refreshes every data view from the session's current timer and re-posts itself one second
     * later while running is true. Each early return (no context, isPaused() false, time used up,
     * or a timer that is neither WorkoutTimer nor TimedCounter) skips the re-post, so the loop
     * only goes on through a fresh message 0.
     */
    private void refreshWorkoutInfo() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        PaceTimer current = workoutSession.getCurrent();
        // Work past this point only happens while the current timer reports isPaused() true.
        if (!current.isPaused()) {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // The timer is updated with this same timestamp, so the values read below all belong to
        // one instant.
        this.lastElapsedTime = now;
        current.update(now);
        int index = current.getCurrentIndex();
        LocationFilter lf = LocationFilter.getInstance();

        float distKm;
        float speed;
        int duration;
        int elapsedSec;
        long totalMeters;
        boolean isCountDown;

        if (current instanceof WorkoutTimer) {
            WorkoutTimer workout = (WorkoutTimer) current;
            int remaining = workout.getRemaining();
            // With no time left and auto resume off, the host is sent code 4099 and the refresh
            // ends without rescheduling.
            if (remaining <= 0 && !workoutSession.isAutoResume()) {
                sendResult(4099, null);
                return;
            }
            totalMeters = workout.getDistanceScaled();
            duration = workout.getDuration(index);
            elapsedSec = workout.getElapsedSinceStart();
            distKm = lf.getTotalDistance() / 1000.0F;
            speed = lf.getSpeed();

            int type = workout.getTypeAt(index);
            // The segment type indexes workoutNames and workoutIcons, whose slots 0 to 3 line up
            // with the types in updateProgressColor; a negative type leaves the status text and
            // icon as they were.
            if (type >= 0) {
                statusText.setText(workoutNames[type]);
                sendResult(4096, workoutIcons[type]);
            }
            String timeLeftText = String.format(WorkoutUtils.getDefaultLocale(),
                    "%s - %s", context.getString(R.string.time_left),
                    WorkoutUtils.formatTimeOrReps(remaining, false));
            this.timeLeftText.setText(timeLeftText);

            // The previous-segment arrow is hidden on the first segment, since index 0 has nothing
            // before it.
            int visible = index == 0 ? View.INVISIBLE : View.VISIBLE;
            if (!ViewHelper.updateVisibilityTag(preWorkoutIcon, visible, false)) {
                ViewHelper.updateVisibilityTag(preWorkoutIcon, visible, true);
            }
            visible = View.VISIBLE;

            if (!ViewHelper.updateVisibilityTag(gpsSignalIcon, visible, false)) {
                ViewHelper.updateVisibilityTag(gpsSignalIcon, visible, true);
            }
            if (!ViewHelper.updateVisibilityTag(gpsText, visible, false)) {
                ViewHelper.updateVisibilityTag(gpsText, visible, true);
            }
            isCountDown = false;
        } else if (current instanceof TimedCounter) {//ready
            // The ready countdown has no distance, speed or calories, so those values are zeroed
            // and isCountDown switches the layout below to the "next start walking" text.
            TimedCounter counter = (TimedCounter) current;
            statusText.setText(R.string.td_ready);
            duration = counter.getPeriodSeconds();
            String timeLeftText = String.format(WorkoutUtils.getDefaultLocale(),
                    "%s %d/%d", context.getString(R.string.warm_up), 4, 4);
            this.timeLeftText.setText(timeLeftText);

            int visible = View.INVISIBLE;
            if (!ViewHelper.updateVisibilityTag(gpsSignalIcon, visible, false)) {
                ViewHelper.updateVisibilityTag(gpsSignalIcon, visible, true);
            }
            if (!ViewHelper.updateVisibilityTag(gpsText, visible, false)) {
                ViewHelper.updateVisibilityTag(gpsText, visible, true);
            }
            speed = 0.0F;
            elapsedSec = 0;
            totalMeters = 0L;
            isCountDown = true;
            distKm = 0.0F;
        } else {
            return;
        }

        // The ring color follows the lock state on every tick, so it changes as soon as the
        // segment type does.
        updateProgressColor(screenLocked);
        // Scales the timer's elapsed value by 0.001 to compare it with duration; for example,
        // duration 180 with 45500 elapsed gives 45.5, and the clock shows (int) 134.5 = 134.
        float elapsedCurrent = current.getElapsed() * 0.001F;
        clockText.setText(WorkoutUtils.formatTimeOrReps((int) (duration - elapsedCurrent), false));
        int lockVisibility;
        int skipVisibility;
        if (isCountDown) {
            segmentsView.setVisibility(View.INVISIBLE);
            String text = context.getString(R.string.next_start_walking);

            // Before layout the frame width is 0, so maxWidth is 0; the fitting is then skipped
            // and the text is left blank until a later tick has a measured width.
            int maxWidth = progressFrame.getWidth() * 4 / 5;
            if (!text.equals(totalProgressText.getText().toString()) && maxWidth != 0) {
                totalProgressText.setTextSize(20.0F);
                ViewHelper.fitTextToWidthWithUnit(totalProgressText, text, 4, maxWidth, 0);
            }

            if (maxWidth != 0) {
                totalProgressText.setText(R.string.next_start_walking);
            } else
                totalProgressText.setText("");
            totalProgressText.setAllCaps(false);
            lockVisibility = View.GONE;
            skipVisibility = View.VISIBLE;
        } else {
            int shown = index + 1;
            // The shown number is clamped to the session's lastIndex, so the last segment cannot
            // print past it; the denominator comes from the current timer's lastIndex.
            int total = workoutSession.lastIndex;
            if (shown > total) {
                shown = total;
            }

            // Highlights the active segment and passes the seconds already spent in it.
            segmentsView.setSelection(index, (int) elapsedCurrent);
            segmentsView.setVisibility(View.VISIBLE);
            String fraction = String.format(WorkoutUtils.getDefaultLocale(),
                    "%d/%d", shown, current.lastIndex);
            totalProgressText.setAllCaps(true);
            totalProgressText.setText(fraction);
            lockVisibility = View.VISIBLE;
            skipVisibility = View.GONE;
        }

        // The skip text is resized to fit only when its visibility actually changes, so the
        // fitting does not run every second.
        if (!ViewHelper.updateVisibilityTag(skipButton, skipVisibility, false)) {
            ViewHelper.updateVisibilityTag(skipButton, skipVisibility, true);
            if (skipVisibility == View.VISIBLE) {
                String string = getString(R.string.skip);
                skipButton.setTextSize(16.0F);
                ViewHelper.fitTextToWidth(skipButton, string, 4, 80);
            }
        }
        //lock status and related buttons
        if (!ViewHelper.updateVisibilityTag(lockIcon, lockVisibility, false)) {
            ViewHelper.updateVisibilityTag(lockIcon, lockVisibility, true);
        }
        // On a treadmill the map icons stay as bindViews set them (GONE) and do not follow the
        // lock button.
        if (!WorkoutUtils.isTreadmill(context)) {
            if (!ViewHelper.updateVisibilityTag(mapIcon, lockVisibility, false)) {
                ViewHelper.updateVisibilityTag(mapIcon, lockVisibility, true);
            }
            if (!ViewHelper.updateVisibilityTag(mapRippleIcon, lockVisibility, false)) {
                ViewHelper.updateVisibilityTag(mapRippleIcon, lockVisibility, true);
            }
        }
        // The ring fills as a fraction of the segment; a zero duration shows it full, since
        // dividing by 0 would give NaN or infinity.
        if (duration != 0) {
            progressFrame.setProgressPercent(elapsedCurrent * 1.0F / duration);
        } else
            progressFrame.setProgressPercent(1.0f);
        int unitType = StepUtils.getUnitType(context);

        // a zero speed keeps the last shown value for up to 2 seconds
        boolean holdSpeed = speed == 0.0F && zeroSpeedSince >= 0L
                && (zeroSpeedSince <= 0L || now <= zeroSpeedSince + 2000L);
        // zeroSpeedSince is -1 until some speed has been seen, then 0 while moving, then the time
        // the zero began. Trace: speed 5 at t=0 sets 0; zero at t=1000 stores about 1000 and keeps
        // the old pace; t=3000 still holds (3000 <= 3000); at t=4000 the zero pace is shown and
        // shown again on each later zero tick.
        if (holdSpeed) {
            if (zeroSpeedSince == 0L) {
                zeroSpeedSince = SystemClock.elapsedRealtime();
            }
        } else {
            if (speed != 0.0F) {
                zeroSpeedSince = 0L;
            }
            // Only a zero that has outlasted the hold, or any nonzero speed, reaches the pace
            // text; the -1 start state always writes it, so the first ticks show a pace at once.
            String speedText = WorkoutUtils.formatTimeOrReps((int) WorkoutUtils.computePace(speed, unitType), false);
            this.speedText.setText(speedText);
        }

        float weight = StepUtils.getWeight(context);
        String unitText;
        int labelId;
        // Any unit type other than 0 converts distance to miles and weight to pounds and swaps the
        // labels; 0 keeps kilometres and kilograms.
        if (unitType != 0) {
            distKm = UnitConverter.kmToMiles(distKm);
            weight = UnitConverter.kgToLbs(weight);
            unitText = context.getString(R.string.unit_miles);
            labelId = R.string.unit_min_miles;
        } else {
            unitText = context.getString(R.string.unit_km);
            labelId = R.string.unit_min_km;
        }
        String speedLabel = context.getString(labelId);
        this.speedLabel.setText(speedLabel);
        distanceLabel.setText(unitText);
        String distanceText = WorkoutUtils.formatSpeed(distKm);
        this.distanceText.setText(distanceText);

        // Colors are reapplied on each tick, after the pace text is written, so the zero-pace
        // reset in applyTextColors wins during the countdown.
        if (isCountDown) {
            applyTextColors(2);
        } else {
            applyTextColors(WorkoutUtils.isTreadmill(context) ? 1 : 0);
        }

        // The kcal value goes through BigDecimal with HALF_UP at one decimal before formatting;
        // for example, 12.25 becomes 12.3.
        float kcal = WorkoutUtils.calcEnergy(totalMeters, weight);
        BigDecimal bigDecimal = new BigDecimal(kcal).setScale(1, RoundingMode.HALF_UP);

        String formattedString = String.format(WorkoutUtils.getDefaultLocale(), "%.1f", bigDecimal.floatValue());
        calorieText.setText(formattedString);
        timeText.setText(WorkoutUtils.formatTimeOrReps(elapsedSec, false));
        // Remembers which segment index the last full refresh showed.
        lastSegment = index;

        // This is the only place the one-second loop is re-posted, and running is cleared by
        // onLocalBroadcast.
        if (running) {
            safeHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    /**
     * Sends code 4102 with the direction (true for next or skip, false for previous), then redraws
     * at once instead of waiting for the next tick.
     */
    private void refreshWithAction(boolean next) {
        sendResult(4102, next);
        refreshWorkoutInfo();
    }

    /**
     * Created in onCreate; the what codes it carries are 0, 1 and 2, and onDestroy clears every
     * pending message.
     */
    private SafeHandler<WorkoutFragment> safeHandler = null;
    private ActionReceiver<WorkoutFragment> actionReceiver = null;
    String[] workoutNames;
    int[] workoutIcons;
    PulseDrawable pulseBackground = null;
    ImageView mapRippleIcon;
    LocationLiveTrackerView mapView = null;
    View noGpsView = null;
    /**
     * Built in onCreateView and used by onStart to register actionReceiver for the workout-update
     * broadcast.
     */
    private IntentFilter updateFilter;
    /**
     * Set only through setWorkout; most refresh, pause and lock paths read it without a null
     * check, so it has to be set before the view is created.
     */
    private WorkoutTimer workoutSession = null;
    /**
     * Whether the user chose lock mode; loaded from WorkoutCache, changed only when setLocked is
     * called with remember true, and saved in onPause.
     */
    private boolean screenLocked = false;
    /**
     * Whether the map is open; loaded from WorkoutCache, changed only when applyMapState is called
     * with remember true, and saved in onPause.
     */
    private boolean mapVisible = false;
    /**
     * Last non-negative GPS level passed to updateGpsSignal, reused when a later call passes a
     * negative level.
     */
    int gpsLevel = 0;
    int lastGpsLevel = -1;
    /**
     * -1 means no speed seen yet, 0 means moving, and a positive value is the elapsedRealtime at
     * which a zero speed began; see the hold logic in refreshWorkoutInfo.
     */
    private long zeroSpeedSince = -1;
    /**
     * True once the map button has been tapped in any session; it keeps the GPS pulse from
     * starting again.
     */
    boolean mapEnabled = false;
    private boolean satelliteMode = false;
    /**
     * The Bundle from onCreateView, handed to the map view's onCreate when the stub is inflated
     * later.
     */
    private Bundle savedState = null;

    private boolean canShowGuide = false;
    private boolean autoStart = false;
    /**
     * Keeps the one-second refresh loop going; set by setWorkout and cleared by the first update
     * broadcast.
     */
    private boolean running = false;

    /**
     * Index of the segment shown by the last full refresh, -1 before any.
     */
    int lastSegment = -1;

    ViewStub mapStub;

    //01-Progress
    ProgressSegmentView segmentsView;
    ImageView gpsSignalIcon;
    TextView gpsText;
    ImageView nextWorkoutIcon;
    TextView timeLeftText;
    ImageView settingsIcon;
    TextView clockText;
    TextView totalProgressText;
    ImageView preWorkoutIcon;
    ProgressRectFrameLayout progressFrame;

    //02-Guide
    TextView distanceText;
    TextView distanceLabel;
    TextView statusText;
    TextView speedText;
    TextView speedLabel;
    TextView calorieText;
    TextView calorieLabel;
    TextView timeText;
    TextView timeLabel;
    View separator1;
    View separator2;
    View separator3;
    TextView skipButton;

    //bottom
    ImageView pauseIcon;
    ImageView lockIcon;
    ImageView mapIcon;

    //00-Map
    ImageView mapLocateIcon;
    ImageView mapCloseIcon;
    ImageView mapPauseIcon;
    ImageView mapLockIcon;
    ImageView mapSatelliteIcon;
    TextView fakeTotalProgress;
    Group noMapGroup;

    int colorWhite50;
    int colorWhite;
    int colorWarmCool;
    int colorWalk;
    int colorWalkFast;
    int colorRed;
    int colorWhite20;

    /**
     * Switches between the full data layout and the map layout. mapUp shows the map (or the no-GPS
     * panel) and hides the progress views; showControls lets the map buttons follow the map's
     * visibility; remember stores mapUp as the state saved in onPause. The host always gets code
     * 4101 with mapUp.
     */
    private void applyMapState(boolean mapUp, boolean showControls, boolean remember) {
        if (remember) {
            mapVisible = mapUp;
        }
        int mapVisibility;
        // A closed map is INVISIBLE when the live map exists, so it keeps its layout and state,
        // and GONE when it was never inflated or the no-GPS panel is used.
        if (mapUp) {
            mapVisibility = View.VISIBLE;
        } else if (mapView == null) {
            mapVisibility = View.GONE;
        } else {
            mapVisibility = View.INVISIBLE;
        }

        // Map buttons stay INVISIBLE unless showControls is set, which is how locking hides them
        // while the map stays up.
        int controlVisibility = View.INVISIBLE;
        if (showControls) {
            controlVisibility = mapVisibility;
        }

        int visible = View.GONE;
        if (mapUp) {
            visible = View.VISIBLE;
        }
        int dataVisibility = View.VISIBLE;
        if (mapUp) {
            dataVisibility = View.GONE;
        }
        int fakeProgressVisibility = View.INVISIBLE;
        if (mapUp) {
            fakeProgressVisibility = View.GONE;
        }

        // Text sizes and separator heights change with the map, since only the data row stays on
        // screen under it.
        Resources res = getResources();
        float clockTextSize = res.getDimension(mapUp ? R.dimen.tv_time_text_size_small : R.dimen.tv_time_text_size);
        float dataTextSize = res.getDimension(mapUp ? R.dimen.data_distance_text_size_big : R.dimen.data_distance_text_size);
        int separatorHeight = res.getDimensionPixelSize(mapUp ? R.dimen.data_separator_height_small : R.dimen.data_separator_height);

        mapLocateIcon.setVisibility(controlVisibility);
        mapSatelliteIcon.setVisibility(controlVisibility);
        mapCloseIcon.setVisibility(controlVisibility);
        mapPauseIcon.setVisibility(controlVisibility);
        mapLockIcon.setVisibility(controlVisibility);

        // With a live map the pace and calorie columns are hidden under it and the track overlay
        // shows only while the controls are hidden. The no-GPS panel hides distance and pace
        // instead and never shows the locate or satellite buttons.
        if (mapView != null) {
            mapView.setVisibility(mapVisibility);
            separator1.setVisibility(dataVisibility);
            speedText.setVisibility(dataVisibility);
            speedLabel.setVisibility(dataVisibility);
            separator2.setVisibility(dataVisibility);
            calorieText.setVisibility(dataVisibility);
            calorieLabel.setVisibility(dataVisibility);
            if (showControls) {
                mapView.hideTrackView();
            } else {
                mapView.showTrackView();
            }
        } else if (noGpsView != null) {// no gps
            noGpsView.setVisibility(mapVisibility);
            mapLocateIcon.setVisibility(View.GONE);
            mapSatelliteIcon.setVisibility(View.GONE);

            distanceText.setVisibility(dataVisibility);
            distanceLabel.setVisibility(dataVisibility);

            separator1.setVisibility(dataVisibility);
            speedText.setVisibility(dataVisibility);
            speedLabel.setVisibility(dataVisibility);
            separator2.setVisibility(dataVisibility);
        }

        separator3.setVisibility(mapVisibility);
        timeText.setVisibility(visible);
        timeLabel.setVisibility(visible);

        clockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockTextSize);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        distanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        calorieText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);

        separator1.getLayoutParams().height = separatorHeight;
        separator2.getLayoutParams().height = separatorHeight;
        separator3.getLayoutParams().height = separatorHeight;

        fakeTotalProgress.setVisibility(fakeProgressVisibility);

        //for 00-Map
        if (ViewHelper.updateVisibilityTag(gpsSignalIcon, View.VISIBLE, false)) {
            // Only views whose visibility tag matches VISIBLE are changed here, so icons tagged
            // hidden by refreshWorkoutInfo or bindViews stay hidden when the map closes.
            gpsSignalIcon.setVisibility(dataVisibility);
        }
        if (ViewHelper.updateVisibilityTag(gpsText, View.VISIBLE, false)) {
            gpsText.setVisibility(dataVisibility);
        }
        timeLeftText.setVisibility(dataVisibility);
        settingsIcon.setVisibility(dataVisibility);
        noMapGroup.setVisibility(dataVisibility);
        progressFrame.setVisibility(dataVisibility);
        if (ViewHelper.updateVisibilityTag(lockIcon, View.VISIBLE, false)) {
            lockIcon.setVisibility(dataVisibility);
        }
        pauseIcon.setVisibility(dataVisibility);
        if (ViewHelper.updateVisibilityTag(mapIcon, View.VISIBLE, false)) {
            mapIcon.setVisibility(dataVisibility);
        }
        if (ViewHelper.updateVisibilityTag(mapRippleIcon, View.VISIBLE, false)) {
            mapRippleIcon.setVisibility(dataVisibility);
        }

        // The host is sent the map state even when nothing else changed.
        sendResult(4101, mapUp);
    }

    /**
     * Inflates the map stub at most once: the guard needs the stub and neither inflated view,
     * since a ViewStub cannot be inflated twice. Treadmill mode inflates the no-GPS panel, and
     * other modes inflate the live tracker.
     */
    private void initMapView(Context context) {
        if (mapStub != null && mapView == null && noGpsView == null) {
            if (!WorkoutUtils.isTreadmill(context)) {
                mapStub.setLayoutResource(R.layout.common_gps_live);
                // Both inflated views start GONE, and applyMapState decides later when they
                // appear.
                mapView = (LocationLiveTrackerView) mapStub.inflate();

                if (mapView != null) {
                    mapView.setVisibility(View.GONE);
                    // The tracker is created after the fragment has started and resumed, so it is
                    // given onCreate and onResume here; the fragment's own lifecycle methods only
                    // forward to a map that already exists.
                    mapView.onCreate(savedState);
                    mapView.onResume();
                    mapView.initTrackView(mapView.getContext());
                }
            } else {
                mapStub.setLayoutResource(R.layout.common_no_gps);
                noGpsView = mapStub.inflate();
                if (noGpsView != null) {
                    noGpsView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Looks up every view from the inflated layout; the progress texts and the previous/next icons
     * are found inside progressFrame. Must run before loadResources and setupViews, which use
     * these fields.
     */
    private void bindViews(View content) {
        Context context = getContext();
        //01-Progress
        segmentsView = (ProgressSegmentView) content.findViewById(R.id.ps_progress);
        gpsSignalIcon = (ImageView) content.findViewById(R.id.iv_gps_signal);
        gpsText = (TextView) content.findViewById(R.id.tv_gps);
        timeLeftText = (TextView) content.findViewById(R.id.tv_time_left);
        settingsIcon = (ImageView) content.findViewById(R.id.iv_settings);

        progressFrame = (ProgressRectFrameLayout) content.findViewById(R.id.prl_progress);
        statusText = (TextView) content.findViewById(R.id.tv_workout_status);
        clockText = (TextView) content.findViewById(R.id.tv_time);
        totalProgressText = (TextView) progressFrame.findViewById(R.id.tv_total_progress);
        preWorkoutIcon = (ImageView) progressFrame.findViewById(R.id.iv_pre_workout);
        nextWorkoutIcon = (ImageView) progressFrame.findViewById(R.id.iv_nxt_workout);
        //02-Guide
        speedText = (TextView) content.findViewById(R.id.data_speed);
        speedLabel = (TextView) content.findViewById(R.id.tv_label_speed);
        distanceText = (TextView) content.findViewById(R.id.data_distance);
        distanceLabel = (TextView) content.findViewById(R.id.tv_label_distance);
        calorieText = (TextView) content.findViewById(R.id.data_calorie);
        calorieLabel = (TextView) content.findViewById(R.id.tv_label_kcal);
        timeText = (TextView) content.findViewById(R.id.data_time);
        timeLabel = (TextView) content.findViewById(R.id.tv_label_time);
        separator1 = content.findViewById(R.id.separator_1);
        separator2 = content.findViewById(R.id.separator_2);
        separator3 = content.findViewById(R.id.separator_3);

        //Bottom
        pauseIcon = (ImageView) content.findViewById(R.id.iv_pause);
        lockIcon = (ImageView) content.findViewById(R.id.iv_lock);
        
        mapRippleIcon = (ImageView) content.findViewById(R.id.iv_map_ripple);
        mapIcon = (ImageView) content.findViewById(R.id.iv_map);
        // On a treadmill the map buttons are removed and the lock button is made 86dp square, and
        // their GONE tags are recorded so later tag checks leave them hidden.
        if (WorkoutUtils.isTreadmill(context)) {
            mapRippleIcon.setVisibility(View.GONE);
            mapIcon.setVisibility(View.GONE);
            lockIcon.getLayoutParams().width = DensityUtil.dpToPx(86.0F, context);
            lockIcon.getLayoutParams().height = DensityUtil.dpToPx(86.0F, context);
            ViewHelper.updateVisibilityTag(mapRippleIcon,View.GONE,true);
            ViewHelper.updateVisibilityTag(mapIcon,View.GONE,true);
        }
        skipButton = (TextView) content.findViewById(R.id.tv_skip);

        mapLocateIcon = (ImageView) content.findViewById(R.id.iv_map_locate);
        mapCloseIcon = (ImageView) content.findViewById(R.id.iv_map_close);
        mapPauseIcon = (ImageView) content.findViewById(R.id.iv_map_pause);
        mapLockIcon = (ImageView) content.findViewById(R.id.iv_map_lock);
        mapSatelliteIcon = (ImageView) content.findViewById(R.id.iv_map_satellite);
        fakeTotalProgress = (TextView) content.findViewById(R.id.tv_fake_total_progress);
        noMapGroup = (Group) content.findViewById(R.id.cg_no_map);
        mapStub = (ViewStub) content.findViewById(R.id.lt_map);
    }

    /**
     * Caches colors, the saved map, lock and map-shown flags, and the segment name and icon tables
     * indexed by segment type.
     */
    private void loadResources(Context context) {
        colorWhite50 = ContextCompat.getColor(context, R.color.white_50);
        colorWhite = ContextCompat.getColor(context, R.color.white);
        colorWarmCool = ContextCompat.getColor(context, R.color.wp_lock_progress_warm_cool);
        colorWalk = ContextCompat.getColor(context, R.color.wp_lock_progress_walk);
        colorWalkFast = ContextCompat.getColor(context, R.color.wp_lock_progress_walk_fast);
        colorRed = ContextCompat.getColor(context, R.color.wp_red_1);
        colorWhite20 = ContextCompat.getColor(context, R.color.white_20);

        // The mapped-clicked flag, the lock state and the map state are read here; the last two
        // are written back in onPause.
        mapEnabled = WorkoutUtils.mapClicked(context, null);
        screenLocked = WorkoutCache.workoutScreenLocked(context, null);
        mapVisible = WorkoutCache.mapShowing(context, null);

        String text = getString(R.string.walk_normal);
        // Level 3 from getLowLevel swaps the walking name used for segment type 1.
        if (WorkoutUtils.getLowLevel(context, false) == 3) {
            text = getString(R.string.walking_type);
        }
        // Index order 0 warm up, 1 walk, 2 walk fast, 3 cool down matches the segment type numbers
        // read in refreshWorkoutInfo.
        workoutNames = new String[]{getString(R.string.warm_up), text, getString(R.string.walk_fast), getString(R.string.cool_down)};
        workoutIcons = new int[]{R.drawable.bg_count_down, R.drawable.bg_count_down, R.drawable.bg_count_down, R.drawable.bg_workout};
    }

    /**
     * Wires clicks, sets the first map layout and fills every data view with zero values before
     * the first refresh runs.
     */
    private void setupViews(Context context) {
        settingsIcon.setOnClickListener(this);
        preWorkoutIcon.setOnClickListener(this);
        nextWorkoutIcon.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);
        lockIcon.setOnClickListener(this);
        mapIcon.setOnClickListener(this);
        mapLocateIcon.setOnClickListener(this);
        mapCloseIcon.setOnClickListener(this);
        mapPauseIcon.setOnClickListener(this);
        mapLockIcon.setOnClickListener(this);
        mapSatelliteIcon.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        // The pulsing background is only added while the map button has never been tapped;
        // updateGpsAnimation starts and stops it.
        if (mapRippleIcon != null && !WorkoutUtils.mapClicked(context, null)) {
            float width = DensityUtil.dpToPx(50.0F, context);
            float height = DensityUtil.dpToPx(30.0F, context);
            pulseBackground = new PulseDrawable(width, height);
            mapRippleIcon.setBackground(pulseBackground);
        }

        //init all the views
        applyMapState(false, false, false);

        WorkoutUtils.applyTextViewState(statusText, true);
        WorkoutUtils.applyTextViewState(clockText, false);
        WorkoutUtils.applyTextViewState(totalProgressText, false);
        WorkoutUtils.applyTextViewState(distanceText, false);
        WorkoutUtils.applyTextViewState(speedText, false);
        WorkoutUtils.applyTextViewState(calorieText, false);
        WorkoutUtils.applyTextViewState(timeText, false);

        //init 01 progress
        if (workoutSession != null) {
            // Segment durations are only set when setWorkout ran before the view was created.
            segmentsView.setSegments(workoutSession.getDurations());
        }

        if (skipButton != null) {
            skipButton.setText(context.getString(R.string.skip));
        }

        String text = String.format(WorkoutUtils.getDefaultLocale(), "%d", 0);
        distanceText.setText(text);
        speedText.setText(text);
        calorieText.setText(text);
        timeText.setText(WorkoutUtils.formatTimeOrReps(0, false));
        gpsSignalIcon.setImageResource(R.drawable.gps_signal_0);
        gpsText.setTextColor(ContextCompat.getColor(context, R.color.white_20));
    }

    /**
     * The handler is made here, before onCreateView posts its first messages to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        safeHandler = new SafeHandler<WorkoutFragment>(this);
    }

    /**
     * Sets up the views in the order bind, load, setup, then posts messages: 0 at once when
     * autoStart is set, 1 (map inflation) after 50 ms and 2 (restore pause or lock) after 100 ms.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();

        View content = inflater.inflate(R.layout.fragment_workout_normal, container, false);
        canShowGuide = WorkoutUtils.canShowGuide(context, false);
        // Kept for initMapView, which runs after this method returns.
        this.savedState = savedInstanceState;

        // init the content views
        bindViews(content);
        loadResources(context);
        setupViews(context);

        actionReceiver = new ActionReceiver<WorkoutFragment>(this);
        updateFilter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");

        // autoStart only has effect when setWorkout was called before this method.
        if (autoStart) {
            safeHandler.sendEmptyMessage(0);
        }

        // Map inflation and state restore are posted a little later, not run inline, so the layout
        // is already attached when they run.
        safeHandler.sendEmptyMessageDelayed(1, 50L);
        safeHandler.sendEmptyMessageDelayed(2, 100L);
        return content;
    }

    /**
     * While the map is closed, returns the vertical center of the pause button; with the map open,
     * returns a point 40% down the map pause button. It returns 0.8 when the map has no height yet
     * and 0.75 when neither button applies.
     */
    public float getMapTop() {
        if (pauseIcon != null && !mapVisible) {
            return pauseIcon.getY() + pauseIcon.getHeight() / 2;
        } else if (mapPauseIcon != null && mapVisible) {
            int height = mapView != null ? mapView.getHeight() : 0;
            // A zero map height means it is not laid out yet, so the button position would not be
            // usable.
            if (height == 0) {
                return 0.8f;
            }
            return mapPauseIcon.getY() + mapPauseIcon.getHeight() * 0.4f;
        }

        return 0.75f;
    }

    /**
     * The map is destroyed and dropped, and every pending message is removed, so no refresh,
     * inflation or restore runs after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        safeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The receiver is also unregistered in onStop; this call covers view teardown without a stop.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
    }

    /**
     * Ignores messages once detached, since every case needs a context. What 2 pauses a running
     * session, or otherwise reapplies the saved lock without storing it again; what 0 runs one
     * refresh; what 1 inflates the map.
     */
    @Override
    public void onMessage(Message msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        switch (msg.what) {
            case 2:
                if (workoutSession != null && workoutSession.getCurrent().isRunning()) {
                    setPaused(true);
                } else if (screenLocked) {
                    setLocked(true, false);
                }
                break;
            case 0:
                refreshWorkoutInfo();
                break;
            case 1:
                initMapView(context);
                break;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Lock and map state are saved only when the session has nothing pending, and the map is
     * paused with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null && workoutSession != null && !workoutSession.hasPending()) {
            WorkoutCache.workoutScreenLocked(context, screenLocked);
            WorkoutCache.mapShowing(context, mapVisible);
        }

        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * The map is resumed first, then a refresh runs at once so the screen is current on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        refreshWorkoutInfo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Registers for update broadcasts only while started, and re-enables map drawing before
     * starting the map.
     */
    @Override
    public void onStart() {
        super.onStart();
        Context context = getContext();
        if (actionReceiver != null && updateFilter != null && context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(actionReceiver, updateFilter);
        }
        if (mapView != null) {
            mapView.setShouldSkipDraw(false);
            mapView.refreshView();
            mapView.onStart();
        }
    }

    /**
     * Mirrors onStart: unregisters the receiver, turns off map drawing and stops the map.
     */
    @Override
    public void onStop() {
        super.onStop();
        Context context = getContext();
        if (actionReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(actionReceiver);
        }
        if (mapView != null) {
            mapView.setShouldSkipDraw(true);
            mapView.onStop();
        }
    }

    /**
     * The first update broadcast ends the self-timed loop and removes its pending tick; from then
     * on each broadcast drives one refresh.
     */
    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            if (running) {
                running = false;
                safeHandler.removeMessages(0);
            }
            refreshWorkoutInfo();
        }
    }

    /**
     * Must be called before onCreateView: doUpdate both asks for an immediate first refresh and
     * keeps the one-second loop running.
     */
    public void setWorkout(WorkoutTimer workout, boolean doUpdate) {
        workoutSession = workout;
        autoStart = doUpdate;
        running = doUpdate;
    }

    /**
     * Handles every wired control and then logs a labelled click event with the page name. The
     * satellite toggle and unknown ids return before logging.
     */
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        String label;
        switch (v.getId()) {
            case R.id.iv_settings:
                ContainerActivity.start(context, 2, Boolean.TRUE);
                label = "设置";
                break;
            case R.id.iv_pre_workout:
                refreshWithAction(false);
                label = "上一训练";
                break;
            case R.id.iv_nxt_workout:
                refreshWithAction(true);
                label = "下一训练";
                break;
            case R.id.iv_pause:
            case R.id.iv_map_pause:
                setPaused(true);
                label = "暂停";
                break;
            case R.id.iv_lock:
            case R.id.iv_map_lock:
                setLocked(true, true);
                label = "Lock";
                break;
            // Opening the map is remembered, marks the map as clicked in preferences and stops the
            // pulse for good.
            case R.id.iv_map:
                applyMapState(true, true, true);
                mapEnabled = true;
                WorkoutUtils.mapClicked(context, Boolean.TRUE);

                if (pulseBackground != null) {
                    pulseBackground.stop();
                }
                label = "地图";
                break;
            case R.id.iv_map_locate:
                if (mapView != null) {
                    mapView.resetCamera();
                }
                label = "定位";
                break;
            case R.id.iv_map_close:
                applyMapState(false, false, true);
                label = "关闭地图";
                break;
            // The icon shows the mode the next tap will switch to; nothing happens without a live
            // map.
            case R.id.iv_map_satellite:
                if (mapView != null) {
                    satelliteMode = !satelliteMode;
                    mapView.setFollowMode(satelliteMode);
                    int iconId = satelliteMode ? R.drawable.ic_workout_map_normal : R.drawable.ic_workout_map_satellite;
                    mapSatelliteIcon.setImageResource(iconId);
                }
                return;
            case R.id.tv_skip:
                refreshWithAction(true);
                label = "跳过Ready";
                break;
            default:
                return;
        }

        // Each case that breaks out of the switch sets label, so it is always assigned here.
        ErrorLogger.trackEventSample1(context, "点击", getPageName(), label, null);
    }

    /**
     * Shows or hides the controls for lock mode; remember decides whether the new state is saved.
     * It reapplies the map layout with controls shown only when unlocked, and for a lock it sends
     * code 4100.
     */
    public void setLocked(boolean locked, boolean remember) {
        if (remember) {
            screenLocked = locked;
        }
        int controlVisibility = View.VISIBLE;
        if (locked) {
            controlVisibility = View.INVISIBLE;
        }

        // The map stays as it is; only its buttons follow the lock.
        applyMapState(mapVisible, !locked, false);
        if (ViewHelper.updateVisibilityTag(preWorkoutIcon, View.VISIBLE, false)) {
            preWorkoutIcon.setVisibility(controlVisibility);
        }
        nextWorkoutIcon.setVisibility(controlVisibility);

        //for map
        int mapControlVisibility = controlVisibility;
        // With the map open the settings and bottom buttons stay hidden, since the map buttons
        // replace them.
        if (mapVisible) {
            mapControlVisibility = View.INVISIBLE;
        }
        settingsIcon.setVisibility(mapControlVisibility);

        // isWorkoutPaused() reports getCurrent().isRunning(); when it returns true all bottom and
        // map buttons are hidden whatever the lock state.
        if (!isWorkoutPaused()) {
            pauseIcon.setVisibility(mapControlVisibility);
            if (ViewHelper.updateVisibilityTag(lockIcon, View.VISIBLE, false)) {
                lockIcon.setVisibility(mapControlVisibility);
            }
            if (ViewHelper.updateVisibilityTag(mapIcon, View.VISIBLE, false)) {
                mapIcon.setVisibility(mapControlVisibility);
            }
            if (ViewHelper.updateVisibilityTag(mapRippleIcon, View.VISIBLE, false)) {
                mapRippleIcon.setVisibility(mapControlVisibility);
            }
            //map
            if (ViewHelper.updateVisibilityTag(mapCloseIcon, View.VISIBLE, false)) {
                mapCloseIcon.setVisibility(mapControlVisibility);
            }
            if (ViewHelper.updateVisibilityTag(mapLockIcon, View.VISIBLE, false)) {
                mapLockIcon.setVisibility(mapControlVisibility);
            }
        } else {
            pauseIcon.setVisibility(View.INVISIBLE);
            if (ViewHelper.updateVisibilityTag(lockIcon, View.VISIBLE, false)) {
                lockIcon.setVisibility(View.INVISIBLE);
            }
            if (ViewHelper.updateVisibilityTag(mapIcon, View.VISIBLE, false)) {
                mapIcon.setVisibility(View.INVISIBLE);
            }
            if (ViewHelper.updateVisibilityTag(mapRippleIcon, View.VISIBLE, false)) {
                mapRippleIcon.setVisibility(View.INVISIBLE);
            }
            //map
            if (ViewHelper.updateVisibilityTag(mapCloseIcon, View.VISIBLE, false)) {
                mapCloseIcon.setVisibility(View.INVISIBLE);
            }
            if (ViewHelper.updateVisibilityTag(mapLockIcon, View.VISIBLE, false)) {
                mapLockIcon.setVisibility(View.INVISIBLE);
            }
        }

        // The ring color follows the lock at once, without waiting for the next refresh tick.
        updateProgressColor(locked);
        if (locked) {
            sendResult(4100, Boolean.TRUE);
        }
    }

    /**
     * Sets the GPS icon and text color for a signal level. A negative level reuses the stored one,
     * but anything above 0 becomes 1; for example, stored 3 with -1 passed shows level 1. Levels 0
     * and 1 are red, 2 and 3 white.
     */
    void updateGpsSignal(boolean enabled, int level) {
        if (level >= 0) {
            gpsLevel = level;
        } else {
            level = gpsLevel;
            if (level > 0) {
                level = 1;
            }
        }
        // Red is the default, and only levels 2 and 3 change it to white.
        int color = colorRed;
        int icon;
        switch (level) {
            case 1:
                icon = R.drawable.gps_signal_1;
                break;
            case 2:
                icon = R.drawable.gps_signal_2;
                color = colorWhite;
                break;
            case 3:
                icon = R.drawable.gps_signal_3;
                color = colorWhite;
                break;
            default:
                icon = R.drawable.gps_signal_0;
                break;
        }

        // lastGpsLevel copies the stored level, not the possibly reduced one just shown.
        lastGpsLevel = gpsLevel;

        if (enabled) {//gps is enabled for speed
            gpsSignalIcon.setImageResource(icon);
            gpsText.setTextColor(color);
        } else {//gps is not enabled for speed
            gpsSignalIcon.setImageResource(R.drawable.gps_signal_0);
            gpsText.setTextColor(colorWhite20);
        }
    }

    /**
     * Does nothing unless the fragment is resumed. With speed from GPS it updates the signal and
     * runs the map pulse only for a level above 0 while the map has never been opened. Without it,
     * the signal shows level 0.
     */
    public void updateGpsAnimation(boolean speedEnabled, int gpsLevel) {
        if (!isResumed()) {
            return;
        }

        if (speedEnabled) {
            if (gpsLevel >= 0) {
                updateGpsSignal(speedEnabled, gpsLevel);
            }
            // A negative level skips the icon update and always stops the pulse.
            boolean start = gpsLevel > 0 && !mapEnabled;
            PulseDrawable drawable = pulseBackground;
            if (!start) {
                if (drawable != null) {
                    drawable.requestStop();
                }
            } else {
                if (drawable != null) {
                    drawable.start();
                }
            }
        } else {
            // This passes level 0, so the stored gpsLevel is reset as well.
            updateGpsSignal(speedEnabled, 0);
        }
    }

    /**
     * Reports the current timer's isRunning() and needs a session to be set.
     */
    private boolean isWorkoutPaused() {
        return workoutSession.getCurrent().isRunning();
    }

    /**
     * Uses the host activity's page name when it has one, for click tracking.
     */
    public String getPageName() {
        Activity activity = getActivity();
        if (activity instanceof steptracker.stepcounter.pedometer.BaseActivity)
            return ((steptracker.stepcounter.pedometer.BaseActivity) activity).getPageName();
        return "WorkoutContent";
    }

    public String getHeaderTitle() {
        return null;
    }

    /**
     * When the map buttons are visible, back closes the map, remembers that, and consumes the
     * event.
     */
    @Override
    public boolean handleBackNav() {
        if (mapCloseIcon != null && mapCloseIcon.getVisibility() == View.VISIBLE) {//is map showing
            applyMapState(false, false, true);
            return true;
        } else {
            return super.handleBackNav();
        }
    }

    /**
     * Compares the request with !isRunning() and, on a mismatch, logs it and follows the request,
     * so after this check shouldPause always equals paused. A pause sends code 4097, and a resume
     * reapplies the saved lock without storing it again.
     */
    public void setPaused(boolean paused) {
        boolean shouldPause = !workoutSession.getCurrent().isRunning();
        if (paused != shouldPause) {
            Log.e("ContentFragment", "want pause " + paused + " when should " + shouldPause);
            shouldPause = paused;
        }
        if (paused) {
            sendResult(4097, Boolean.TRUE);
        }
        if (!shouldPause && screenLocked) {
            setLocked(true, false);
        }
    }

    /**
     * Hides the bottom controls and map buttons while paused and shows them otherwise, but keeps
     * them hidden while the map is open, then refreshes at once.
     */
    public void updatePause(boolean pause) {
        int visible = View.VISIBLE;
        if (pause) {
            visible = View.INVISIBLE;
        }
        applyMapState(mapVisible, !pause, false);
        int intVisible = visible;
        if (mapVisible) {
            intVisible = View.INVISIBLE;
        }
        pauseIcon.setVisibility(intVisible);
        // 0 is View.VISIBLE, so only views tagged visible follow the pause state; tagged-hidden
        // buttons such as skip outside the countdown stay hidden.
        if (ViewHelper.updateVisibilityTag(lockIcon, 0, false)) {
            lockIcon.setVisibility(intVisible);
        }
        if (ViewHelper.updateVisibilityTag(mapIcon, 0, false)) {
            mapIcon.setVisibility(intVisible);
        }
        if (ViewHelper.updateVisibilityTag(mapRippleIcon, 0, false)) {
            mapRippleIcon.setVisibility(intVisible);
        }
        if (ViewHelper.updateVisibilityTag(skipButton, 0, false)) {
            skipButton.setVisibility(intVisible);
        }
        // An immediate refresh shows the new pause state without waiting for the next tick.
        refreshWorkoutInfo();
    }
}
