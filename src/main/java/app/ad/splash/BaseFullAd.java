/*
 * Shared lifecycle for full-screen ads. load creates a controller filled with the subclass's
 * createAdList, canShow tells whether a loaded ad is still within its cache time, and showAd shows
 * it with an optional loading overlay built from stored JSON. canShow also destroys and reloads an
 * ad whose cache time has passed, so calling it has side effects. A global show interval, read
 * once and kept statically, throttles ads through shouldShowAd, and each successful show stores
 * the current time as the last show.
 */
package app.ad.splash;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import app.core.AppConfig;
import app.log.Logger;
import app.util.StepUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseFullAd {
    /**
     * Subclasses set this; load does nothing while it is false.
     */
    protected boolean enabled = true;
    protected adcontroller.FullAdController fullAd;
    private boolean showing = false;
    public boolean loaded = false;
    /**
     * 全屏广告展示间隔（毫秒）的静态缓存，未初始化时为 0
     */
    private static long cachedIntervalMs;


    // 距上次展示已超过间隔，或当前时间早于上次展示时间时允许展示
    protected static boolean shouldShowAd(Context context) {
        long currentTime = System.currentTimeMillis();
        long fullAdsShowInterval = getCachedInterval(context);
        long lastTime = StepUtils.lastFullAdsShow(context, null);

        // Example: interval 60000, last show at 1000000: at 1030000 this test fails and the next
        // returns false; at 1070000 this returns true; at 900000, earlier than the last show, the
        // final return allows showing.
        if (currentTime >= lastTime + fullAdsShowInterval)
            return true;

        if (currentTime > lastTime)
            return false;

        return true;
    }

    protected static long getCachedInterval(Context context) {
        // A configured interval of zero or less is never kept, so the config is read again on
        // every call.
        if (cachedIntervalMs <= 0) {
            long defaultMs = AppConfig.getFullAdsShowInterval(context);
            cachedIntervalMs = defaultMs;
        }
        return cachedIntervalMs;
    }

    private adloading.LoadingConfig buildLoadingView(Context context) {
        String cfg = prefs.PreferenceStore.getString(context, "full_ad_loading_config", "");
        Log.i("ads>BaseFullAds", "full_ad_loading_config got " + cfg);
        JSONObject json = null;
        try {
            // An empty or malformed string makes the constructor throw; the exception is swallowed
            // and null goes to show, so no overlay is used.
            json = new JSONObject(cfg);
        } catch (Exception e) {
        }

        adloading.LoadingConfig loadingConfig = null;
        if (json != null) {
            loadingConfig = new adloading.LoadingConfig();
            loadingConfig.time = json.optString("time");
            JSONObject viewJson = json.optJSONObject("view");
            // Without a view object the config carries only the time string and no overlay view.
            if (viewJson != null) {
                loadingConfig.view = LayoutInflater.from(context).inflate(R.layout.my_full_loading_layout,
                        new FrameLayout(context), false);

                LottieAnimationView lottieView = loadingConfig.view.findViewById(R.id.ad_full_loading_view);
                lottieView.setAnimation("ad_full_loading.json");
                lottieView.loop(true);
                lottieView.playAnimation();

                ImageView ivBg = loadingConfig.view.findViewById(R.id.iv_bg);
                TextView tvLoading = loadingConfig.view.findViewById(R.id.tv_loading);

                // Missing keys fall back to background alpha 0.7 and text size 12, which
                // setTextSize treats as sp.
                float bgAlpha = (float) viewJson.optDouble("bg_alpha", 0.7);
                float tvSize = (float) viewJson.optDouble("tv_size", 12);

                ivBg.setAlpha(bgAlpha);
                tvLoading.setTextSize(tvSize);
            }
        }
        return loadingConfig;
    }

    public void destroy(ShadowActivity activity) {
        // Does nothing when no controller exists; otherwise the controller is destroyed and
        // dropped, so the next load builds a new one.
        if (fullAd != null) {
            Log.e("ads>BaseFullAds", "Full destroy");
            fullAd.destroy(activity);
            fullAd = null;
            loaded = false;
        }
    }

    public abstract adlist.AdItemList createAdList(Context activity);

    public boolean canShow(ShadowActivity activity) {
        adconfig.FullAdConfigUtil config = adconfig.FullAdConfigUtil.instance;
        long timeoutMs = config.getStartConfig(activity).getCache();
        // The type "daily" keeps DailyFullAd's load timestamp apart from other subclasses, which
        // all share the empty type.
        String type;
        if (this instanceof DailyFullAd) {
            // Daily 实例使用独立的缓存时长和记录类型
            timeoutMs = config.getDailyConfig(activity).getCache();
            type = "daily";
        } else {
            type = "";
        }
        long now = System.currentTimeMillis();
        long lastLoad = StepUtils.getLastLoadTime(activity, type);
        // A lastLoad of 0 means no recorded load. Example: cache 600000, lastLoad 1000000: at
        // 1500000 isNewLoad is false; at 1700000 it is true.
        boolean isNewLoad = (lastLoad == 0) || (now > lastLoad + timeoutMs);

        boolean earlyResult = !isNewLoad && fullAd != null && fullAd.isLoaded();

        // 已加载的广告超过缓存时长时销毁并重新加载
        if (isNewLoad && lastLoad != 0 && fullAd != null && fullAd.isLoaded()) {
            // Zeroing the timestamp first means the canShow inside load sees lastLoad 0, returns
            // false and does not reload again, so load goes on to create a new controller.
            StepUtils.saveLastLoadTime(activity, 0, type);
            try {
                fullAd.destroy(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            load(activity);
        }

        return earlyResult;
    }

    public boolean isShowing() {
        return showing;
    }

    public void load(ShadowActivity activity) {
        if (!enabled)
            return;


        // A loaded ad that is still within its cache time is kept; otherwise any old controller is
        // destroyed and replaced.
        if (canShow(activity))
            return;

        if (fullAd != null) {
            try {
                fullAd.destroy(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Logger.hasPending()) Logger.flush();

        fullAd = new adcontroller.FullAdController();
        // createAdList runs on every load, so a reload picks up the current ad config.
        fullAd.load(activity, createAdList(activity), true);
    }

    protected void show(ShadowActivity activity, final adshow.AdShower.ShowCallback callback) {
        // This path always asks for the loading overlay.
        showAd(activity, callback, true);
    }

    protected void showAd(ShadowActivity activity, final adshow.AdShower.ShowCallback callback, boolean needLoading) {
        Log.e("ads>BaseFullAds", "show: " + showing);
        if (showing)
            return;

        if (Logger.hasPending())
            Logger.flush();
        // Guards against overlapping show calls. If ads were removed, the early return below
        // clears showing and calls the callback with false.
        showing = true;
        // 获取 Application Context，供回调中使用，避免回调持有 Activity
        final WeakReference<Context> appContext = new WeakReference<>(activity.getApplicationContext());
        // canShow may start a reload here when the cached ad has expired; the call still returns
        // false in that case.
        boolean canShow = canShow(activity);
        if (!canShow) {
            Log.e("ads>BaseFullAds", "onShow(false):base ");
            callback.onShow(false);
            showing = false;
            return;
        }

        if (StepUtils.isAdRemoved(activity)) {
            destroy(activity);
            callback.onShow(false);
            showing = false;
            return;
        }

        adloading.LoadingConfig loadingConfig = null;
        if (needLoading) {
            loadingConfig = buildLoadingView(activity);
        }

        // fullAd is non-null here because canShow returns true only when a controller exists and
        // reports loaded.
        fullAd.show(activity, new adshow.AdShower.ShowCallback() {
            @Override
            public void onShow(boolean success) {
                if (success && appContext.get() != null) {
                    Context ctx = appContext.get();
                    // The application context is held weakly, and storing the time here makes the
                    // shouldShowAd interval count from this show.
                    StepUtils.lastFullAdsShow(ctx, System.currentTimeMillis());
                }
                callback.onShow(success);
                // showing is cleared only inside this callback; until the controller calls it,
                // further show calls return without calling their callback.
                showing = false;
            }
        }, loadingConfig);
    }
}
