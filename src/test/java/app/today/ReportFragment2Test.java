/*
 * Seeds six days of steps, waits for the step cache to load them on its thread, then opens the
 * main screen on tab 1 and walks the report list. Each row holding a v_root view must show a bar
 * chart with a height. Clicking the row starts a detail activity, which is built from the captured
 * intent, idled, checked for its own chart and read as text. The rows found must give exactly
 * three pages, and the second must be today's day page.
 */
package app.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.chart.BarChartView;
import app.core.DateUtils;
import app.core.StepCache;
import app.core.StepDao;
import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.Screen;

/** Reports: the Report tab and its day, week and month pages draw bars for the steps walked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReportFragment2Test {

    @Before
    public void freshState() {
        // Runs before every test, so each test starts from FreshState.reset rather than from
        // whatever an earlier test left.
        FreshState.reset();
    }

    @Test
    public void theReportTabAndItsPagesDrawBars() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int day = 0; day < 6; day++) {
            // Day 0 is now and day 5 is five days back; for day 2 the offset is 2 * 86,400,000 =
            // 172,800,000 ms. The trailing 1000L makes the last product a long.
            long date = DateUtils.dateKeyOf(System.currentTimeMillis() - day * 24 * 3600 * 1000L);
            // The third argument is the hour, as in the today tab's edit test, so hour 10 of each
            // day gets 3000 + 1000 * day steps. Today has 3000 and five days back has 8000, and
            // the day page below must show today's 3000.
            StepDao.recordSteps(app, date, 10, 3000 + 1000 * day);
        }
        // the app loads its day list at start, on a thread
        StepCache.getInstance(app).initAsync(app, null);
        // Polls up to 100 times at 50 ms, about five seconds, and idles the main looper each round
        // so results posted back from the loading thread are delivered.
        for (int i = 0; i < 100 && StepCache.getStepList().size() < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MainActivity main = Screen.mainOnTab(1);
        RecyclerView list = Screen.find(main.getWindow().getDecorView(), RecyclerView.class);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.v_root);
            if (row != null) {
                assertTrue(Screen.find(row, BarChartView.class).getHeight() > 0);
                row.performClick();
                // getNextStartedActivity returns and consumes the intent the row click just
                // started, so each row builds its own page.
                Activity page = Robolectric.buildActivity(ReportDetailActivity.class,
                        shadowOf(main).getNextStartedActivity()).setup().get();
                // Advances the paused main looper by two seconds so delayed work on the page runs
                // before its chart is measured.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertTrue(Screen.find(page.getWindow().getDecorView(), BarChartView.class).getHeight() > 0);
                pages.add(Screen.texts(page));
            }
        }
        assertEquals(3, pages.size());
        // week, day, month: the day page shows its total
        assertTrue(pages.get(1), pages.get(1).startsWith("Today|") && pages.get(1).contains("3000 Steps"));
    }
}
