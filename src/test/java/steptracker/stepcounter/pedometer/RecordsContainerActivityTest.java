/*
 * Seeds step records for yesterday and today, then waits for the app's background day list to
 * load. It then opens the history screen and checks that yesterday's total is among its visible
 * texts. The tall screen qualifier gives the list room to lay out its rows, since only shown views
 * are read.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.core.DateUtils;
import app.core.StepCache;
import app.core.StepDao;

/** Records: the history lists the steps of the days walked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class RecordsContainerActivityTest {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    @Test
    public void theHistoryListsEarlierDays() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The key for yesterday is taken from the current time minus 24 hours.
        long yesterday = DateUtils.dateKeyOf(System.currentTimeMillis() - 24 * 3600 * 1000L);
        StepDao.recordSteps(app, yesterday, 10, 5678);
        StepDao.recordSteps(app, DateUtils.todayDateKey(), 9, 1234);
        // the app loads its day list at start, on a thread
        StepCache.getInstance(app).initAsync(app, null);
        // Polls at most 100 times with 50 ms sleeps, about five seconds in all, until both seeded
        // days are in the list; idling the main looper each round runs anything the loader posts
        // back to it.
        for (int i = 0; i < 100 && StepCache.getStepList().size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecordsContainerActivity activity = Robolectric.setupActivity(RecordsContainerActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String shown = Screen.texts(activity);
        // Screen.texts removes digit grouping, so 5678 matches even when it is shown as 5,678.
        assertTrue(shown, shown.contains("5678"));
    }
}
