package adlistener;

import android.content.Context;
import android.view.View;

import admodel.AdError;
import admodel.AdInfo;

/**
 * Events of a banner ad: its view arrives with onAdLoaded.
 */
public interface BannerAdListener extends AdListener {
    void onAdLoaded(Context context, View view, AdInfo info);

    void onAdClicked(Context context, AdInfo info);

    void onAdLoadFailed(AdError error);
}
