package app.ads;

import we.BaseAd;

public class AdmobVideoAd extends BaseAd {
    String adUnitId;
    /**
     * Starts false for every new instance.
     */
    boolean loaded = false;

    /**
     * Logging label; the unit id passes through formatId rather than appearing raw.
     */
    @Override
    public String describe() {
        return "AdmobVideo@" + formatId(adUnitId);
    }

}
