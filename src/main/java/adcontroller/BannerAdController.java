/*
 * Loads a banner or native ad view through the source-by-source tries of AdLoader and reports each
 * event to the list's listener. Events are routed by whether that listener is a banner or a native
 * listener, and a listener of neither kind hears nothing. pause and resume reach only banner
 * adapters.
 */
package adcontroller;

import android.content.Context;
import android.view.View;

import adlistener.AdListener;
import adlistener.BannerAdListener;
import adlistener.NativeAdListener;
import admodel.AdError;
import admodel.AdInfo;
import app.shower.BannerAdapter;
import app.shower.MediationAdapter;
import app.shower.NativeAdapter;

/**
 * Loads a banner (or native banner) view from the first source of the list that has one.
 */
public class BannerAdController extends AdLoader {

    @Override
    protected boolean accepts(MediationAdapter adapter) {
        return adapter instanceof BannerAdapter || adapter instanceof NativeAdapter;
    }

    private AdListener listener() {
        return adItems == null ? null : adItems.getListener();
    }

    /**
     * Called only for the source now in play, so adapter is set here and its tag names the source
     * that loaded.
     */
    @Override
    protected void onSourceLoaded(Context context, View adView) {
        AdListener listener = listener();
        AdInfo info = new AdInfo(adapter.getAdTag());
        if (listener instanceof BannerAdListener) {
            ((BannerAdListener) listener).onAdLoaded(context, adView, info);
        } else if (listener instanceof NativeAdListener) {
            ((NativeAdListener) listener).onAdLoaded(context, adView, info);
        }
    }

    @Override
    protected void onAllFailed(AdError error) {
        AdListener listener = listener();
        if (listener instanceof BannerAdListener) {
            ((BannerAdListener) listener).onAdLoadFailed(error);
        } else if (listener instanceof NativeAdListener) {
            ((NativeAdListener) listener).onAdLoadFailed(error);
        }
    }

    @Override
    protected void onSourceClicked(Context context) {
        AdListener listener = listener();
        // No adapter is in play after destroy or after the failure of the last source tried, so
        // there is no tag to report and the click is dropped.
        if (adapter == null) {
            return;
        }
        AdInfo info = new AdInfo(adapter.getAdTag());
        if (listener instanceof BannerAdListener) {
            ((BannerAdListener) listener).onAdClicked(context, info);
        } else if (listener instanceof NativeAdListener) {
            ((NativeAdListener) listener).onAdClicked(context, info);
        }
    }

    /**
     * Native adapters get no pause or resume here, so for them these calls do nothing.
     */
    public void pause() {
        if (adapter instanceof BannerAdapter) {
            ((BannerAdapter) adapter).pause();
        }
    }

    public void resume() {
        if (adapter instanceof BannerAdapter) {
            ((BannerAdapter) adapter).resume();
        }
    }
}
