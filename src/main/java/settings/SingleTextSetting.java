package settings;

import android.content.Context;

import ads2.AdForceShow;
import ads2.AdTextResolver;

public class SingleTextSetting {

    private String value;

    public SingleTextSetting(Context context, String value) {
        setValue(context, value);
    }

    /**
     * When shouldShowAd is false, the stored value is the input passed through
     * AdTextResolver.resolveBase rather than the input itself. No getter is shown.
     */
    public void setValue(Context context, String value) {
        if (AdForceShow.shouldShowAd(context)) {
            this.value = value;
        } else {
            this.value = AdTextResolver.resolveBase(value);
        }
    }
}
