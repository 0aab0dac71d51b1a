/*
 * Checks that the report screen's more button leads to a system chooser around a send intent that
 * carries an image stream. The test polls after the click. Each round sleeps the test thread and
 * then advances the main looper, so work on other threads can finish and post the chooser start.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.kaixin.zouzou.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing a report: "more" captures the report card and offers it to any app. */
@RunWith(RobolectricTestRunner.class)
public class ShareReportActivityTest {

    @Test
    public void moreSharesAPictureOfTheReport() throws Exception {
        ShareReportActivity activity = Robolectric.buildActivity(ShareReportActivity.class).setup().get();
        activity.findViewById(R.id.iv_more).performClick();
        Intent started = null;
        // There are at most 100 rounds of 50 ms sleep plus 100 ms of looper time. If nothing is
        // started, started stays null and the next assertion fails.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser holds the actual send intent in EXTRA_INTENT.
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
