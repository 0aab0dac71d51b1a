/*
 * Checks the index label of the voice-tip debug screen as its next and previous buttons step
 * through the tip types; the label shows a tip's name followed by its index.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The voice-tip debug screen steps through the tip types, wrapping at both ends. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void nextAndPrevStepThroughTheTipTypes() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        TextView index = activity.findViewById(R.id.tv_tts_index);
        assertEquals("warm_up 0", index.getText().toString());
        activity.findViewById(R.id.btn_next_tts).performClick();
        assertEquals("walk_slow 1", index.getText().toString());
        // Two steps back from index 1 pass index 0 and then wrap to the last type, index 27, so
        // the list holds 28 tip types.
        activity.findViewById(R.id.btn_prev_tts).performClick();
        activity.findViewById(R.id.btn_prev_tts).performClick();
        assertEquals("next_time_seconds 27", index.getText().toString());
    }
}
