package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tencent.shadow.core.runtime.ShadowActivity;

import app.util.StepUtils;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;

/** Without a store the remove-ads purchase cannot be made and the app stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void noStoreMeansNoPurchaseAndTheAdsStay() throws Exception {
        PurchaseHelper.saveSubscribeType(app, 0);
        ShadowActivity screen = Robolectric.buildActivity(AchievementContainerActivity.class).setup().get();
        boolean[] told = new boolean[2];
        PurchaseHelper helper = new PurchaseHelper(screen, () -> told[0] = true);
        helper.setListener(new PurchaseHelper.EmptyListener() {
            @Override
            public void onBillingUnavailable() { told[1] = true; }
        });
        for (int i = 0; i < 50 && !told[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(told[0]);

        helper.startPurchase(screen, BillingProducts.productIds[2]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told[1]);
        assertFalse(StepUtils.isAdRemoved(app));
    }

    @Test
    public void withoutStorePricesTheBuiltInOnesAreShown() {
        assertEquals("$35.88", PurchaseHelper.getPriceText(app, 1));
        assertEquals("$2.99", PurchaseHelper.getYearlyPriceOnMonth(app, 1));
    }
}
