/*
 * Loads a single banner view from the SDK for one slot and reports its lifecycle to the mediation
 * callback. load checks its inputs, mute support and the OS level, applies consent once, then
 * builds a MyTargetView. That view's listener forwards load, no-fill, show and click events to the
 * callback and to analytics. The view stays in bannerView until destroy detaches its listener and
 * releases it; pause and resume do nothing.
 */
package app.list.builder;

import android.content.Context;
import android.os.Build;

import com.my.target.ads.MyTargetView;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.analytics.AnalyticsLogger;
import admodel.AdError;
import adrequest.AdParams;
import adrequest.AdRequest;
import app.shower.AdMediationListener;
import app.shower.BannerAdapter;
import resids.ResourceChecks;

/**
 * VK横幅广告实现
 *
 */
public class VkBannerAdapter extends BannerAdapter {

    /**
     * Set from the request during load; getAdTag reads it, so a tag built before any load passes
     * null to formatTag.
     */
    String slotId;
    MyTargetView bannerView;
    AdParams slotParams;

    @Override
    public String getAdTag() {
        return "VKBanner@" + formatTag(slotId);
    }

    @Override
    public void load(final ShadowActivity activity, final AdRequest adRequest, final AdMediationListener.Callback listener) {


        AnalyticsLogger.getInstance().log(activity, "VKBanner:load");

        // A null listener cannot be told of the failure, so it is raised as an exception; any
        // other missing input is reported through the listener.
        if (activity == null || adRequest == null || adRequest.getParams() == null || listener == null) {

            if (listener == null) {
                throw new IllegalArgumentException("VKBanner:Please check MediationListener is right.");
            }

            listener.onFailed(activity, new AdError("VKBanner:Please check params is right."));
        } else if (ResourceChecks.isMuteUnsupported(activity)) {
            listener.onFailed(activity, new AdError("VKBanner:not support mute!"));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            listener.onFailed(activity, new AdError("VKBanner:Not Support OS < 5.0"));
        } else {

            //确认用户隐私协议授权状态
            VkPrivacy.updateUserConsent(activity);
            slotParams = adRequest.getParams();

            // 接入广告
            final Context appContext = activity.getApplicationContext();
            try {
                slotId = slotParams.getSlotId();
                bannerView = new MyTargetView(activity.getApplicationContext());
                // The slot id must be a decimal integer string; a NumberFormatException lands in
                // the catch below and is reported as a load failure.
                bannerView.setSlotId(Integer.parseInt(slotId));
                bannerView.setListener(new MyTargetView.MyTargetViewListener() {

                    //广告加载完毕的回调
                    @Override
                    public void onLoad(MyTargetView banner) {

                        if (listener != null) {
                            // The SDK view itself is passed as the loaded ad.
                            listener.onLoaded(activity, banner);
                        }
                        AnalyticsLogger.getInstance().log(appContext, "VKBanner:onLoad");
                    }

                    //广告不能正常加载的回调
                    @Override
                    public void onNoAd(String s, MyTargetView myTargetView) {
                        if (listener != null) {
                            // The SDK's no-ad reason text is appended to the error message.
                            listener.onFailed(appContext, new AdError("VKBanner:onAdFailedToLoad errorCode:" + s));
                        }
                        AnalyticsLogger.getInstance().log(appContext, "VKBanner:onNoAd");
                    }

                    //广告显示时的回调
                    @Override
                    public void onShow(MyTargetView myTargetView) {
                        if (listener != null) {
                            listener.onShown(appContext);
                        }
                        AnalyticsLogger.getInstance().log(appContext, "VKBanner:onShow");
                    }

                    //广告点击时的回调
                    @Override
                    public void onClick(MyTargetView myTargetView) {
                        if (listener != null) {
                            listener.onClicked(appContext);
                        }
                        AnalyticsLogger.getInstance().log(appContext, "VKBanner:onClick");
                    }
                });

                //加载广告
                bannerView.load();

            } catch (Throwable e) {
                // listener is known to be non-null here because the null case was handled before
                // this branch.
                listener.onFailed(appContext, new AdError("VKBanner:load exception, please check log"));

                //新增广告请求错误观察项
                AnalyticsLogger.getInstance().logError(appContext, e);
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy(ShadowActivity activity) {
        try {
            if (bannerView != null) {
                // Clearing the listener detaches the callbacks before the view is destroyed;
                // nulling the field makes a second destroy skip this block.
                bannerView.setListener(null);
                bannerView.destroy();
                bannerView = null;
            }
            AnalyticsLogger.getInstance().log(activity.getApplicationContext(), "VKBanner:destroy");
        } catch (Throwable e) {
            AnalyticsLogger.getInstance().logError(activity.getApplicationContext(), e);
        }
    }
}
