/*
 * Checks that the profile and stride screens write what the user picks into the app's preferences,
 * read back through StepUtils. Static caches are dropped before each test so values cached by
 * earlier tests in the same JVM are not read back.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.kaixin.zouzou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.StepUtils;

/** Profile and stride: the first-run profile and the step length screen store what the user sets. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void freshState() {
        // Robolectric gives every test fresh preferences, but StepUtils and other classes keep
        // static copies; without this reset, a stride or gender cached by an earlier test would be
        // read back instead.
        FreshState.reset();
    }

    @Test
    public void theFirstRunProfileStoresTheChosenGenderAndFinishes() {
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        activity.findViewById(R.id.iv_female).performClick();
        // The button is pressed twice before the activity finishes with RESULT_OK, and the female
        // choice is expected to be stored as gender value 1.
        activity.findViewById(R.id.button).performClick();
        activity.findViewById(R.id.button).performClick();
        assertEquals(1, StepUtils.getGenderValue(activity));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aLongerStrideIsSavedAsAManualStride() {
        StepLengthActivity activity = Robolectric.setupActivity(StepLengthActivity.class);
        // Starts from whatever stride the screen shows by default, so one increase must store
        // exactly one more centimetre (a stride of 70 would become 71) and mark it as set by hand
        // rather than derived from height.
        float stride = StepUtils.getStrideCm(activity);
        activity.findViewById(R.id.iv_step_length_increase).performClick();
        activity.findViewById(R.id.tv_confirm_button).performClick();
        assertEquals(stride + 1, StepUtils.getStrideCm(activity), 0.01);
        assertFalse(StepUtils.getBooleanSafe(activity, "key_stride_from_height", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStrideOutsideTheHumanRangeIsRefused() {
        // Presets a hand-set stride of 100; one increase from there shows the not-reasonable alert
        // and leaves the stored stride at 100.
        StepUtils.saveBoolean(RuntimeEnvironment.getApplication(), "key_stride_from_height", false);
        StepUtils.setStepStride(RuntimeEnvironment.getApplication(), 100, 0);
        StepLengthActivity activity = Robolectric.setupActivity(StepLengthActivity.class);
        activity.findViewById(R.id.iv_step_length_increase).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_stride_not_reasonable_alert).getVisibility());
        assertEquals(100, StepUtils.getStrideCm(activity), 0.01);
    }
}
