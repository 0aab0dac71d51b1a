/*
 * Static helpers around the shared DialogAdManager for the quit-dialog ad: preload loads quit ads
 * unless ads are removed or one is already held, showQuitDialog shows the quit dialog layout and
 * releases the ad when showing fails, and the hide and release helpers forward to the manager.
 */
package app.ad.splash;

import android.content.Context;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adview.DialogAdManager;
import config.FeatureFlags;
import app.util.AdConfigPanel;
import app.util.StepUtils;

/**
 * 退出广告逻辑工具类。
 * 统一管理预加载、展示、隐藏和释放。
 */
public class QuitAdHelper {

    /**
     * 预加载退出广告。
     */
    public static void preload(ShadowActivity activity) {
        DialogAdManager manager = DialogAdManager.getInstance();
        if (StepUtils.isAdRemoved(activity) || manager.hasAd(activity)) {
            return;
        }
        manager.load(activity, buildQuitAdList(activity), false, false);
    }

    /**
     * 展示退出对话框 + 退出广告。
     *
     * @param activity 当前 Activity
     * @param listener 监听器
     * @return true 表示广告已展示；false 表示未展示，由调用方处理
     */
    public static boolean showQuitDialog(ShadowActivity activity, DialogAdManager.DialogListener listener) {
        DialogAdManager manager = DialogAdManager.getInstance();
        if (StepUtils.isAdRemoved(activity)) {
            // With ads removed, the held ad is destroyed and false is returned so the caller
            // handles the quit itself.
            manager.destroy(activity);
            return false;
        }
        // The loading variant is used only when the A/B value equals 1.
        boolean ok = manager.show(activity, R.layout.dialog_quit_ads,
                app.core.AppConfig.getAbQuitCardLoading(activity) == 1, listener);


        if (!ok) {
            // 展示失败时释放退出广告
            manager.release();
            return false;
        }
        return true;
    }

    /**
     * 隐藏退出广告。
     */
    public static void hideQuitAd(ShadowActivity activity) {
        DialogAdManager.getInstance().destroy(activity);
    }

    /**
     * 释放退出广告。
     */
    public static void releaseQuitAd() {
        DialogAdManager.getInstance().release();
    }

    /**
     * 构建退出广告队列。所有广告统一用 ad_native_card。
     */
    static adlist.AdItemList buildQuitAdList(Context ac) {
        adlist.AdItemList adItems = new adlist.AdItemList();
        StepUtils.isAdsChild(ac);
        String cfg = null;
        if (FeatureFlags.debugMode) {
            cfg = AdConfigPanel.getEnabledSummary("退出广告");
        }
        // In debug mode the panel summary is passed as the config string; otherwise null is
        // passed.
        adItems.addAll(ads.AdConfig.getDefaultQuitAppAds(ac, R.layout.ad_native_card, cfg, StepUtils.newUserForAd));
        return adItems;
    }
}
