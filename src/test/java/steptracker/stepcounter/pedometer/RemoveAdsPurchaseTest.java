/*
 * Runs the remove-ads purchase on a device where billing setup fails, and checks that MainActivity
 * reports the failure in a dialog. The billing status read after setup and the dialog message are
 * what the test observes. The ad-removed and subscribed flags must both still be off afterwards.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.exercise2.ExerciseStateManager;
import app.util.StepUtils;

/** The remove-ads purchase on Play Billing: with no store its setup fails, the purchase fails and the ads stay. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsPurchaseTest {

    @Test
    public void withoutAStoreThePurchaseFailsAndTheAppStaysUnpaid() throws Exception {
        FreshState.reset();
        Application app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws NameNotFoundException unless the billing library's
        // ProxyBillingActivity is declared in the merged manifest, so the test stops here if it is
        // not.
        app.getPackageManager().getActivityInfo(new ComponentName(app, ProxyBillingActivity.class), 0);
        MainActivity main = Screen.mainOnTab(0);
        // billingStatus is expected to hold -100 already once the main screen has settled on tab
        // 0.
        assertEquals(-100, main.billingStatus);

        main.startPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure is shown in a dialog whose standard message view holds the purchased_failed
        // string.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.purchased_failed), message.getText().toString());
        assertFalse(StepUtils.isAdRemoved(app));
        assertFalse(ExerciseStateManager.getInstance(app).isSubscribed());
    }
}
