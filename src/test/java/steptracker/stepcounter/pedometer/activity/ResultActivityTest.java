/*
 * Starts the result screen for week 1, day 2 and taps the easy choice. The screen must still be
 * open right after the tap and must be finishing once 600 ms of main-looper time have passed.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.kaixin.zouzou.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a walk the result screen takes the felt difficulty and closes. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void pickingADifficultyClosesTheResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("key_week", 1).putExtra("key_day", 2);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_easy).performClick();
        assertFalse(activity.isFinishing());
        // The close is posted with a delay: it has not happened at the click, and it has happened
        // within 600 ms. Idling the main looper is what runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }
}
