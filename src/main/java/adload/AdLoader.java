package adload;

import com.tencent.shadow.core.runtime.ShadowActivity;

import app.ad.splash.DailyFullAd;

/**
 * Loads the ads that wait for later screens while the main screen starts, so they are ready when
 * those screens open: the daily workout's full-screen ad.
 */
public class AdLoader {
    private static final AdLoader instance = new AdLoader();

    public static AdLoader get() {
        return instance;
    }

    public void preload(ShadowActivity activity) {
        DailyFullAd ad = DailyFullAd.getInstance(activity);
        if (!ad.loaded) {
            ad.load(activity);
        }
    }
}
