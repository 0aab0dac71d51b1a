package settings;

import android.content.Context;

import ads2.AdForceShow;
import ads2.AdUnitIds;

public class TwoTextFallback {

    private String firstValue;
    private String secondValue;
    private String thirdValue;

    /**
     * This class has only a single-value constructor, so all three fields start from the same
     * input.
     */
    public TwoTextFallback(Context context, String value) {
        setFirstValue(context, value);
        setSecondValue(context, value);
        setThirdValue(context, value);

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
     * When shouldShowAd is false, the value is replaced by AdUnitIds.getNativeAdUnit().
     */
    public void setSecondValue(Context context, String secondValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.secondValue = secondValue;
        } else {
            this.secondValue = AdUnitIds.getNativeAdUnit();
        }
    }

    /**
     * Uses the same rule as setSecondValue: the given value or the native ad unit.
     */
    public void setThirdValue(Context context, String thirdValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.thirdValue = thirdValue;
        } else {
            this.thirdValue = AdUnitIds.getNativeAdUnit();
        }
    }

    /**
     * Uses the same rule as setSecondValue: the given value or the native ad unit.
     */
    public void setFirstValue(Context context, String firstValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.firstValue = firstValue;
        } else {
            this.firstValue = AdUnitIds.getNativeAdUnit();
        }
    }
}
