/*
 * Loads a splash ad through a FullAdController, keeps the loaded ad for a cache window, shows it
 * at most once and then discards it. showSplashAd starts the load, isAdValid judges freshness from
 * the load time, showIfReady displays the ad, and closeAd destroys it and clears the request
 * state. The fields ad, requestTime, lastShownTime and showed are shared across these calls.
 * showSplashAd must therefore load before showIfReady can succeed, and a dismissed ad drops the
 * singleton.
 */
package app.ad.splash;

import android.content.Context;
import android.util.Log;

import com.tencent.shadow.core.runtime.ShadowActivity;

import adconfig.FullAdConfigUtil;
import adlistener.FullAdListener;
import admodel.AdError;
import admodel.AdInfo;
import adlist.AdItemList;
import adcontroller.FullAdController;
import ads.AdConfig;

import app.log.Logger;
import prefs.PreferenceStore;
import app.util.AdConfigPanel;
import app.util.SplashAdPolicy;
import app.util.StepUtils;

import config.FeatureFlags;

import java.lang.ref.WeakReference;

import steptracker.stepcounter.pedometer.MainActivity;

/**
 * 开屏广告管理器
 */
public class SplashAdManager {
   private static SplashAdManager instance;
    private FullAdController ad;
    protected AdStateListener listener;
    /**
     * Set when the ad finishes loading, not when it is shown; isAdValid treats 0 as expired.
     */
    private long lastShownTime;
    /**
     * Start time of the current load request, and 0 after closeAd; showSplashAd abandons a request
     * older than getExpireTime.
     */
    public long requestTime;
    /**
     * Set after a successful show, so the next showSplashAd closes the used ad and loads another.
     */
    private boolean showed;


    private void resetInstance() {
       if (instance != null){
            instance =null;
        }
    }


    public static synchronized SplashAdManager getInstance() {
       if (instance == null) {
            Log.d("SplashADUtil", "JpFullScreenAdUtil: init ");
            instance = new SplashAdManager();
        }
        return instance;
    }

    /**
     * 展示广告回调接口
     */
    public interface ShowCallback {
        void onResult(boolean success);
    }

    /**
     * 广告状态监听接口
     */
    public interface AdStateListener {
        void onAdLoaded();
        void onAdFailed();
        void onAdDismissed();
    }

    /**
     * Returns milliseconds, since showSplashAd compares it with a millisecond difference; a null
     * context, or a stored value of 0 or less, falls back to 1800000 ms (30 minutes).
     */
    public long getExpireTime(Context context) {
        if (context == null) {
            return 30 * 60 * 1000;
        }
        int intervalMinutes = PreferenceStore.getInt(context, "splash_request_expired", 30 * 60 * 1000);
        return intervalMinutes > 0 ? intervalMinutes : 30 * 60 * 1000;
    }

    /**
     * 关闭广告
     */
    public void closeAd(ShadowActivity context) {

        // Without a context the ad is not destroyed but is still dropped; if destroy throws, ad
        // and requestTime keep their values.
        if (ad != null){
            try {
                if (context != null) {
                    ad.destroy(context);
                }
                requestTime = 0;
                ad = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearListener(){
        if (listener != null){
            listener = null;
        }
    }




    /**
     * 判断广告是否有效
     */
    public boolean isAdValid(ShadowActivity activity) {
        // Valid only when loaded and still within the splash config cache time since the load:
        // with cache 600000 and a load at T, a check at T+700000 is expired and closes the ad as a
        // side effect, so later calls see no ad.
        WeakReference<ShadowActivity> activityWeakReference = new WeakReference<>(activity);
        if (ad != null &&ad.isLoaded()){
            long expireTime = 30 * 60 * 1000;
            if (activityWeakReference.get() != null) {
                expireTime = FullAdConfigUtil.instance.getSplashConfig(activityWeakReference.get()).getCache();
            }
            long now = System.currentTimeMillis();
            boolean expired = lastShownTime == 0 || now > lastShownTime + expireTime;
            if (!expired) {
                return true;
            } else {
                closeAd(activityWeakReference.get());
            }
        }
        return false;
    }

    /**
     * 加载开屏广告
     */
    public synchronized void showSplashAd(ShadowActivity context, AdStateListener adStateListener) {
        this.listener = adStateListener;
        if (StepUtils.isAdRemoved(context)){
            return;
        }
        // A shown ad is discarded here so that a fresh one can load.
        if (showed){
            closeAd(context);
            showed = false;
        }
        if (!isAdValid(context)){
        // An invalid ad whose request began more than getExpireTime ago is closed; a younger one
        // is left pending.
        boolean expired = requestTime != 0 && (System.currentTimeMillis() - requestTime > getExpireTime(context));
        if (expired){
            closeAd(context);
        }
        }else {
            return;
        }
        // A non-null ad at this point is a load still in progress, so no second request is
        // started.
        if (ad != null) {
            return;
        }
        if (Logger.hasPending()){
            Logger.flush();
        }
        // Callbacks reach the activity only through this weak reference.
        WeakReference<ShadowActivity> activityWeakReference = new WeakReference<>(context);

        AdItemList adItemList = new AdItemList();
        adItemList.setListener(new FullAdListener() {

            @Override
            public void onClicked(Context context, AdInfo adInfo) {

            }
            @Override
            public void onLoaded(Context context, AdInfo adInfo) {
                lastShownTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
            @Override
            public void onClosed(Context context) {
                //广告关闭回调
                if (listener != null) {
                    listener.onAdDismissed();
                }
                if (activityWeakReference!=null &&activityWeakReference.get()!=null){
                    closeAd(activityWeakReference.get());
                }
                // Dropping the singleton after dismissal makes the next getInstance start with no
                // ad or timing state.
                resetInstance();

            }
            @Override
            public void onLoadFailed(AdError adError) {
                //广告加载失败回调
                if (activityWeakReference!=null &&activityWeakReference.get()!=null){
                    // Closing before notifying lets the listener start a new request from
                    // onAdFailed, provided the activity is still reachable.
                    closeAd(activityWeakReference.get());
                }
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });

        String log = null;
        if (FeatureFlags.debugMode) {
            log = AdConfigPanel.getEnabledSummary("启动页广告");
        }
        adItemList.addAll(AdConfig.getSplashAds(context, log, true, StepUtils.newUserForAd));
        // The request time is stamped just before load, so the expiry check in showSplashAd counts
        // from the request.
        requestTime = System.currentTimeMillis();
        ad = new FullAdController();
        ad.load(context, adItemList, true);
    }

    /**
     * 在页面展示开屏广告
     */
    public void showIfReady(ShadowActivity activity, final ShowCallback callback) {
        if (StepUtils.isAdRemoved(activity)){
            return;
        }
        WeakReference<ShadowActivity> activityWeakReference = new WeakReference<>(activity);
        Log.i("SplashADUtil", "showed: "+showed);
        // Shows only a still-valid ad that has not yet been shown; in every other case the
        // callback gets false at once.
        if (ad != null && !showed && activityWeakReference.get() != null && isAdValid(activity)) {
            ad.show(activityWeakReference.get(), (success) -> {
                if (success) {
                    MainActivity.fullAdShown = true;
                    showed =true;
                   // A successful show records the splash time and a show count of 1 through
                   // SplashAdPolicy before the callback runs.
                   SplashAdPolicy.setLastSplashTime(activityWeakReference.get(),System.currentTimeMillis());
                    SplashAdPolicy.saveShowCount(activityWeakReference.get(),1);

                }
                if (callback != null){callback.onResult(success);}
            });
        }else {
            if (callback != null){callback.onResult(false);}
        }
    }

}
