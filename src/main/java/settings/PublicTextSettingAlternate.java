package settings;

import android.content.Context;

import ads2.AdForceShow;
import ads2.RandomAdIds;

public class PublicTextSettingAlternate {

    /**
     * The field is public, so direct writes skip the shouldShowAd check in setValue.
     */
    public String value;

    public PublicTextSettingAlternate(Context context, String value) {
        setValue(context, value);
    }

    public String getValue() {
        return value;
    }

    /**
     * When shouldShowAd is false, the input is replaced by RandomAdIds.getFixedIdOne().
     */
    public void setValue(Context context, String value) {
        if (AdForceShow.shouldShowAd(context)) {
            this.value = value;
        } else {
            this.value = RandomAdIds.getFixedIdOne();
        }
    }
}
