package settings;

import android.content.Context;

import ads2.AdForceShow;
import ads2.AdUnitIds;

public class ThreeTextFallback {

    private String firstValue;
    private String secondValue;
    private String thirdValue;

    /**
     * Single-value form: all three fields are passed the same input, and each is checked on its
     * own.
     */
    public ThreeTextFallback(Context context, String value) {
        setFirstValue(context, value);
        setSecondValue(context, value);
        setThirdValue(context, value);

    }

    public ThreeTextFallback(Context context, String firstValue, String secondValue, String thirdValue) {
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
     * When shouldShowAd is false, the value is replaced by
     * AdUnitIds.getRandomInterstitialAdUnit(). Each setter calls it separately, so the three
     * fields may end up holding different units.
     */
    public void setSecondValue(Context context, String secondValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.secondValue = secondValue;
        } else {
            this.secondValue = AdUnitIds.getRandomInterstitialAdUnit();
        }
    }

    /**
     * Uses the same rule as setSecondValue: the given value or an interstitial unit from its own
     * call.
     */
    public void setThirdValue(Context context, String thirdValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.thirdValue = thirdValue;
        } else {
            this.thirdValue = AdUnitIds.getRandomInterstitialAdUnit();
        }
    }

    /**
     * Uses the same rule as setSecondValue: the given value or an interstitial unit from its own
     * call.
     */
    public void setFirstValue(Context context, String firstValue) {
        if (AdForceShow.shouldShowAd(context)) {
            this.firstValue = firstValue;
        } else {
            this.firstValue = AdUnitIds.getRandomInterstitialAdUnit();
        }
    }
}
