/*
 * Keeps one shared banner ad for the rest page. loadBanner requests ads through a
 * BannerAdController, the load callback parks the returned view in cachedBannerView, and
 * showBanner moves that view into bannerView and attaches it to a container. The listener hears of
 * a new view only while the page is marked visible. Hiding the page or clicking the ad detaches
 * the shown banner, and a click followed by the page becoming visible again starts a new load.
 * release destroys the controller and clears the singleton, so the next getInstance builds a fresh
 * manager.
 */
package app.workout4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import ads.AdConfig;
import config.FeatureFlags;
import config.SwitchConfig;
import app.util.AdConfigPanel;
import app.util.CrashLogger;
import app.util.StepUtils;
import adlist.AdItemList;
import app.core.AppConfig;
import admodel.AdError;
import admodel.AdInfo;
import adcontroller.BannerAdController;
import adlistener.BannerAdListener;

/**
 * 休息页底部广告管理器
 */
public class RestBannerAdManager {


    // 单例实例
    private static RestBannerAdManager instance;
    /**
     * Set to true when the ad is clicked and back to false when a new ad loads; onRestPageVisible
     * reloads while it is true.
     */
    private boolean loadingAd = false;
    // 广告加载器
    private BannerAdController adLoader;
    // 广告视图
    private View bannerView;
    // 广告视图
    private View cachedBannerView;
    // 加载开始时间
    private long loadStartTime;
    private long lastRequestTime;
    private BannerListener listener;
    protected AdItemList nativeAd;

    /**
     * Tracks the rest page's visibility, as set by onRestPageVisible and onRestPageHidden, so a
     * freshly loaded ad triggers onBannerReady only while the page is shown.
     */
    private boolean bannerVisible = false;

    // 获取单例
    public static synchronized RestBannerAdManager getInstance() {
        // Synchronized so that concurrent first calls cannot create two managers; release sets
        // instance back to null, which makes this create a new one.
        if (instance == null) {
            instance = new RestBannerAdManager();
        }
        return instance;
    }


