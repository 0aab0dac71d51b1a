/*
 * Loads one full-screen interstitial from the SDK and shows it on demand, bridging SDK events to
 * the mediation callback, analytics and the session tracker. load runs the same input, mute and OS
 * checks as the banner adapter, applies consent once, then creates and loads an InterstitialAd.
 * The session tracker's onShowStart is called in show, and onShowEnd is called in onDismiss or
 * when show throws. isReady, show and destroy are synchronized on the adapter, so they never run
 * at the same time.
 */
package app.list.builder;

import android.os.Build;

import com.my.target.ads.InterstitialAd;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.analytics.AnalyticsLogger;
import admodel.AdError;
import adrequest.AdParams;
import adrequest.AdRequest;
import app.session.AdSessionTracker;
import app.shower.AdMediationListener;
import app.shower.AdShower;
import resids.ResourceChecks;

/**
 * VK插屏广告实现
 *
 */
public class VkInterstitialAdapter extends AdShower {

    String slotId;
    InterstitialAd interstitialAd;
    AdParams slotParams;
    /**
     * Set in onLoad and cleared when the ad is shown, so isReady reports only a loaded ad that
     * has not been used yet.
     */
    boolean loaded = false;

    @Override
    public String getAdTag() {
        return "VKInterstitial@" + formatTag(slotId);
    }

    @Override
    public void load(final ShadowActivity activity, final AdRequest adRequest, final AdMediationListener.Callback listener) {

        AnalyticsLogger.getInstance().log(activity, "VKInterstitial:load");

        // A null listener throws because there is nothing to report to; other bad inputs fail
        // through the listener.
        if (activity == null || adRequest == null || adRequest.getParams() == null || listener == null) {

            if (listener == null) {
                throw new IllegalArgumentException("VKInterstitial:Please check MediationListener is right.");
            }

            listener.onFailed(activity, new AdError("VKInterstitial:Please check params is right."));
        } else if (ResourceChecks.isMuteUnsupported(activity)) {
            listener.onFailed(activity, new AdError("VKInterstitial:not support mute!"));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            listener.onFailed(activity, new AdError("VKInterstitial:Not Support OS < 5.0"));
        } else {

            //确认用户隐私协议授权状态
            VkPrivacy.updateUserConsent(activity);
            slotParams = adRequest.getParams();

            try {
                slotId = slotParams.getSlotId();
                // Integer.parseInt rejects a non-numeric slot id with an exception that the catch
                // below reports as a load failure.
                interstitialAd = new InterstitialAd(Integer.parseInt(slotParams.getSlotId()), activity.getApplicationContext());

                interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                    //广告点击事件回调
                    @Override
                    public void onClick(InterstitialAd interstitialAd) {
                        //广告被点击时调用
                        if (listener != null) {
                            listener.onClicked(activity);
                        }
                        AnalyticsLogger.getInstance().log(activity, "VKInterstitial:onClick");
                    }

                    //广告关闭事件回调
                    @Override
                    public void onDismiss(InterstitialAd interstitialAd) {
                        // Closes the session opened in show before the dismissal is forwarded.
                        AdSessionTracker.getInstance().onShowEnd(activity);

                        //广告关闭时调用
                        if (listener != null) {
                            listener.onDismissed(activity);
                        }
                        AnalyticsLogger.getInstance().log(activity, "VKInterstitial:onDismiss");
                    }

                    //广告显示事件回调
                    @Override
                    public void onDisplay(InterstitialAd interstitialAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKInterstitial:onDisplay");

                        //广告显示时调用
                        if (listener != null) {
                            listener.onShown(activity);
                        }
                    }

                    //加载广告成功时调用
                    @Override
                    public void onLoad(InterstitialAd interstitialAd) {

                        //广告加载完毕时调用
                        if (listener != null) {
                            // loaded is set only inside this callback; onLoaded receives null
                            // because there is no view to hand over for an interstitial.
                            loaded = true;
                            listener.onLoaded(activity, null);
                        }
                        AnalyticsLogger.getInstance().log(activity, "VKInterstitial:onLoad");
                    }

                    //广告无法加载时调用
                    @Override
                    public void onNoAd(String s, InterstitialAd interstitialAd) {
                        // 可以在此处返回加载广告失败的回调
                        if (listener != null) {
                            // A failed load does not set loaded.
                            listener.onFailed(activity, new AdError("VKInterstitial:onAdFailedToLoad errorCode:" + s));
                        }
                        AnalyticsLogger.getInstance().log(activity, "VKInterstitial:onNoAd");
                    }

                    //视频广告播放完毕时调用
                    @Override
                    public void onVideoCompleted(InterstitialAd interstitialAd) {
                        AnalyticsLogger.getInstance().log(activity, "VKInterstitial:onVideoCompleted");
                    }

                });

                //加载插屏广告
                interstitialAd.load();
            } catch (Throwable e) {
                listener.onFailed(activity, new AdError("VKInterstitial:load exception, please check log"));//新增广告请求错误观察项
                AnalyticsLogger.getInstance().logError(activity, e);
            }
        }
    }

    @Override
    public synchronized boolean isReady() {
        // destroy nulls interstitialAd, which also makes this false no matter what loaded holds.
        return interstitialAd != null && loaded;
    }

    @Override
    public synchronized void show(final ShadowActivity activity, ShowCallback showCallback) {

        boolean shown = false;

        try {

            // Without a loaded ad nothing is shown and the callback receives false.
            if (interstitialAd != null && loaded) {
                // The session is opened before show(). If show() throws, the catch closes it
                // again; otherwise onDismiss closes it.
                AdSessionTracker.getInstance().onShowStart(activity);
                interstitialAd.show();
                shown = true;
                // A second show call without a new successful load therefore reports false.
                loaded = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdSessionTracker.getInstance().onShowEnd(activity);
        }

        if (showCallback != null) {
            // shown is true only when show() returned normally for a loaded ad.
            showCallback.onResult(shown);
        }
    }

    @Override
    public synchronized void destroy(ShadowActivity activity) {
        try {
            if (interstitialAd != null) {
                // Detach the listener before destroy, then null the field so isReady turns false
                // and later calls skip this block.
                interstitialAd.setListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
            }
            AnalyticsLogger.getInstance().log(activity, "VKInterstitial:destroy");
        } catch (Throwable e) {
            AnalyticsLogger.getInstance().logError(activity, e);
        }
    }

}
