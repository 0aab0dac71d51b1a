package adlistener;

import android.content.Context;
import android.view.View;

import admodel.AdError;
import admodel.AdInfo;

/**
 * Events of a native ad: its view arrives with onAdLoaded.
 */
public interface NativeAdListener extends AdListener {
    void onAdLoaded(Context context, View adView, AdInfo info);

    void onAdClicked(Context context, AdInfo info);

    void onAdLoadFailed(AdError error);
}
