package settings;

import android.content.Context;

import ads2.AdForceShow;
import ads2.AdUnitIds;

public class ThreeTextSettings {

    private String firstValue;
    private String secondValue;
    private String thirdValue;

    /**
     * Single-value form: all three fields are passed the same input, and each is checked on its
     * own.
     */
    public ThreeTextSettings(Context context, String value) {
        setFirstValue(context, value);
        setSecondValue(context, value);
        setThirdValue(context, value);
    }

    public ThreeTextSettings(Context context, String firstValue, String secondValue, String thirdValue) {
        this.setFirstValue(context, firstValue);
        this.setSecondValue(context, secondValue);
        this.setThirdValue(context, thirdValue);
    }


    public String getSecondValue() {
        return secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    // getters and setters
    public String getFirstValue() {
        return firstValue;
    }

    /**
     * When AdForceShow.shouldShowAd(context) is true, the given value is stored as is. Otherwise
     * it is ignored and the banner ad unit from AdUnitIds is stored. The check runs on every call.
     */
    public void setSecondValue(Context context, String secondValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.secondValue = secondValue;
        } else {
            this.secondValue = AdUnitIds.getBannerAdUnit();
        }
    }

    /**
     * Uses the same rule as setSecondValue: the given value or the banner ad unit.
     */
    public void setThirdValue(Context context, String thirdValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.thirdValue = thirdValue;
        } else {
            this.thirdValue = AdUnitIds.getBannerAdUnit();
        }
    }

    /**
     * Uses the same rule as setSecondValue: the given value or the banner ad unit.
     */
    public void setFirstValue(Context context, String firstValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.firstValue = firstValue;
        } else {
            this.firstValue = AdUnitIds.getBannerAdUnit();
        }
    }
}
