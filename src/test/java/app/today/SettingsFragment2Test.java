/*
 * Opens the settings tab, clicks the row showing the default 6000 goal and picks item 15 from the
 * popup list. It then checks that both the stored goal and the screen show 8000.
 */
package app.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.StepUtils;
import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.Screen;

/** Goal: the step goal picked in the settings tab is stored and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsFragment2Test {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    @Test
    public void theStepGoalCanBeRaisedTo8000() {
        MainActivity main = Screen.mainOnTab(3);
        View goal = Screen.findText(main.getWindow().getDecorView(), "6000");
        // Climbs from the text view to the direct child of the RecyclerView, so the click goes to
        // the whole row rather than the label.
        while (!(goal.getParent() instanceof RecyclerView)) {
            goal = (View) goal.getParent();
        }
        goal.performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView choices = Screen.find(popup.getContentView(), ListView.class);
        // Position and id 15 are the entry these asserts expect to store 8000.
        choices.performItemClick(null, 15, 15);
        // Lets posted work from the choice run before the goal is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(8000, StepUtils.getGoal(main));
        assertTrue(Screen.texts(main).contains("8000"));
    }
}
