/*
 * Checks that the share button on the after-walk screen opens ShareReportActivity with the walk's
 * week and day. The first test gets its intent from ShareActivity.launch, so it also covers how
 * launch packs its arguments. The second builds the intent by hand and recreates the activity
 * before tapping.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.ShareReportActivity;

/** After a walk, "share with your friends" opens the report card of that walk's plan day. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void sharingAWalkOpensItsReportCard() {
        Application app = RuntimeEnvironment.getApplication();
        // launch is called on the application and its intent is read back from the shadow. The
        // second and third arguments, 2 and 3, must reach the report as key_week and key_day.
        ShareActivity.launch(app, 1, 2, 3, 0L, null, false);
        Intent walk = shadowOf(app).getNextStartedActivity();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, walk).setup().get();
        activity.findViewById(R.id.btn_share).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("key_week", 0));
        assertEquals(3, report.getIntExtra("key_day", 0));
    }

    @Test
    public void aRecreatedWalkScreenStillSharesThatWalk() {
        Intent walk = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("key_level", 1).putExtra("key_week", 2).putExtra("key_day", 3).putExtra("key_date", 0L);
        // recreate() destroys the activity and builds a new one from its saved state and the same
        // intent. The week and day must survive this and still reach the report.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, walk).setup().recreate().get();
        activity.findViewById(R.id.btn_share).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, report.getIntExtra("key_week", 0));
        assertEquals(3, report.getIntExtra("key_day", 0));
    }
}
