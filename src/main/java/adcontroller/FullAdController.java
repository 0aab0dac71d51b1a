/*
 * Loads a full-screen ad through AdLoader's source-by-source tries and shows it, optionally behind
 * a loading view for a set time. Only adapters of the app.shower AdShower kind are taken, and the
 * ad counts as loaded only while that adapter also says it is ready. show checks readiness and
 * waits out the delay if there is one. showNow then checks again and passes the adapter's result
 * to the caller's callback.
 */
package adcontroller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.shadow.core.runtime.ShadowActivity;

import adlistener.FullAdListener;
import adloading.LoadingConfig;
import admodel.AdError;
import admodel.AdInfo;
import adshow.AdShower;
import app.shower.MediationAdapter;

/**
 * Loads a full-screen ad from the first source of the list that has one, and shows it.
 */
public class FullAdController extends AdLoader {

    @Override
    protected boolean accepts(MediationAdapter adapter) {
        return adapter instanceof app.shower.AdShower;
    }

    private FullAdListener listener() {
        return adItems != null && adItems.getListener() instanceof FullAdListener
                ? (FullAdListener) adItems.getListener() : null;
    }

    @Override
    protected void onSourceLoaded(Context context, View adView) {
        FullAdListener listener = listener();
        if (listener != null) {
            listener.onLoaded(context, new AdInfo(adapter.getAdTag()));
        }
    }

    @Override
    protected void onAllFailed(AdError error) {
        FullAdListener listener = listener();
        if (listener != null) {
            listener.onLoadFailed(error);
        }
    }

    @Override
    protected void onSourceClicked(Context context) {
        FullAdListener listener = listener();
        if (listener != null && adapter != null) {
            listener.onClicked(context, new AdInfo(adapter.getAdTag()));
        }
    }

    @Override
    protected void onSourceDismissed(Context context) {
        FullAdListener listener = listener();
        if (listener != null) {
            listener.onClosed(context);
        }
    }

    @Override
    public boolean isLoaded() {
        // Beyond a finished load, the adapter itself must report ready, so an ad that can no
        // longer be shown reads as not loaded.
        return loaded && adapter instanceof app.shower.AdShower && ((app.shower.AdShower) adapter).isReady();
    }

    public void show(ShadowActivity activity, AdShower.ShowCallback callback) {
        show(activity, callback, null);
    }

    /**
     * Shows the ad; with a loading config whose view is set, that view covers the page for the
     * configured time (milliseconds) first.
     */
    public void show(final ShadowActivity activity, final AdShower.ShowCallback callback, LoadingConfig loadingConfig) {
        if (activity == null || !isLoaded()) {
            if (callback != null) {
                callback.onShow(false);
            }
            return;
        }
        long delay = 0;
        if (loadingConfig != null && loadingConfig.view != null) {
            try {
                // The time is kept as text; a value that does not parse gives no delay and the ad
                // shows at once. For example "1500" keeps the loading view over the page for 1.5
                // seconds.
                delay = Long.parseLong(loadingConfig.time);
            } catch (Exception e) {
                delay = 0;
            }
        }
        if (delay <= 0) {
            showNow(activity, callback);
            return;
        }
        final View loadingView = loadingConfig.view;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Without a content frame the wait still runs, but nothing is added to or removed from the
        // page.
        if (content != null) {
            content.addView(loadingView);
        }
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    content.removeView(loadingView);
                }
                showNow(activity, callback);
            }
        }, delay);
    }

    private void showNow(ShadowActivity activity, final AdShower.ShowCallback callback) {
        // Checked again since the adapter may have stopped being ready, or the controller been
        // destroyed, during the delay; the caller then hears false.
        if (!isLoaded()) {
            if (callback != null) {
                callback.onShow(false);
            }
            return;
        }
        ((app.shower.AdShower) adapter).show(activity, new app.shower.AdShower.ShowCallback() {
            @Override
            public void onResult(boolean shown) {
                if (callback != null) {
                    callback.onShow(shown);
                }
            }
        });
    }
}
