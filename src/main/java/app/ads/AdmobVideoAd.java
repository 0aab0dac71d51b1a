/*
 * Video adapter whose tag joins a fixed prefix with formatTag applied to its ad unit id.
 */
package app.ads;

import app.shower.VideoAdapter;

public class AdmobVideoAd extends VideoAdapter {
    String adUnitId;
    boolean loaded = false;

    @Override
    public String getAdTag() {
        return "AdmobVideo@" + formatTag(adUnitId);
    }

}
