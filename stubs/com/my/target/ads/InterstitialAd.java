// Stand-in for myTarget's InterstitialAd (not served here): no ad network, so load() always ends
// in onNoAd and show() has nothing to display.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);
    }

    private final int slotId;
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onNoAd("No ad network in this build (slot " + slotId + ")", this);
            }
        });
    }

    /** Nothing was loaded, so nothing is shown. */
    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
