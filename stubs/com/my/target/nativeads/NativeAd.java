// Stand-in for myTarget's NativeAd (not served here): no ad network, so load() always ends in
// onNoAd and there is never a banner to show or register.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

public class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }

    private final int slotId;
    private int cachePolicy;
    private int adChoicesPlacement;
    private NativeAdListener listener;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setCachePolicy(int cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void setAdChoicesPlacement(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAd("No ad network in this build (slot " + slotId + ")", this);
            }
        });
    }

    /** Null: no ad was loaded. */
    public NativePromoBanner getBanner() {
        return null;
    }

    /** With no banner loaded there is nothing to track on the views. */
    public void registerView(View view, List<View> clickableViews) {
    }
}
