/*
 * Checks under Robolectric how the saved unit setting and the static step counters in StepUtils
 * decide the reached level of two achievements, loaded by id. The same history is read twice with
 * one input changed, so each assertion pins a single rule.
 */
package achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.StepUtils;

/** How the step history and today's count reach the levels of the achievements. */
@RunWith(RobolectricTestRunner.class)
public class AchievementRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    @Before
    public void freshHistory() {
        // Runs before and after each test: it clears the main preferences, reloads the achievement
        // data and zeroes every static counter, so no test sees another's history.
        StepUtils.getMainPrefs(app).edit().clear().commit();
        AchievementData.reload(app);
        StepUtils.todaySteps = 0;
        StepUtils.lastGoalCount = 0;
        StepUtils.lastCalories = 0;
        StepUtils.previousRank = 0;
        StepUtils.lastActiveDays = 0;
    }

    @Test
    public void distanceBadgesFollowTheUnitSetting() {
        StepUtils.lastCalories = 4.9; // km walked before today: 3.04 miles
        // The same distance: the default unit reaches no level (-1), while key_unit_type 1 reaches
        // the first (0).
        assertEquals(-1, AchievementData.load(app, 4).getReachedIndex());
        StepUtils.getMainPrefs(app).edit().putInt("key_unit_type", 1).commit();
        assertEquals(0, AchievementData.load(app, 4).getReachedIndex());
    }

    @Test
    public void todayJoinsTheComboOnlyOnceTheGoalIsReached() {
        StepUtils.previousRank = 1;
        // One step short of the goal, today must not count toward the combo, and nothing is
        // pending for the "_source_ui" source. The last step then makes level 0 reached.
        StepUtils.todaySteps = StepUtils.getGoal(app) - 1;
        assertEquals(-1, AchievementData.load(app, 2).getReachedIndex());
        assertFalse(AchievementData.load(app, 2).isPending("_source_ui"));
        StepUtils.todaySteps++;
        assertEquals(0, AchievementData.load(app, 2).getReachedIndex());
    }
}