    /**
     * Tears down loader and ad list, then drops both views and the singleton; the old object stays
     * usable by holders of a reference, but getInstance will no longer return it.
     */
    public void release(ShadowActivity activity) {
        try {
            if (adLoader != null) {
                adLoader.destroy(activity);
                adLoader = null;
            }
            if (nativeAd != null) {
                nativeAd.setListener(null);
                nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannerView = null;
        cachedBannerView = null;
        loadStartTime = 0;
        lastRequestTime = 0;
        instance = null;
    }

    /**
     * 手动销毁banner
     */
    public void removeBannerView() {
        if (bannerView != null) {
            try {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    CrashLogger.getInstance().logError("RestBannerAds", "销毁banner");
                    // Clears every child of the banner's parent, not just the banner, so anything
                    // else placed in that container is removed too.
                    parent.removeAllViews();
                }
                bannerView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onRestPageHidden(ShadowActivity activity) {
        bannerVisible = false;
        CrashLogger.getInstance().logError("RestBannerAds", "休息页不可见");
        //页面不可见时，销毁banner
        removeBannerView();
    }

    public void onRestPageVisible(ShadowActivity activity) {
        bannerVisible = true;
        CrashLogger.getInstance().logError("RestBannerAds", "休息页可见");
        // Only reloads after a click, because onAdClicked sets loadingAd and removes the banner; a
        // plain return to the page keeps whatever is cached.
        if (loadingAd && activity != null) {
            CrashLogger.getInstance().logError("RestBannerAds", "点击广告后，返回重新加载广告");
            loadBanner(activity);
        }
    }

    /**
     * 加载广告
     */
    public synchronized void loadBanner(ShadowActivity activity) {
        // The remote switch is checked before the null check on activity, so the switch lookup
        // receives the activity even when it is null.
        if (!AppConfig.readAbBool(activity, SwitchConfig.RestBannerSwitch)) {
            return;
        }
        // Screens 480 pixels wide or narrower get no banner; showBanner applies the same limit.
        if (activity == null
                || activity.getResources().getDisplayMetrics().widthPixels <= 480) {
            return;
        }
        CrashLogger.getInstance().logError("RestBannerAds", "尝试加载广告");
        if (StepUtils.isAdRemoved(activity)) {
            CrashLogger.getInstance().logError("RestBannerAds", "去广告了，不加载");
            return;
        }
        // A cached view that has not been shown yet blocks new requests, so at most one loaded
        // banner waits at a time.
        if (cachedBannerView != null) {
            CrashLogger.getInstance().logError("RestBannerAds", "有缓存广告，不加载");
            return;
        }
        if(activity.isFinishing()){
            CrashLogger.getInstance().logError("RestBannerAds", "页面isFinishing，不加载");
            return;
        }
        // Each load builds a new ad list and controller, replacing the references held in nativeAd
        // and adLoader.
        AdItemList nativeAds = new AdItemList(new BannerAdListener() {
            @Override
            public void onAdClicked(Context context, AdInfo adInfo) {
                loadingAd = true;
                //点击广告後，销毁banner
                removeBannerView();
            }

            @Override
            public void onAdLoaded(Context context, View bannerView, AdInfo adInfo) {
                loadingAd = false;
                if (bannerView != null) {
                    CrashLogger.getInstance().logError("RestBannerAds", "加载成功");
                    cachedBannerView = bannerView;
                    // When the page is hidden, the view stays cached and is shown by the next
                    // showBanner call instead of being announced.
                    if (RestBannerAdManager.this.listener != null && bannerVisible) {
                        CrashLogger.getInstance().logError("RestBannerAds", "有监听且休息页可见");
                        RestBannerAdManager.this.listener.onBannerReady();
                    }
                }
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                CrashLogger.getInstance().logError("RestBannerAds", "加载失败，message = " + adError.toString());
                // On failure no view is cached, so the next loadBanner call is free to request
                // again.
                loadStartTime = 0;

            }

        });
        int iconSize = activity.getResources().getInteger(R.integer.ad_native_banner_icon_size);
        int priceType = AppConfig.getConstantTwo(activity);
        String adId1 = null;
        if(FeatureFlags.debugMode){
            // In debug mode a configured ad id from the debug panel replaces the default, passed
            // on to AdConfig.getBannerAds.
            adId1 = AdConfigPanel.getEnabledSummary("底部小卡");
        }
        nativeAd = nativeAds;
        nativeAds.addAll(AdConfig.getBannerAds(activity, adId1, StepUtils.newUserForAd));
        adLoader = new BannerAdController();
        CrashLogger.getInstance().logError("RestBannerAds", "开始加载广告");
        adLoader.load(activity, nativeAds, true);
        loadStartTime = System.currentTimeMillis();
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }


    /**
     * 展示广告
     */
    public boolean showBanner(ShadowActivity activity, ViewGroup container) {
        if (activity == null
                || activity.getResources().getDisplayMetrics().widthPixels <= 480) {
            return false;
        }
        if (StepUtils.isAdRemoved(activity)) {
            CrashLogger.getInstance().logError("RestBannerAds", "去广告了，不展示");
            return false;
        }
        try {
            if (cachedBannerView != null) {
                bannerView = cachedBannerView;
                cachedBannerView = null;

            }
            if (bannerView != null && container != null) {
                container.removeAllViews();
                // A view may have only one parent, so it is detached from any previous container
                // before addView.
                ViewGroup adParent = (ViewGroup) bannerView.getParent();
                if (adParent != null) {
                    CrashLogger.getInstance().logError("RestBannerAds", "先移除上个广告视图");
                    adParent.removeAllViews();
                }
                container.addView(bannerView);
                CrashLogger.getInstance().logError("RestBannerAds", "展示新广告");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public interface BannerListener {
        void onBannerReady();
    }

}
