package app.today;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.DateUtils;
import app.core.StepDao;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.Screen;
import steptracker.stepcounter.pedometer.FreshState;

/** Today: the first tab shows today's steps, with their distance and calories. */
@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    @Test
    public void showsTodaysStepsDistanceAndCalories() {
        Application app = RuntimeEnvironment.getApplication();
        StepDao.recordSteps(app, DateUtils.todayDateKey(), 9, 4321);
        MainActivity main = Screen.mainOnTab(0);
        String shown = Screen.texts(main);
        assertTrue(shown, shown.contains("4321"));
        // distance, calories and walking time of those steps, with the default stride
        assertTrue(shown, shown.matches(".*\\|1\\.83\\|miles\\|[1-9]\\d*\\.\\d\\|0h 43min\\|.*"));
    }
}
