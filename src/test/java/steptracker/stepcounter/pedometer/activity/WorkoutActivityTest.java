/*
 * Drives a GPS walk of the plan end to end under Robolectric. A WorkOutService instance is created
 * directly and bound for the activity, fixes are pushed through the service's shadow
 * LocationManager, and steps are fed by raising the static StepUtils.todaySteps. The main test
 * checks distance, steps, the map's drawn points, pause and resume, the continue prompt, ending
 * through the exit screen, and the saved record and share screen. It then checks that steps taken
 * between walks are not counted. Shared statics such as LocationFilter and StepUtils carry values
 * from one step to the next, so the order of the steps matters.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.model.ActivityRecord;
import app.model.GeoPoint;
import app.model.GeoRect;
import app.today.MusicFragment;
import app.util.GeoUtils;
import app.util.LocationFilter;
import app.util.StepUtils;
import app.util.WorkOutUtils;
import app.util.WorkoutUtils;
import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.Screen;
import steptracker.stepcounter.pedometer.service.WorkOutService;
import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView;

/** A GPS walk of the plan, from its start countdown through GPS fixes and a pause to its saved result. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {

    /**
     * Advances the main looper by whole seconds and runs every task due in that span. The walk's
     * countdown and clock move forward only when the test calls this.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads a TextView's current text by its id, so shown values can be compared before and after
     * a stretch of time.
     */
    private static String text(WorkoutActivity walk, int id) {
        return ((TextView) walk.findViewById(id)).getText().toString();
    }

    @Test
    public void aWalkRunsFromItsCountdownToItsSavedResult() {
        FreshState.reset();
        Application app = RuntimeEnvironment.getApplication();
        // the plan day has no timed parts, so the walk goes on until it is ended ("keep it up")
        WorkoutUtils.keepTrackDone(app, true);
        // The shadow application denies permissions unless they are granted, so fine location is
        // granted before the walk starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is built by the test so the test holds the instance. Its LocationManager is
        // the one whose shadow later receives the simulated fixes.
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        LocationManager gps = service.getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Binding to WorkOutService from the app hands back this instance's binder, so the
        // activity and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WorkOutService.class), service.onBind(new Intent()));
        // startWorkout's intent is recorded on the shadow application, and the next line builds
        // the walk screen from it.
        WorkoutActivity.startWorkout(app, 0, false, false);
        ActivityController<WorkoutActivity> screen = Robolectric.buildActivity(WorkoutActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WorkoutActivity walk = screen.get();
        // Six seconds cover the start countdown; after them the music fragment must be in place.
        idle(6);
        // the count has run out: the walk screen and its music controls are up
        assertTrue(walk.getSupportFragmentManager().findFragmentById(R.id.fl_music_area) instanceof MusicFragment);
        // Calories are noted before any fix arrives so the later assertion can show they changed.
        String calories = text(walk, R.id.data_calorie);
        walk.findViewById(R.id.iv_map).performClick();
        // Twelve fixes are sent, each 0.00009 degrees of latitude north of the last, 8 m accurate,
        // at 1.4 m/s and 7 s apart. 0.00009 degrees of latitude is about 10 m, so the 11 gaps add
        // up to about 110 m, the distance asserted below.
        for (int i = 0; i < 12; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.52 + i * 0.00009);
            fix.setLongitude(13.40);
            fix.setAltitude(34);
            fix.setAccuracy(8);
            fix.setSpeed(1.4f);
            // Fix times step by 7000 ms, matching the 7 s idled in each round.
            fix.setTime(1_700_000_000_000L + i * 7000L);
            // Each fix is stamped with the current elapsed-realtime clock, which moves with the
            // looper idling.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            // Each round adds 12 steps to the shared counter, so 12 rounds give the 144 checked
            // below.
            StepUtils.todaySteps += 12;
            idle(7);
        }
        LocationFilter walked = LocationFilter.getInstance();
        // The total distance must be 110 m, allowing 1 m either way.
        assertEquals(110, walked.getTotalDistance(), 1);
        // getMode reports the steps counted in this walk: 12 rounds × 12 steps = 144.
        assertEquals(144, walked.getMode());
        assertTrue(walked.getSpeed() > 1);
        // The 12 rounds of 7 s each make 84 s, the least the session may count since the start.
        assertTrue(walk.session.getElapsedSinceStart() >= 84);
        assertNotEquals(calories, text(walk, R.id.data_calorie));
        LocationLiveTrackerView map = Screen.find(walk.getWindow().getDecorView(), LocationLiveTrackerView.class);
        assertEquals(11, map.drawnCount);
        walk.findViewById(R.id.iv_map_close).performClick();
        // pause: time and calories stand still under the pause cover, and run again on resume
        walk.findViewById(R.id.iv_pause).performClick();
        // One second lets the pause take effect before the time and calories are read as a
        // baseline.
        idle(1);
        int time = walk.session.getElapsedSinceStart();
        calories = text(walk, R.id.data_calorie);
        // Ten paused seconds must leave both the elapsed time and the calories unchanged.
        idle(10);
        assertEquals(time, walk.session.getElapsedSinceStart());
        assertEquals(calories, text(walk, R.id.data_calorie));
        walk.findViewById(R.id.iv_resume).performClick();
        idle(10);
        // After resuming, the 10 idled seconds must be added to the elapsed time, allowing 1 s
        // either way.
        assertEquals(time + 10, walk.session.getElapsedSinceStart(), 1);
        assertNotEquals(calories, text(walk, R.id.data_calorie));
        // the continue prompt for the unfinished walk leads back to it
        ContinueWorkoutActivity prompt = Robolectric.buildActivity(ContinueWorkoutActivity.class).setup().get();
        // The prompt's tv_quit button is the one that leads back to the walk. Its intent must
        // carry key_continue set to 1.
        prompt.findViewById(R.id.tv_quit).performClick();
        assertEquals(1, shadowOf(prompt).getNextStartedActivity().getIntExtra("key_continue", 0));
        // ending it: pause, end, confirm; the walk is saved and its share and result screens open
        walk.findViewById(R.id.iv_pause).performClick();
        idle(1);
        // End starts ExitWorkoutActivity for a result. The test builds that screen from the
        // recorded intent, taps its quit button and passes its result code and data back to the
        // walk with receiveResult, as the system would.
        walk.findViewById(R.id.iv_end).performClick();
        Intent ask = shadowOf(walk).getNextStartedActivityForResult().intent;
        ExitWorkoutActivity exit = Robolectric.buildActivity(ExitWorkoutActivity.class, ask).setup().get();
        exit.findViewById(R.id.tv_quit).performClick();
        shadowOf(walk).receiveResult(ask, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        // One second lets the walk act on the exit result and finish.
        idle(1);
        assertTrue(walk.isFinishing());
        // The walk screen goes through pause, stop and destroy before the saved record is read.
        screen.pause().stop().destroy();
        // The next start on the application is the share screen. Its key_date extra is the key
        // that loads the saved walk.
        Intent share = shadowOf(app).getNextStartedActivity();
        ActivityRecord saved = WorkOutUtils.loadWorkOutByDate(app, share.getLongExtra("key_date", 0)).getInfo();
        // The saved step count matches the 144 steps fed in during the fixes.
        assertEquals(144, saved.stepCount);
        assertTrue(saved.time >= 100);
        // the distance walked past the plan's (empty) segments is saved, and shown on Share
        assertEquals(110, saved.dist, 1);
        // The share screen is built from the recorded intent.
        ShareActivity shared = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // Screen.texts(shared) is also the failure message, so a mismatch prints every text the
        // screen shows.
        assertTrue(Screen.texts(shared), Screen.texts(shared).contains("0.07"));
        // Setting up the share screen itself starts ResultActivity.
        assertEquals(ResultActivity.class.getName(), shadowOf(shared).getNextStartedActivity().getComponent().getClassName());
        // steps walked between two walks are not counted in the next one
        StepUtils.todaySteps += 500;
        LocationFilter.reset(); // as the walk's info page does before a walk
        // The second walk is started the same way as the first, after the filter reset.
        WorkoutActivity.startWorkout(app, 0, false, false);
        ActivityController<WorkoutActivity> next = Robolectric.buildActivity(WorkoutActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(6);
        StepUtils.todaySteps += 12;
        idle(2);
        // Only the 12 steps added after the second countdown count, so getMode must read 12 and
        // not 512.
        assertEquals(12, LocationFilter.getInstance().getMode());
        next.pause().stop().destroy();
    }

    @Test
    public void aSavedRouteDropsAPointThatLiesOnItsLine() {
        List<GeoPoint> route = new ArrayList<>(Arrays.asList(new GeoPoint(0, 0), new GeoPoint(0.0031, 0.001),
                new GeoPoint(0.00298, 0.002), new GeoPoint(0.003, 0.003), new GeoPoint(0, 0.004)));
        // The third point sits 0.00007 degrees of latitude, about 8 m, off the straight line
        // between its neighbours, which is inside the tolerance of 10. It is dropped, and 4 of the
        // 5 points remain.
        List<GeoPoint> kept = GeoUtils.simplifyPolyline(route, 10, new GeoRect());
        assertEquals(4, kept.size());
        assertFalse(kept.contains(route.get(2)));
    }

    /** The walk's map stops taking location updates once the walk screen is closed. */
    @Test
    public void theWalkMapLeavesNoReceiverBehind() {
        FreshState.reset();
        Application app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps its receivers in the private mActions map, keyed by action.
        // The map is read by reflection so the count can be compared before and after the walk.
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mActions");
        String update = "com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE";
        // An action that has no receivers has no key in the map, so a missing key counts as 0.
        int before = actions.containsKey(update) ? actions.get(update).size() : 0;
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        // This test sets up no permission and no GPS provider. The map only has to appear and then
        // be torn down.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WorkOutService.class), service.onBind(new Intent()));
        WorkoutActivity.startWorkout(app, 0, false, false);
        ActivityController<WorkoutActivity> screen = Robolectric.buildActivity(WorkoutActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(6);
        screen.get().findViewById(R.id.iv_map).performClick();
        assertNotNull(Screen.find(screen.get().getWindow().getDecorView(), LocationLiveTrackerView.class));
        // Destroying the walk screen must unregister the map's receiver, which brings the count
        // back to its value before the walk.
        screen.pause().stop().destroy();
        assertEquals(before, actions.containsKey(update) ? actions.get(update).size() : 0);
    }
}
