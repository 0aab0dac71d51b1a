/*
 * Decides whether a full-screen ad may be shown, builds its ad list, and shows it through the
 * inherited showAd while recording timing in StepUtils. getInstance recomputes the inherited
 * enabled flag from ad removal, the start config and shouldShow on every call, so consumeReady
 * only reflects the latest getInstance. The load listener and the show callback share the loaded
 * flag, clickCount and the optional AdEventListener. Closing the ad drops the static singleton, so
 * the next getInstance builds a fresh manager.
 */
package app.ad.splash;

import android.content.Context;

import com.tencent.shadow.core.runtime.ShadowActivity;

import adconfig.FullAdConfigUtil;
import adlistener.FullAdListener;
import admodel.AdError;
import admodel.AdInfo;
import adlist.AdItemList;
import adshow.AdShower;
import ads.AdConfig;

import app.core.AppConfig;
import app.util.AdConfigPanel;
import app.util.StepUtils;

import config.FeatureFlags;

import java.lang.ref.WeakReference;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.activity.SplashActivity;

public class FullScreenAdManager extends BaseFullAd {
    private   static FullScreenAdManager instance;
    protected AdEventListener listener;
    private static boolean initialized;

    private int clickCount = 0;


    /**
     * Measures the gap in either direction because of Math.abs: shown at T and checked at T+4 min
     * gives 240000 ms, which is not over 300000, so the result is false; a stored time of 0 counts
     * as expired for any current clock.
     */
    public static boolean isExpired(Context context) {
        // 获取上次广告展示的时间戳
        long lastDailyFullAdShowTime = StepUtils.getDailyFullAdShowTime(context);

        // 当前时间
        long currentTimeMillis = System.currentTimeMillis();

        // 计算时间差，五分钟的毫秒数
        long fiveMinutesInMillis = 5 * 60 * 1000L;

        // 判断当前时间是否距离上次广告展示时间超过五分钟
        boolean isExpired = Math.abs(currentTimeMillis - lastDailyFullAdShowTime) > fiveMinutesInMillis;

        return isExpired;
    }


    public static synchronized FullScreenAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new FullScreenAdManager();
        }
        // Re-evaluated even for an existing instance, and shouldShow may also write the last show
        // time as a side effect.
        instance.enabled = (!StepUtils.isAdRemoved(context) && isEnabled(context)) && shouldShow(context);
        return instance;
    }


    private static boolean isEnabled(Context context) {
        return FullAdConfigUtil.instance.getStartConfig(context).isEnabled();
    }

    /**
     * Only debug builds with forced full ads set the flag, and nothing here clears it, so from
     * then on shouldShow returns true for the rest of the process.
     */
    public static void markInitialized(Context context) {
        if (FeatureFlags.debugMode) {
            if (AppConfig.isForceShowFullAds(context)) {
                initialized = true;
            }
        }
    }

    public static boolean shouldShow(Context context) {
        if (FeatureFlags.debugMode && initialized) {
            return true;
        }
        // This check returns true before the general shouldShowAd check and the interval test are
        // reached.
        if (AppConfig.isAbTestNoIap(context)) {
            return true;
        }
        if (!shouldShowAd(context)) {
            return false;
        }
        long interval = FullAdConfigUtil.instance.getStartConfig(context).getInterval();
        long lastShowTime = StepUtils.getLastShowMills(context);
        long now = System.currentTimeMillis();
        // A missing stored time, or one more than an interval in the future, is reset to now, so
        // the interval starts counting instead of allowing an immediate show: with interval 60000
        // and stored 0, the final test is now > now + 60000, which is false.
        if (lastShowTime == 0 || lastShowTime > now + interval) {
            StepUtils.setLastShowMills(context, now);
            lastShowTime = now;
        }
        boolean expired =  isExpired(context);
        // Both the configured interval since the last show and the five-minute gap of isExpired
        // must have passed.
        return (now > lastShowTime + interval) && expired;
    }

    @Override
    public AdItemList createAdList(Context context) {
        AdItemList adItemList = new AdItemList(new FullAdListener() {

            @Override
            public void onClicked(Context context, AdInfo adInfo) {
            }

            @Override
            public void onLoaded(Context context, AdInfo adInfo) {
                StepUtils.saveLastLoadTime(context, System.currentTimeMillis(), "");
            }

            @Override
            public void onClosed(Context context) {
                StepUtils.saveLastLoadTime(context, 0, "");
                clickCount = 0;
                // SplashActivity is consulted only when the MainActivity reference itself is null,
                // not when its activity has been collected, and the singleton is dropped only if
                // an activity was found.
                if (MainActivity.activityRef != null) {
                    MainActivity activity = MainActivity.activityRef.get();
                    if (activity != null) {
                        destroy(activity);
                        resetInstance();
                    }
                }else if (SplashActivity.instance != null){
                    SplashActivity activity = SplashActivity.instance.get();
                    if (activity != null) {
                        destroy(activity);
                        resetInstance();
                    }
                }

                if (listener != null) {
                    listener.onClosed();
                }
                loaded = false;
            }

            @Override
            public void onLoadFailed(AdError adError) {
                // A failed load resets state but neither destroys the ad nor notifies the
                // listener.
                clickCount = 0;
                loaded = false;
            }
        });

        String log = null;
        if (FeatureFlags.debugMode) {
            log = AdConfigPanel.getEnabledSummary("全屏首页");
        }
        adItemList.addAll(AdConfig.getMainAds(context, log, StepUtils.newUserForAd));
        return adItemList;
    }
    public void clearListener(){
        if (listener != null){
            listener = null;
        }
    }
    public void resetInstance() {
       instance = null;
    }
    

    /**
     * Returns the enabled flag cached by the last getInstance; when not ready it also zeroes the
     * click count.
     */
    public boolean consumeReady() {
        boolean ready = enabled;
        if (!ready && clickCount != 0) {
            clickCount = 0;
        }
        return ready;
    }

    public  void maybeShow(ShadowActivity activity) {
        boolean expired = isExpired(activity);
        if (expired) {
            showFullAd(activity, true);
        }
    }

    public  void showFullAd(ShadowActivity activity, boolean refreshOnClose) {
        WeakReference<Context> context = new WeakReference<>(activity.getApplicationContext());
        super.showAd(activity, new AdShower.ShowCallback() {
            @Override
            public void onShow(boolean success) {
                if (success) {
                    loaded = true;
                    MainActivity.fullAdShown = true;
                    // Passing false resets the click count to 0 after each successful show.
                    updateClickCount(false);
                    if (context.get() != null) {
                        StepUtils.setLastShowMills(context.get(), System.currentTimeMillis());
                    }

                    if (listener != null) {
                        listener.onLoaded();
                    }
                }else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }

            }
        }, refreshOnClose);
    }

    /**
     * The listener stays set until clearListener and receives onLoaded, onFailed and onClosed;
     * this path passes false for refreshOnClose, while maybeShow passes true.
     */
    public  void showAdWithListener(ShadowActivity activity,AdEventListener adEventListener) {
        this.listener = adEventListener;
        showFullAd(activity, false);
    }

    /**
     * Null only reads the count, true increments it and false resets it: starting from 2, true
     * gives 3 and false gives 0.
     */
    public int updateClickCount(Boolean reset) {
        if (reset != null) {
            clickCount = reset ? (clickCount + 1) : 0;
        }
        return clickCount;
    }
}
