/*
 * Native ad holder that, when its loader asks for an ad, builds an item list from the funny-ad
 * config and loads it into the given slot, hands the loaded view to the loader, and reports the
 * load time measured from construction. When the ad flow ends, the FinishCallback given to the
 * constructor is called if it is non-null.
 */
package app.ad.splash;

import android.content.Context;
import android.util.Log;
import android.view.View;

import config.FeatureFlags;
import app.util.AdConfigPanel;
import app.util.ErrorLogger;
import app.util.StepUtils;

public class FunnyNativeAd extends NativeAdHolder {

    private long startTime = 0L;
    private FinishCallback finishCallback;

    public FunnyNativeAd(Context context, FinishCallback finishCallback) {
        this.context = context;
        this.finishCallback = finishCallback;
        // Timing starts at construction, so the reported load time includes any delay before
        // showNativeAd runs.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void requestAd(adview.NativeAdLoader.AdSlot adSlot) {
        adlist.AdItemList list = new adlist.AdItemList(new adlistener.NativeAdListener() {
            @Override
            public void onAdLoaded(final Context context, View adView, admodel.AdInfo info) {
                // nativeLoader is null once the holder was dismissed or closed, and the view is
                // then dropped.
                if (nativeLoader != null) {
                    nativeLoader.setAdView(adView);
                }

                ErrorLogger.trackEventSample1(context, "funny Ad 加载时间",
            "Result", "" + (System.currentTimeMillis() - startTime), null);

            }

            @Override
            public void onAdClicked(Context context, admodel.AdInfo info) {

            }

            @Override
            public void onAdLoadFailed(admodel.AdError error) {

                String msg = error.toString();
                Log.e("ad_log", msg);
            }

        });


        String cfg = null;
        if (FeatureFlags.debugMode) {
            cfg = AdConfigPanel.getEnabledSummary("情趣广告");
        }
        list.addAll(ads.AdConfig.getDefaultFunnyAds(context, cfg, StepUtils.newUserForAd));
        adSlot.load(list);
    }

    @Override
    public void onAdClosed(adview.NativeAdLoader.AdSlot adSlot) {

    }

    @Override
    protected void onAdFinished() {
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
    }
}
