package app.ads;

/**
 * Source ids of the AdMob requests, named after their server order prefixes ("admob-b-" ...).
 * No AdMob adapter is linked into the app, so the mediation reports these sources as having no ad.
 */
public class AdNetworkIds {
    public static final String NATIVE = "admob-b";
    public static final String INTERSTITIAL = "admob-i";
    public static final String BANNER = "admob-n";
    public static final String FEED = "admob-nb";
    public static final String SPLASH = "admob-v";
    public static final String REWARDED = "admob-o";
}
