/*
 * Opens the offer screen through TitleLessContainerActivity.start, picks the lifetime option and
 * taps the confirm button. With Google Play unavailable in the test environment, the purchase must
 * end in a dialog that says so, and the user must stay unsubscribed.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.exercise2.ExerciseStateManager;

/** The remove-ads offer: without Google Play the purchase is refused and the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TitleLessContainerActivityTest {

    @Test
    public void buyingWithoutGooglePlayIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // start records its intent on the shadow application, and the activity is then built from
        // that recorded intent.
        TitleLessContainerActivity.start(app, 7, 3);
        Intent offer = shadowOf(app).getNextStartedActivity();
        TitleLessContainerActivity activity = Robolectric.buildActivity(TitleLessContainerActivity.class, offer).setup().get();
        activity.findViewById(R.id.l_pay_lifetime).performClick();
        TextView buy = activity.findViewById(R.id.tv_confirm);
        // The confirm label is checked after the lifetime option is picked and before the tap.
        assertEquals("Get premium", buy.getText().toString());
        buy.performClick();
        // getLatestDialog returns the most recent dialog shown, here the refusal. Its message text
        // is read from the md_content view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.md_content);
        assertEquals("Google Play is not available on this device, so the purchase cannot be made.", message.getText().toString());
        // The refused purchase must leave ExerciseStateManager reporting not subscribed.
        assertFalse(ExerciseStateManager.getInstance(app).isSubscribed());
    }
}
