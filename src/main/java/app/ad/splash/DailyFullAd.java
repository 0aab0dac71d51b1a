/*
 * Singleton full-screen ad for the daily screen, built on BaseFullAd with its own cache type and
 * ad list. Each getInstance call recomputes enabled from ad removal, the daily config, an A/B
 * switch and canShowDaily, which needs the global full-ad interval, the daily interval since the
 * last daily show, and two five-minute cooldowns. show stores a close listener that onClosed fires
 * once and clears, and a successful show records the daily show time.
 */
package app.ad.splash;

import android.content.Context;
import android.util.Log;

import com.tencent.shadow.core.runtime.ShadowActivity;

import adconfig.FullAdConfigUtil;
import ads.AdConfig;
import config.FeatureFlags;
import app.util.AdConfigPanel;
import app.util.SplashAdPolicy;
import app.util.StepUtils;

import java.lang.ref.WeakReference;

public class DailyFullAd extends BaseFullAd {

    private static DailyFullAd instance;
    private CloseListener closeListener;
    /**
     * Set by markForceReady and never reset, so in debug mode it bypasses every canShowDaily
     * condition for the rest of the process.
     */
    private static boolean forceReady = false;

    public interface CloseListener {
        void onClose();
    }

    public static synchronized DailyFullAd getInstance(Context context) {
        if (instance == null) {
            instance = new DailyFullAd();
        }
        boolean baseEnabled = !StepUtils.isAdRemoved(context) && isEnabledByConfig(context);
        // enabled is rewritten on every call, so it reflects the conditions at the most recent
        // getInstance.
        instance.enabled = baseEnabled && app.core.AppConfig.isAbDailyFullAd(context);
        if (instance.enabled) {
            instance.enabled = canShowDaily(context);
        }
        return instance;
    }

    public static boolean hasCooldownPassed(Context context) {
        long lastAdTime = SplashAdPolicy.getLastSplashTime(context, null);
        // The absolute difference makes a last splash time in the future count toward the five
        // minutes too.
        long interval = Math.abs(System.currentTimeMillis() - lastAdTime);
        return interval > (5 * 60 * 1000L);
    }

    private static boolean isEnabledByConfig(Context context) {
        return FullAdConfigUtil.instance.getDailyConfig(context).isEnabled();
    }

    /**
     * 调试模式下开启强制展示全屏广告时，跳过每日广告的展示条件
     */
    public static void markForceReady(Context context) {
        if (FeatureFlags.debugMode && app.core.AppConfig.isForceShowFullAds(context)) {
            forceReady = true;
        }
    }

    private static boolean canShowDaily(Context context) {
        if (FeatureFlags.debugMode && forceReady) {
            return true;
        }

        if (!shouldShowAd(context)) {
            return false;
        }

        long adInterval = FullAdConfigUtil.instance.getDailyConfig(context).getInterval();
        long showdailytime = StepUtils.getDailyFullAdShowTime(context);
        long currentTime = System.currentTimeMillis();

        // 记录时间比当前时间晚一个间隔以上（如系统时间被调回）时，重置为当前时间
        if (showdailytime > currentTime + adInterval) {
            showdailytime = currentTime;
            StepUtils.setDailyFullAdShowTime(context, currentTime);
        }

        boolean cooldownPassed = hasCooldownPassed(context);
        boolean requestCooldownPassed = isRequestCooldownPassed(context);

        // Example: interval 86400000, last daily show at T: timesUp becomes true only once the
        // current time exceeds T + 86400000.
        boolean timesUp = currentTime > showdailytime + adInterval;
        boolean ok = timesUp && cooldownPassed && requestCooldownPassed;
        return ok;
    }

    public static boolean isRequestCooldownPassed(Context context) {
        long last_time = StepUtils.getLastShowMills(context);
        // Same five-minute rule as hasCooldownPassed, measured from the last recorded show time
        // instead of the last splash.
        long interval = Math.abs(System.currentTimeMillis() - last_time);
        return interval > (5 * 60 * 1000L);
    }


    @Override
    public adlist.AdItemList createAdList(Context activity) {
        adlist.AdItemList ads = new adlist.AdItemList(new adlistener.FullAdListener() {
            @Override
            public void onClicked(Context context, admodel.AdInfo info) {

            }

            @Override
            public void onLoaded(Context context, admodel.AdInfo info) {
                // Stored under the daily type, which canShow reads to decide whether the loaded ad
                // has expired.
                StepUtils.saveLastLoadTime(context, System.currentTimeMillis(), "daily");
            }

            @Override
            public void onClosed(Context context) {
                // 广告关闭时清除 daily 类型广告时间戳，保证下次可加载
                StepUtils.saveLastLoadTime(context, 0, "daily");

                if (closeListener != null) {
                    closeListener.onClose();
                    // Cleared after firing so one close notifies the listener only once.
                    closeListener = null;
                }
            }

            @Override
            public void onLoadFailed(admodel.AdError error) {

            }
        });
        String cfg = null;
        if (FeatureFlags.debugMode) {
            cfg = AdConfigPanel.getEnabledSummary("Daily锻炼首页");
        }
        // In debug mode the panel summary is passed as the config string; otherwise null is
        // passed.
        ads.addAll(AdConfig.getInterstitialAds(activity, cfg, StepUtils.newUserForAd));
        return ads;
    }


    public void clearInstance() {
        // Only the static reference is dropped; the current ad controller is not destroyed here.
        instance = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void show(final ShadowActivity activity, final CloseListener closeListener) {
        final WeakReference<Context> appContext = new WeakReference<>(activity.getApplicationContext());
        // Stored before showing so onClosed can reach it; a failed show clears it so a later close
        // does not call it.
        this.closeListener = closeListener;
        super.show(activity, new adshow.AdShower.ShowCallback() {
            @Override
            public void onShow(boolean success) {
                Log.e("ads>DailyFullAd", "show: " + success);
                if (success) {
                    if (appContext.get() != null) {
                        // This timestamp is the base of the daily interval check in canShowDaily.
                        StepUtils.setDailyFullAdShowTime(appContext.get(), System.currentTimeMillis());
                    }
                } else {
                    DailyFullAd.this.closeListener = null;
                }
            }
        });

    }

}
