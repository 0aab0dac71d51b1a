package app.shower;

import android.content.Context;
import android.view.View;

import admodel.AdError;

/**
 * What an ad source adapter reports to the controller that mediates between the sources.
 */
public interface AdMediationListener {

    interface Callback {
        /** The ad loaded; banners and native ads hand over their view, full-screen ads null. */
        void onLoaded(Context context, View adView);

        void onFailed(Context context, AdError error);

        void onShown(Context context);

        void onClicked(Context context);

        void onDismissed(Context context);
    }
}
