package app.shower;

import com.tencent.shadow.core.runtime.ShadowActivity;

import admodel.AdError;
import adrequest.AdRequest;

/**
 * A rewarded video source. No video ad service is linked into the app, so a load reports that no
 * ad is available.
 */
public abstract class VideoAdapter extends MediationAdapter {

    @Override
    public void load(ShadowActivity activity, AdRequest adRequest, AdMediationListener.Callback listener) {
        if (listener != null) {
            listener.onFailed(activity, new AdError(getAdTag() + ": no video ad available"));
        }
    }

    @Override
    public void destroy(ShadowActivity activity) {
    }
}
