/*
 * Robolectric tests of step counting. The service is started through StepUtils.startCounter, a
 * shadow TYPE_STEP_COUNTER sensor sends readings with simulated time between them, and today's
 * total is read back from StepDao. setUp resets shared state and registers the sensor before each
 * test. start() must come before reading(), or no listener receives the events. The last four
 * tests call CounterService's hard-reading fields, StepCalculator, StepCache, UsageProfile and
 * SpeedMeter directly.
 */
package steptracker.stepcounter.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;

import app.core.DateUtils;
import app.core.StepCache;
import app.core.StepDao;
import app.model.UsageProfile;
import app.util.SpeedMeter;
import app.util.StepUtils;
import app.util.UnitConverter;
import calc.StepProcessor;
import steptracker.stepcounter.pedometer.FreshState;

/** Step counting: the service turns the phone's step counter readings into today's record. */
@RunWith(RobolectricTestRunner.class)
public class CounterServiceTest {

    private Application app;
    private SensorManager sensorManager;
    private Sensor counter;

    @Before
    public void setUp() {
        FreshState.reset();
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(counter);
    }

    /** Starts the service the way the app does and lets it set itself up. */
    private ServiceController<CounterService> start() {
        StepUtils.startCounter(app);
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<CounterService> controller =
                Robolectric.buildService(CounterService.class, intent).create().startCommand(0, 1);
        // Idling lets setup work the service posted run, so its sensor listener is in place before
        // any reading.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The counter reads value after the given seconds. */
    private void reading(int value, int afterSeconds) {
        // The clock is moved first, so the event's timestamp carries the gap. The idle after the
        // event lets the service handle it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(afterSeconds));
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(counter).setValues(new float[] {value})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int todaySteps() {
        UsageProfile today = StepDao.queryByDate(app, DateUtils.todayDateKey());
        // No record for today counts as 0 steps.
        return today == null ? 0 : today.getTotalCount();
    }

    @Test
    public void countsTheStepsWalkedAndKeepsThemWhenPaused() {
        ServiceController<CounterService> controller = start();
        reading(1000, 1);
        reading(1050, 60);
        app.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_PAUSE_STEP_COUNTER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // The first reading, 1000, sets the starting point, and 1050 a minute later adds 50. The
        // 50 stay after the pause broadcast stops the service and it is destroyed.
        assertEquals(50, todaySteps());
    }

    @Test
    public void aBurstTooFastForWalkingIsDroppedAndCountingGoesOnAfterIt() {
        ServiceController<CounterService> controller = start();
        reading(1000, 1);
        // A jump of 500 in one second is dropped. Counting then resumes from 1500, so 1560 a
        // minute later adds 60 and the total is 60.
        reading(1500, 1);
        reading(1560, 60);
        controller.destroy();
        assertEquals(60, todaySteps());
    }

    @Test
    public void resetClearsTodaysSteps() {
        ServiceController<CounterService> controller = start();
        reading(1000, 1);
        reading(1050, 60);
        // Resetting after 50 counted steps leaves today at 0.
        StepUtils.resetTodayData(app);
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        assertEquals(0, todaySteps());
    }

    @Test
    public void softCountingTakesARestartedCounterFromZero() {
        // The service is built without a start intent; its last hard-reading fields are then set
        // directly.
        CounterService service = Robolectric.buildService(CounterService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        service.lastHardTime = SystemClock.elapsedRealtime() - 60000;
        service.lastHardDate = System.currentTimeMillis() - 60000;
        // The stored reading is 5000 from a minute ago, and the sample reads 120. The result is
        // 120 steps, and 120 becomes the stored reading, so a drop is counted from zero.
        service.lastHardStep = 5000;
        int steps = new StepCalculator().calculateSteps(
                new StepProcessor.StepSample(120, 120, 60000), service);
        assertEquals(120, steps);
        assertEquals(120, service.lastHardStep);
    }

    @Test
    public void aDayBelowARaisedGoalEndsTheStreak() {
        long yesterday = DateUtils.dateKeyOf(System.currentTimeMillis() - 24 * 3600 * 1000L);
        ArrayList<UsageProfile> days = new ArrayList<>();
        // Yesterday's 7000 steps give previousRank 1 under the current goal. After the goal is
        // raised to 8000, the same day falls short and the rank drops to 0.
        days.add(StepDao.recordSteps(app, yesterday, 10, 7000));
        StepCache.getInstance(app).applyList(app, days, DateUtils.todayDateKey(), null, true, false);
        assertEquals(1, StepUtils.previousRank);
        StepUtils.setGoal(app, 8000);
        StepCache.getInstance(app).applyList(app, days, DateUtils.todayDateKey(), null, true, false);
        assertEquals(0, StepUtils.previousRank);
    }

    @Test
    public void stepsCountedWithTheScreenOffAddToTheDayTotal() {
        long now = System.currentTimeMillis();
        UsageProfile today = new UsageProfile(app, now);
        today.recordUsage(app, now, 100, 60000);
        UsageProfile screenOff = new UsageProfile(app, now);
        screenOff.recordUsage(app, now, 50, 30000);
        // 100 steps plus 50 counted with the screen off gives 150.
        today.addCounts(app, screenOff);
        assertEquals(150, today.getTotalCount());
    }

    @Test
    public void stepsWithoutTimingDoNotRaiseTheWalkingSpeed() {
        SpeedMeter.reset();
        // The first record has 500 steps and no time. The expected speed matches only the five
        // timed records: 5 × 2 = 10 steps over 5 × 1000 ms = 5 s.
        SpeedMeter.recordAndGetSpeed(app, 500, 0);
        double speed = 0;
        for (int i = 0; i < 5; i++) {
            speed = SpeedMeter.recordAndGetSpeed(app, 2, 1000);
        }
        assertEquals(UnitConverter.getInstance(app).calculate(10, 5).speed, speed, 0.01);
    }
}
