/*
 * Both tests store walks at the level returned by WorkoutUtils.getPlanGoal, because that is the
 * level the history lists. The first saves one walk with a two-point route and starts the
 * container for type 13. It then polls until a RouteTrackerView appears and checks that the map
 * still has child views after a stop and restart. The second checks that the debug refresh adds
 * walks to a level that starts empty.
 */
package app.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.model.ActivityRecord;
import app.model.GeoPoint;
import app.model.TrainingRecord;
import app.util.WorkOutUtils;
import app.util.WorkoutUtils;
import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.Screen;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.view.RouteTrackerView;

/** The walk history (container type 13) lists saved walks with their route maps. */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    @Test
    public void aWalksRouteMapKeepsItsViewsWhenTheHistoryIsLeftAndShownAgain() throws InterruptedException {
        FreshState.reset();
        Application app = RuntimeEnvironment.getApplication();
        // a saved walk with a route, stored at the level the history lists (as a restore stores it)
        int level = WorkoutUtils.getPlanGoal(app);
        TrainingRecord walk = TrainingRecord.create(level, 0, 0);
        // The route list is copied into an ArrayList because Arrays.asList gives a fixed-size
        // list.
        walk.setInfo(ActivityRecord.create(1200, 900, 80, null, null, null, "", 2, true, 1500,
                new ArrayList<>(Arrays.asList(new GeoPoint(52.52, 13.40), new GeoPoint(52.53, 13.41)))));
        // Stores the walk's info string under the same level, with the current time as its time.
        WorkOutUtils.saveWorkOut(app, level, 0, 0, System.currentTimeMillis(), walk.getInfoString());
        ContainerActivity.start(app, 13, null);
        // The start call only records an intent on the shadow application; building from that
        // intent gives the screen type 13 and the null extra.
        ActivityController<ContainerActivity> screen =
                Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        RouteTrackerView map = null;
        // the history loads on a thread
        for (int i = 0; i < 100 && map == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Searched again after each idle because the map only exists once the loaded list is
            // bound; after about five seconds the loop stops and the assert below reports the
            // missing map.
            map = Screen.find(screen.get().getWindow().getDecorView(), RouteTrackerView.class);
        }
        assertNotNull(map);
        assertTrue(map.getChildCount() > 0);
        // Goes through the lifecycle that leaving and returning takes; the same map object must
        // still hold child views afterwards.
        screen.pause().stop().restart().start().resume();
        assertTrue(map.getChildCount() > 0);
    }

    @Test
    public void theDebugMenusRandomWalksAreSavedAtTheLevelTheHistoryLists() {
        FreshState.reset();
        Application app = RuntimeEnvironment.getApplication();
        int level = WorkoutUtils.getPlanGoal(app);
        assertEquals(0, WorkOutUtils.countWorkOuts(app, level, null));
        // ten days of 0 to 4 walks each; all ten empty has a chance of 1 in 5^10
        WorkoutUtils.refreshWorkouts(app);
        assertTrue(WorkOutUtils.countWorkOuts(app, level, null) > 0);
    }
}
