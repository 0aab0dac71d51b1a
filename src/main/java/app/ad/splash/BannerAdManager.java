/*
 * Keeps one shared bottom banner ad working across activities. loadBanner stores the target
 * activity and container as weak references, refills a shared ad item list, starts a new
 * controller and records it in a BannerEntry tagged with the activity's simple class name and
 * hash. When the listener delivers a view, the view is cached, placed into the container by
 * restoreView, and trimEntries keeps only the newest entry per activity name. Pause and resume
 * calls are forwarded to the latest controller and set a flag that blocks refreshing while the
 * same activity is paused. releaseEntriesFor, destroy and trimEntries destroy recorded
 * controllers, and destroy also drops the singleton.
 */
package app.ad.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import config.FeatureFlags;
import app.util.AdConfigPanel;
import app.util.CrashLogger;
import app.util.StepUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.MainActivity;

/**
 * 底部小卡广告管理器
 * <p>
 * 负责 banner 广告的加载、缓存视图的复原以及按 Activity 释放广告条目。
 */
public class BannerAdManager {

    /**
     * Created on the first getInstance call and reset to null by destroy, after which the next
     * call builds a new manager with no entries and both flags false.
     */
    private static BannerAdManager instance;

    /**
     * Created once, together with the banner listener, on the first loadBanner, then cleared and
     * refilled on every later load; destroy detaches the listener and drops the list.
     */
    private adlist.AdItemList adItems;
    /**
     * Controller from the most recent loadBanner call; pause, resume and trimEntries act only on
     * this one, while older controllers stay reachable only through entries.
     */
    private adcontroller.BannerAdController bannerController;

    // 容器引用
    private WeakReference<ViewGroup> containerRef;
    private WeakReference<ShadowActivity> activityRef;
    private WeakReference<View> adViewRef;
    /**
     * Simple class name of the activity current when the last ad view arrived; compared with
     * resumedActivityName to decide whether to skip placing the view.
     */
    private String activityName;

    // 加载状态标志
    private boolean loading;
    /**
     * Set by an ad click; while true, loadBanner ignores both the loading and the ad-removed
     * checks and starts a new load, and the flag is reset to false once that load starts.
     */
    public boolean loadFailed;
    /**
     * One entry per started load, in start order; trimEntries walks it from the end so the newest
     * matching entry is the one kept.
     */
    private List<BannerEntry> entries = new ArrayList<>();
    /**
     * True from onActivityPaused until onActivityResumed, provided a container was reachable at
     * both calls.
     */
    private boolean resumed = false;
    private String resumedActivityName = "";

    private void clearContainerRef() {
        if (containerRef != null) {
            containerRef = null;
        }
    }

