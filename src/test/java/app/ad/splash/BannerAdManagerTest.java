package app.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.kaixin.zouzou.R;

import billing.PurchaseHelper;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;

/** A screen with a banner slot asks the ad networks; they have no ad, and none is asked once ads are removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone tall enough for the banner slot
public class BannerAdManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNetworksAnswerNoAdAndAPaidUserIsNotAsked() {
        PurchaseHelper.saveSubscribeType(app, 0);
        AchievementContainerActivity screen = Robolectric.buildActivity(AchievementContainerActivity.class,
                new Intent(app, AchievementContainerActivity.class).putExtra("key_item_type", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup slot = screen.findViewById(R.id.ad_layout);
        BannerAdManager ads = BannerAdManager.getInstance();
        assertFalse(ads.isLoading());
        assertEquals(0, slot.getChildCount());
        // the failure was told: a new load may start, and it ends the same way
        assertTrue(ads.loadBanner(screen, slot));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isLoading());

        // the remove-ads purchase, as the store would report it
        PurchaseHelper.saveSubscribeType(app, 301);
        assertFalse(ads.loadBanner(screen, slot));
        PurchaseHelper.saveSubscribeType(app, 0);
    }
}
