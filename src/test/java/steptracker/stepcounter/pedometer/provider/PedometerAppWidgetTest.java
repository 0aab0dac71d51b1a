/*
 * Checks that PedometerAppWidget1 shows today's step total in two cases. In one, the widget is
 * created over a stored record; in the other, the counter service later feeds it readings. Before
 * each test, shared state is reset. Steps are stored with StepDao under today's date key, widgets
 * are created through Robolectric's ShadowAppWidgetManager, and aaa1_tv_steps is read from the
 * widget's inflated view.
 */
package steptracker.stepcounter.pedometer.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import app.core.DateUtils;
import app.core.StepDao;
import app.util.StepUtils;
import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.service.CounterService;

/** The home-screen widget shows today's steps. */
@RunWith(RobolectricTestRunner.class)
public class PedometerAppWidgetTest {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    @Test
    public void aNewWidgetShowsTodaysSteps() {
        Application app = RuntimeEnvironment.getApplication();
        // Today's record holds 2345 steps; 9 is passed as it stands.
        StepDao.recordSteps(app, DateUtils.todayDateKey(), 9, 2345);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(PedometerAppWidget1.class, R.layout.aaa1_widget_1);
        TextView steps = widgets.getViewFor(id).findViewById(R.id.aaa1_tv_steps);
        assertEquals("2345", steps.getText().toString());
    }

    @Test
    public void aPlacedWidgetFollowsTheCounter() {
        Application app = RuntimeEnvironment.getApplication();
        StepDao.recordSteps(app, DateUtils.todayDateKey(), 9, 3456);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A shadow step-counter sensor is added so the started service has a sensor to listen to.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(PedometerAppWidget1.class, R.layout.aaa1_widget_1);
        StepUtils.startCounter(app);
        // The service is built from the intent startCounter queued, as the app would start it.
        Robolectric.buildService(CounterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // the phone's step counter reads 1000, then 144 steps later
        for (int value : new int[] {1000, 1144}) {
            // Ninety simulated seconds pass before each reading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                    .setValues(new float[] {value}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            // Three rounds of idling every looper let work posted from one looper to another run
            // through.
            for (int i = 0; i < 3; i++) {
                // the widgets are drawn on the app's worker thread, then on the main thread
                ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
            }
        }
        TextView steps = widgets.getViewFor(id).findViewById(R.id.aaa1_tv_steps);
        // The 3456 stored steps plus the 144 between the two readings give 3600; the first
        // reading, 1000, only sets the starting point.
        assertEquals("3600", steps.getText().toString());
    }
}
