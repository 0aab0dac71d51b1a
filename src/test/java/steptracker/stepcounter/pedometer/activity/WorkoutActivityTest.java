package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import android.view.View;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.service.WorkOutService;

/** A GPS walk of the plan starts: the walk service takes it over and the start countdown shows. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {

    @Test
    public void startingAWalkHandsItToTheWalkService() {
        Application app = RuntimeEnvironment.getApplication();
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WorkOutService.class), service.onBind(new Intent()));
        Intent intent = new Intent(app, WorkoutActivity.class).putExtra("key_pos", 0);
        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WorkOutService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNotNull(service.getWorkout());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_count_down).getVisibility());
    }
}
