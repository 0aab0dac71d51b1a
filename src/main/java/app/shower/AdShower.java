package app.shower;

import com.tencent.shadow.core.runtime.ShadowActivity;

/**
 * A source whose ad is shown full screen once loaded (interstitial).
 */
public abstract class AdShower extends MediationAdapter {

    public interface ShowCallback {
        void onResult(boolean shown);
    }

    public abstract boolean isReady();

    public abstract void show(ShadowActivity activity, ShowCallback showCallback);
}
