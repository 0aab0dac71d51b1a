/*
 * Supplies fixed ad unit ID strings for each ad format, and the interstitial and rewarded getters
 * each pick between two IDs at random.
 */
package ads2;

/**
 * Centralized ad unit ID management
 */
public class AdUnitIds {

    public static String getBannerAdUnit() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    public static String getRandomInterstitialAdUnit() {
        // Math.random() returns values in [0, 1), so each of the two IDs has even odds on every
        // call.
        return Math.random() < 0.5
                ? "ca-app-pub-3940256099942544/1033173712"
                : "ca-app-pub-3940256099942544/8691691433";
    }

    public static String getRandomRewardedAdUnit() {
        return Math.random() < 0.5
                ? "ca-app-pub-3940256099942544/2247696110"
                : "ca-app-pub-3940256099942544/1044960115";
    }

    public static String getNativeAdUnit() {
        return "ca-app-pub-3940256099942544/3419835294";
    }

    public static String getAppOpenAdUnit() {
        return "ca-app-pub-3940256099942544/5224354917";
    }
}
