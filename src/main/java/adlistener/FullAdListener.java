/*
 * Receives the full-screen ad events that FullAdController forwards: load, load failure, click and
 * close.
 */
package adlistener;

import android.content.Context;

import admodel.AdError;
import admodel.AdInfo;

/**
 * Events of a full-screen ad.
 */
public interface FullAdListener extends AdListener {
    void onClicked(Context context, AdInfo adInfo);

    void onLoaded(Context context, AdInfo adInfo);

    void onClosed(Context context);

    void onLoadFailed(AdError adError);
}