    private void clearAdViewRef() {
        if (adViewRef != null) {
            adViewRef = null;
        }
    }

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }

        return instance;
    }

    /**
     * 释放所有资源
     */
    public void destroy(ShadowActivity activity) {
        // Every recorded controller is destroyed with this one activity, whichever activity its
        // entry was recorded for.
        releaseEntries(activity);
        if (adItems != null) {
            adItems.setListener(null);
            adItems.clear();
            adItems = null;
        }
        clearAdViewRef();
        clearContainerRef();
        if (activityRef != null) {
            activityRef = null;
        }
        // After this, getInstance returns a new manager, so any other code still holding the old
        // instance keeps working on detached state.
        if (instance != null) {
            instance = null;
        }
    }

    public void releaseEntriesFor(ShadowActivity activity) {
        if (entries == null || entries.size() <= 0) {
            return;
        }

        if (activity == null) {
            return;
        }

        // Matching uses the hash recorded at load time rather than the class name, so two
        // instances of the same activity class are told apart.
        int activityId = activity.hashCode();
        List<BannerEntry> releaseEntries = new ArrayList<>();
        for (BannerEntry entry : entries) {
            if (activityId == entry.activityHash) {
                releaseEntries.add(entry);
            }
        }

        if (releaseEntries.size() <= 0) {
            return;
        }

        // Entries leave the list before their controllers are destroyed, so if a destroy throws,
        // the remaining entries of this batch are neither in the list nor destroyed.
        entries.removeAll(releaseEntries);

        try {
            for (BannerEntry entry : releaseEntries) {
                entry.controller.destroy(activity);
                entry.activityName = null;
                entry.controller = null;
                entry.activityHash = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike releaseEntriesFor, this ignores which activity each entry belongs to; if any destroy
     * throws, entries.clear() is skipped.
     */
    private void releaseEntries(ShadowActivity activity) {
        if (entries == null || entries.size() <= 0) {
            return;
        }

        try {
            for (BannerEntry entry : entries) {
                entry.controller.destroy(activity);
                entry.controller = null;
                entry.activityName = null;
                entry.activityHash = 0;
            }
            entries.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void trimEntries(ShadowActivity activity) {
        if (entries == null || entries.size() <= 0) {
            return;
        }

        if (activity == null) {
            return;
        }

        String activityName = activity.getClass().getSimpleName();
        int activityId = activity.hashCode();
        List<BannerEntry> releaseEntries = new ArrayList<>();
        int num = 0;
        BannerEntry controllerEntry = null;
        // Example: entries [A1, B, A2] with the activity named A: A2 is the first match and is
        // rebound to bannerController and this activity's hash, A1 is the second match and is
        // destroyed and removed.
        for (int index = entries.size() - 1; index >= 0; index--) {
            BannerEntry entry = entries.get(index);
            String name = entry.activityName;
            if (activityName.equals(name)) {
                num++;
                if (1 == num) {
                    entry.activityName = activityName;
                    entry.controller = bannerController;
                    entry.activityHash = activityId;
                }

                if (num > 1) {
                    releaseEntries.add(entry);
                }
                continue;
            }

            // Among entries of other names holding the current controller, the backward walk
            // leaves the oldest one here; it is dropped from the list without destroying the
            // controller.
            if (bannerController == entry.controller) {
                controllerEntry = entry;
            }
        }

        if (releaseEntries.size() > 0) {
            entries.removeAll(releaseEntries);

            try {
                for (BannerEntry entry : releaseEntries) {
                    entry.controller.destroy(activity);
                    entry.activityName = null;
                    entry.controller = null;
                    entry.activityHash = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (controllerEntry != null) {
            entries.remove(controllerEntry);
        }

    }

    /**
     * 是否正在加载
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * 执行广告加载。返回 true 表示已启动加载，false 表示被跳过。
     */
    public boolean loadBanner(final ShadowActivity activity, final ViewGroup container) {
        // 更新容器引用
        if (containerRef == null || containerRef.get() != container) {
            if (containerRef != null) {
                containerRef = null;
            }
            // Compared by identity; a new container replaces the reference even while a load is
            // running, so a pending ad is placed into the latest container.
            containerRef = new WeakReference<>(container);
        }

        if (activityRef == null || activityRef.get() != activity) {
            if (activityRef != null) {
                activityRef = null;
            }
            activityRef = new WeakReference<>(activity);
        }

        // 正在加载中或已去广告，跳过
        if (!loadFailed && (isLoading() || StepUtils.isAdRemoved(activity))) {
            // Without a prior click, a load already in progress or removed ads make this call
            // return false without starting anything.
            return false;
        }

        // loading stays true until a view is placed by restoreView, an ad is clicked, or a load
        // failure without the business-ads marker is reported.
        loading = true;

        if (adItems == null) {
            // The listener is attached once and reads activityRef and containerRef only when it
            // fires, so it serves whichever activity last called loadBanner.
            adItems = new adlist.AdItemList(new adlistener.BannerAdListener() {
                @Override
                public void onAdLoaded(Context context, View view, admodel.AdInfo info) {
                    if (context instanceof ShadowActivity) {
                        if (StepUtils.isAdRemoved(context)) {
                            return;
                        }
                        if (activityRef == null) {
                            return;
                        }

                        ShadowActivity currentActivity = activityRef.get();
                        // If the activity was already collected, the previous activityName is kept
                        // for the pause check.
                        if (currentActivity != null) {
                            activityName = currentActivity.getClass().getSimpleName();
                        }

                        // The view is cached before the pause and container checks, so a view
                        // skipped here can still be placed later by refresh or tryRestoreView.
                        adViewRef = new WeakReference<>(view);
                        // 同一 Activity 处于暂停状态时不刷新
                        if ((resumed && resumedActivityName.equals(activityName))) {
                            return;
                        }


                        if (containerRef == null || containerRef.get() == null) {
                            return;
                        }
                        refresh();
                        // currentActivity may be null if the activity was collected; trimEntries
                        // then returns without changing entries.
                        trimEntries(currentActivity);
                        loading = false;
                    }
                }

                @Override
                public void onAdClicked(Context context, admodel.AdInfo info) {
                    loading = false;
                    // Marking the load as failed makes the next loadBanner reload even while
                    // loading would otherwise block it.
                    loadFailed = true;
                }

                @Override
                public void onAdLoadFailed(admodel.AdError error) {
                    if (error != null) {
                        String msg = error.toString();
                        // A failure whose text contains this marker leaves loading true, so
                        // loadBanner keeps skipping until a view arrives or a click occurs.
                        if (!TextUtils.isEmpty(msg) && msg.contains(": load business ads")) {
                            return;
                        }
                    }
                    loading = false;
                }
            });
        }


        app.core.AppConfig.getConstantTwo(activityRef.get());
        String abTest = null;
        if (FeatureFlags.debugMode) {
            String debug = AdConfigPanel.getEnabledSummary("底部小卡");
            abTest = debug;
        }
        // Items from the previous load are removed so each load starts from the current config
        // list only.
        if (adItems.size() > 0) {
            adItems.clear();
        }
        activity.getResources().getInteger(R.integer.ad_native_banner_icon_size);
        adItems.addAll(ads.AdConfig.getBannerAds(activity, abTest, StepUtils.newUserForAd));

        // A new controller is made for every load; the previous one is not destroyed here and
        // remains referenced by its entry until a release or trim.
        bannerController = new adcontroller.BannerAdController();
        bannerController.load(activityRef.get(), adItems, true);

        loadFailed = false;


        // Every started load is recorded by simple class name and instance hash so it can later be
        // matched for release.
        BannerEntry entry = new BannerEntry();
        entry.controller = bannerController;
        entry.activityName = activity.getClass().getSimpleName();
        entry.activityHash = activity.hashCode();
        entries.add(entry);

        CrashLogger.getInstance().logTestBannerValue(activity);

        return true;
    }

    /**
     * 不在加载中时释放该 Activity 的广告条目。
     */
    public void releaseIfNotLoading(ShadowActivity activity) {
        // While a load is running nothing is released, and this call does not retry later.
        if (!loading) {
            releaseEntriesFor(activity);
        }

    }

    /**
     * Activity.onPause 时调用，暂停 banner 广告
     */
    public void onActivityPaused(ShadowActivity activity) {
        if (activity == null || bannerController == null) {
            return;
        }

        // Without a reachable container the controller is not paused and resumed and
        // resumedActivityName keep their old values.
        if (hasContainer()) {
            bannerController.pause();
            resumed = true;
            resumedActivityName = activity.getClass().getSimpleName();
        }
    }

    /**
     * Activity.onResume 时调用，恢复 banner 广告
     */
    public void onActivityResumed(ShadowActivity activity) {
        if (activity == null || bannerController == null) {
            return;
        }

        if (hasContainer()) {
            bannerController.resume();
            resumed = false;
        }
    }

    /**
     * 将缓存的广告视图放回容器
     */
    public boolean restoreView() {
        // Returns false and leaves loading unchanged when no container or cached view is
        // reachable; returns true once the placement step has run.
        if (!hasContainer())
            return false;

        if (adViewRef == null || adViewRef.get() == null) {
            return false;
        }

        if (containerRef == null) {
            return false;
        }

        ViewGroup container = containerRef.get();
        if (container != null) {
            // The view is detached from its previous parent first because an Android View can have
            // only one parent and addView throws otherwise; removeAllViews also empties that old
            // parent.
            container.removeAllViews();

            View adView = adViewRef.get();
            if (adView != null) {
                ViewGroup adParent = (ViewGroup) adView.getParent();
                if (adParent != null) {
                    adParent.removeAllViews();
                }
                container.addView(adView);
                if (activityRef != null && activityRef.get() != null) {
                    ShadowActivity currentActivity = activityRef.get();
                    // 仅当 Activity 未结束时恢复广告
                    if (currentActivity instanceof BaseActivity && !((BaseActivity) currentActivity).isFinishing() && bannerController != null) {
                        bannerController.resume();
                    }
                }

            }
        }

        // Dropping the cached view means a second restore returns false until another ad view is
        // delivered.
        clearAdViewRef();
        loading = false;
        return true;
    }

    /**
     * 刷新容器中的广告视图
     */
    public void refresh() {
        restoreView();
    }

    /**
     * 尝试复原缓存的广告视图
     */
    public boolean tryRestoreView() {
        return restoreView();
    }


    /**
     * True only while the container passed to the latest loadBanner is still strongly reachable.
     */
    public boolean hasContainer() {
        if (containerRef == null) {
            return false;
        }
        return containerRef.get() != null;
    }

    /**
     * 正在加载中且不需要重新加载
     */
    public boolean isPending() {
        // Same condition that makes loadBanner skip, without the ad-removed check.
        return !loadFailed && isLoading();
    }

}
