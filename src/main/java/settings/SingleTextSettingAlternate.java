package settings;

import android.content.Context;

import ads2.AdForceShow;
import ads2.AdTextResolver;

public class SingleTextSettingAlternate {

    private String value;

    public SingleTextSettingAlternate(Context context, String value) {
        setValue(context, value);
    }

    /**
     * When shouldShowAd is false, the input is stored after passing through
     * AdTextResolver.resolveBase.
     */
    public void setValue(Context context, String value) {
        if (AdForceShow.shouldShowAd(context)) {
            this.value = value;
        } else {
            this.value = AdTextResolver.resolveBase(value);
        }
    }
}
