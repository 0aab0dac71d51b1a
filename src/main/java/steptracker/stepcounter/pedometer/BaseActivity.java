/*
 * Shared lifecycle base for the app's screens: it counts live instances, wraps the base context
 * through LanguageUtils, colors the navigation bar and drives banner and splash ads. Banner calls
 * run only when canShowAd passes, which needs an ad_layout view in the subclass layout. onResume
 * loads or refreshes the banner, and onPause and onDestroy report back to BannerAdManager. The
 * paused flag, set in onPause and cleared in onResume, lets delayed splash runnables skip a screen
 * that has left the foreground.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.ad.splash.BannerAdManager;
import app.ad.splash.SplashAdManager;
import app.core.AppConfig;
import app.util.ErrorLogger;
import app.util.LanguageUtils;
import app.util.SplashAdPolicy;
import app.util.StepUtils;
import app.util.ViewHelper;

import com.kaixin.zouzou.R;

import config.SwitchConfig;

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity;

import steptracker.stepcounter.pedometer.activity.SplashActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;

import log.Logger;

public abstract class BaseActivity extends ShadowActivity {

    /**
     * Instances created but not yet destroyed across all subclasses; onCreate increments it and
     * onDestroy decrements it before the MainActivity check.
     */
    private static int activeCount = 0;
    public boolean paused = false;
    /**
     * Looked up lazily from R.id.ad_layout in canShowAd; it stays null when the layout has no such
     * view, which keeps banner calls off.
     */
    protected LinearLayout adContainer;
    protected boolean adEnabled = true;
    /**
     * True until the first loadAdOnResume, so the pending-banner branch is tried on the first
     * resume only.
     */
    private boolean firstResume = true;

    protected int getThemeColor() {
        return R.color.blue_2a589d;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageUtils.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ErrorLogger.updateCounters(true, true);
        super.onCreate(savedInstanceState);

        ++activeCount;

        LanguageUtils.applyLocale(this, true);

        Intent intent = getIntent();
        // The full-screen ad is posted so it runs after onCreate returns. The extra is then set to
        // false on this activity's intent, so later getIntent reads here do not show the ad again.
        if (intent != null && intent.getBooleanExtra("key_show_ads", false)) {
            (new Handler()).post(new Runnable() {
                public void run() {
                    MainActivity.showFullAdIfReady(BaseActivity.this);
                }
            });
            intent.putExtra("key_show_ads", false);
        }

        ViewHelper.applyNavigationBarColorIfSupported(this, this.getThemeColor());

        scheduleDelayedAd();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();

        if (this.canShowAd()) {
            BannerAdManager.getInstance().onActivityPaused(this);
        }

        // Sent while a finishing activity pauses, which is before onDestroy; subclasses return
        // false from shouldBroadcastOnFinish to suppress it.
        if (this.isFinishing() && this.shouldBroadcastOnFinish()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED"));
        }
    }

    protected boolean shouldBroadcastOnFinish() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        --activeCount;
        ErrorLogger.updateCounters(true, false);
        if (this.canShowAd()) {
            BannerAdManager.getInstance().releaseIfNotLoading(this);
        }

        // 只有在没有Activity时才销毁广告
        if (activeCount == 0 && this instanceof MainActivity) {
            BannerAdManager.getInstance().destroy(this);
        }
    }

    @Override
    protected void onResume() {
        Logger.log("BaseActivity", "onResume " + paused);
        this.paused = false;
        this.loadAdOnResume();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ErrorLogger.trackPageSample1(this, this.getPageName());
    }

    /**
     * Checks the CommonBannerSwitch flag, adEnabled, the container and ad removal, in that order.
     * While the container is null, each call repeats the findViewById lookup.
     */
    private boolean canShowAd() {
        if (!AppConfig.readAbBool(this, SwitchConfig.CommonBannerSwitch)) {
            return false;
        }

        if (this.adEnabled) {
            if (this.adContainer == null) {
                this.adContainer = this.findViewById(R.id.ad_layout);
            }

            if (this.adContainer != null) {
                return !StepUtils.isAdRemoved(this);
            }
        }

        return false;
    }

    private void loadAdOnResume() {
        if (this.canShowAd()) {
            BannerAdManager.getInstance().onActivityResumed(this);

            // The pending branch loads straight into adContainer. Every other resume goes through
            // refreshAd, which re-checks canShowAd and calls onActivityResumed a second time.
            if (BannerAdManager.getInstance().isPending() && firstResume) {
                BannerAdManager.getInstance().loadBanner(this, adContainer);
                if (BannerAdManager.getInstance().tryRestoreView()) {
                    BannerAdManager.getInstance().trimEntries(this);
                }
            } else {
                this.refreshAd();
            }
        }
        firstResume = false;
    }

    public abstract String getPageName();

    public void refreshAd() {
        if (!this.canShowAd()) {
            return;
        }

        if (!BannerAdManager.getInstance().loadBanner(this, adContainer)) {
            if (BannerAdManager.getInstance().tryRestoreView()) {
                BannerAdManager.getInstance().trimEntries(this);
            }
        }

        BannerAdManager.getInstance().onActivityResumed(this);
    }

    public void scheduleDelayedAd() {
        if (!SplashAdPolicy.canShowSplash(this)) {
            return;
        }

        // These screens get no delayed splash ad here, and neither does
        // AchievementContainerActivity while currentItemType is 0.
        if (!(this instanceof MainActivity) && !(this instanceof SplashActivity)
                && !(this instanceof ProfileActivity) && !(this instanceof NewRecordActivity) && !(this instanceof DebugAddStepActivity)) {
            if (this instanceof AchievementContainerActivity) {
                if (AchievementContainerActivity.currentItemType == 0) {
                    return;
                }
            }

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    // paused is read when the 996 ms delay expires, not when the runnable is
                    // posted, so leaving the screen within that window skips the ad.
                    if (!BaseActivity.this.paused) {
                        SplashAdManager.getInstance().showIfReady(BaseActivity.this, null);
                    }

                }
            }, 996L);
        }
    }

    /**
     * Same paused check as scheduleDelayedAd, but after 500 ms and with no screen exclusions.
     */
    public void scheduleAd() {
        if (SplashAdPolicy.canShowSplash(this)) {
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    if (!paused) {
                        SplashAdManager.getInstance().showIfReady(BaseActivity.this, null);
                    }

                }
            }, 500L);
        }
    }
}
