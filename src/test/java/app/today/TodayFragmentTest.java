package app.today;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.DateUtils;
import app.core.StepDao;
import app.util.StepUtils;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.Screen;

/** Today: the first tab shows today's steps against the goal. */
@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    @Test
    public void showsTodaysStepsAndTheGoal() {
        Application app = RuntimeEnvironment.getApplication();
        StepUtils.setGoal(app, 8000);
        StepDao.recordSteps(app, DateUtils.todayDateKey(), 9, 4321);
        StepUtils.loadDate = -1;
        MainActivity main = Screen.mainOnTab(0);
        String shown = Screen.texts(main);
        assertTrue(shown, shown.contains("4321"));
        assertTrue(shown, shown.contains("8000"));
    }
}
