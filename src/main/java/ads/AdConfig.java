/*
 * Builds ordered lists of AdRequest objects for several ad placements. The key used to look up
 * stored configuration depends on the two-letter country code and on whether the user is new. Each
 * public getter switches on CountryUtil.getCountryCode, wraps fixed ad-unit strings in settings
 * objects, and hands them to one of three private builders: banner, interstitial, or the
 * native-style builder named buildFunnyAds. Each builder calls AdRequestHelper once per tag "h",
 * "m" and "r", then reads a configuration string from PreferenceStore under the chosen key. It
 * runs ServerOrderParser and then AdOrderLoader over the list, and returns the result of an
 * AdSourceFilter method. getPublisherId separately maps a stored account index to one of three
 * publisher strings, and the class keeps no fields, so every builder call starts from a new list.
 */
package ads;

import android.content.Context;
import android.text.TextUtils;

import settings.BooleanHolder;
import settings.FloatHolder;
import settings.FloatSetting;
import settings.SingleTextSetting;
import settings.SingleTextSettingAlternate;
import settings.SingleTextSettingFallback;
import settings.StringHolder;
import settings.ThreeTextAlternate;
import settings.ThreeTextFallback;
import settings.ThreeTextSettings;

import java.util.ArrayList;

import app.list.builder.ServerOrderParser;

import app.ads.AdOrderLoader;
import app.ads.AdRequestHelper;

import adrequest.AdRequest;

import prefs.PreferenceStore;

import app.util.CountryUtil;
import app.core.AppConfig;
import util.UrlHelper;
import adlist.AdListLimiter;

/**
 * Every member is static and there are no fields, so nothing carries over between calls. Results
 * come from the arguments, the country code and whatever PreferenceStore and the helpers return at
 * call time.
 */
public class AdConfig {

    /**
     * Returns one of three fixed publisher strings chosen by the account index stored through
     * PreferenceStore. The index is fetched on each call rather than cached here, so the value
     * returned follows whatever getAdAccountIndex reports at that moment.
     */
    public static String getPublisherId(Context context) {

        // The accepted indexes are 0, 1 and 2. Any other int, negative or larger, is not rejected
        // but handled by the default branch below.
        int versionNumber = PreferenceStore.getAdAccountIndex(context);
        // Each case returns directly, so no break statements are needed and control never falls
        // from one case into the next.
        switch (versionNumber){
            // Index 0 and the default branch return the same string, so an unknown index behaves
            // exactly like the first account.
            case 0:

                return "pub-PUBLISHER_ID_1";

            // Index 1 selects the second publisher string. Nothing else in this class reads the
            // account index, so this mapping does not affect the ad-unit strings passed to the
            // builders below.
            case 1:

                return "pub-PUBLISHER_ID_2";

            // Index 2 is the highest index with its own string. Adding a fourth account means
            // adding a case here, because without one the new index would silently reuse the first
            // string.
            case 2:

                return "pub-PUBLISHER_ID_3";

            // Example: a stored index of 3 or of -1 matches no case above, reaches this branch,
            // and yields the same value that index 0 yields.
            default:

                return "pub-PUBLISHER_ID_1";
        }

    }

    // The facebook setting is accepted but not added to the list.
    private static ArrayList<AdRequest> buildBannerAds(Context context, String enabledSources, StringHolder keyHolder,
                                                       ThreeTextSettings highlandSetting,
                                                       ThreeTextSettings mitaSetting,
                                                       ThreeTextSettings redlandSetting,
                                                       SingleTextSetting facebookSetting) {

        // A new list is created on every call, so two callers never share the same starting list.
        // The caller receives the filter's return value, not this reference directly.
        ArrayList<AdRequest> adRequests=new ArrayList<>();

        // The three helper calls run before any configuration is read, in the order h, m, r. The
        // parser and loader below therefore receive the list with all three calls already applied,
        // and reordering these lines changes the list they start from.
        AdRequestHelper.addNativeAd(adRequests, highlandSetting, "h");
        AdRequestHelper.addNativeAd(adRequests, mitaSetting, "m");
        AdRequestHelper.addNativeAd(adRequests, redlandSetting, "r");

        // Despite its name, this local holds the banner configuration string read from
        // PreferenceStore under keyHolder.getValue(). The key name itself is only used to choose
        // which stored value is read.
        String key= PreferenceStore.getBannerConfig(context, keyHolder.getValue());

        // Parsing runs before loading. Both calls receive the same list and the same configuration
        // string, so the loader works on the list as the parser left it, and swapping the two
        // calls would change that input.
        ServerOrderParser.parse(context, adRequests, key);

        // The banner loader receives only the configuration string, not the key holder. Compare
        // loadAdsWithKey in the interstitial builder, which is also handed the holder.
        AdOrderLoader.loadAds(context, adRequests, key);

        // The block check applies only when enabledSources is empty. A non-empty one skips it and leaves the
        // list intact.
        if (TextUtils.isEmpty(enabledSources)){

            // isBlockedRegion is consulted only on the empty-sources path. On such a device the
            // list is emptied before filtering, so the filter receives an empty list together with
            // the configuration.
            if (AppConfig.isBlockedRegion(context)){
                // clear() empties this same list in place after the helper, parser and loader
                // calls have already run. It removes entries, but it does not undo anything those
                // calls did outside the list.
                adRequests.clear();
            }

            // The empty-sources path filters with the bare banner configuration. Example:
            // enabledSources of null or "" lands here, because TextUtils.isEmpty returns true for
            // both.
            return AdSourceFilter.filterBanner(key, adRequests);

        }

        // The filter receives enabledSources combined with the configuration instead of the configuration
        // alone.
        return AdSourceFilter.filterBanner(UrlHelper.combine(enabledSources, key), adRequests);

    }


    /**
     * The boolean isNewUser picks the new-user key when true and the old-user key when false. Every branch
     * passes a BooleanHolder of false as the capping flag, so capping always applies to these
     * requests.
     */
    public static ArrayList<AdRequest> getInterstitialAds(Context context, String enabledSources, boolean isNewUser) {

        // The country code is fetched once per call and matched case-sensitively by the string
        // switch. "US" matches its case, while "us" would fall to the default market. A null code
        // makes a Java string switch throw NullPointerException.
        String countryCode= CountryUtil.getCountryCode(context);

        // The market is decided first, then the new-user flag inside it. Every branch ends in a
        // return, so no case falls through, and no statement after the switch is reachable.
        switch (countryCode){

            // In this switch the setting literals are the same in every branch. For a US caller,
            // the only input that changes with isNewUser is the key string passed to the builder.
            case "US": // US Market

                // isNewUser chooses only which stored configuration key is read. The capping
                // holder, tags and setting strings are the same in both US branches.
                if (isNewUser){

                    // Argument order matters. The first two ThreeTextFallback objects feed the h
                    // and m entries, and the third one, placed after the two single-text settings,
                    // feeds the r entry.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyNewUser_MG"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // PreferenceStore is looked up by this exact string. Renaming the key here
                    // requires configuration stored under the new name, or the builder reads
                    // whatever getInterstitialConfig returns for an unused key.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyOldUser_MG"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Indian users get their own key pair. Example: country "IN" with isNewUser false
            // reads the configuration stored under I_Daily_IN.
            case "IN": // INDIA Market

                if (isNewUser){

                    // The new-user key for this market follows the same I_DailyNewUser prefix as
                    // the other markets, with an _IN suffix.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyNewUser_IN"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // This old-user key has no OldUser infix, unlike the US, CA/SE/AU, KR and JP
                    // keys in this method. A search for OldUser keys will not find it.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_Daily_IN"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Three country codes share one body through stacked case labels. Example: "SE" and
            // "AU" both read I_DailyNewUser_ADLY_JND_RD for new users. Adding another code to this
            // line gives it the same keys.
            case "CA": case "SE": case "AU": // AU, CA or SE Market

                if (isNewUser){

                    // The same suffix appears on the matching keys in getMainAds, getFunnyAds,
                    // getBannerAds, getQuitAppAds and getSplashAds. A rename of this market's keys
                    // has to cover every getter.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyNewUser_ADLY_JND_RD"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyOldUser_ADLY_JND_RD"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // The KR market here uses the _HG suffix. The splash getter at the end of the file
            // uses _KR for Korea instead, so the two suffixes are not interchangeable.
            case "KR": // KR Market
                if (isNewUser) {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyNewUser_HG"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {
                    // Old Korean users read I_DailyOldUser_HG. Like the other branches it passes a
                    // false capping holder and the same settings as the new-user branch above.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyOldUser_HG"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Japanese users use the _RB suffix, and the same suffix is used for JP in every
            // getter of this class.
            case "JP": // JP Market

                if (isNewUser){

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyNewUser_RB"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyOldUser_RB"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Any code not matched above, for example "DE" or "FR", uses the keys with no market
            // suffix. DE gets its own key only in getSplashAds.
            default: // Default Global Market

                if (isNewUser){

                    // Global new users read I_DailyNewUser. This is the fallback for every country
                    // without its own case, so a change here affects all unlisted markets at once.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_DailyNewUser"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // Global old users read I_Daily. Like I_Daily_IN, this key has no OldUser
                    // infix.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_Daily"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

        }

    }

    // The two facebook settings are accepted but not added to the list.
    private static ArrayList<AdRequest> buildInterstitialAds(Context context, String enabledSources, StringHolder key, BooleanHolder ignoreCappingHolder, ThreeTextFallback strHighland, ThreeTextFallback strMita, SingleTextSettingFallback strFacebookHighland, SingleTextSettingFallback strFacebookMita, ThreeTextFallback strRedland) {

        // A new list per call. The three interstitial entries and any later changes by the parser,
        // loader and block check all apply to this one list before it reaches the filter.
        ArrayList<AdRequest> adRequests=new ArrayList<>();

        // All three calls receive the same StringHolder and BooleanHolder instances, so the h, m
        // and r entries are given one key and one capping flag, not separate ones.
        AdRequestHelper.addInterstitialAd(adRequests, strHighland, "h", key, ignoreCappingHolder);
        // The second entry uses strMita, the second ThreeTextFallback argument. Callers must keep
        // the argument order, because the types alone do not stop two fallbacks from being
        // swapped.
        AdRequestHelper.addInterstitialAd(adRequests, strMita, "m", key, ignoreCappingHolder);
        // strRedland is the last parameter, after the two single-text settings, yet it is added
        // third. The order of additions follows these lines, not the parameter list.
        AdRequestHelper.addInterstitialAd(adRequests, strRedland, "r", key, ignoreCappingHolder);

        // The configuration is read through getInterstitialConfig, not through the banner or
        // native getters, using the text held by the key holder.
        String config= PreferenceStore.getInterstitialConfig(context, key.getValue());

        // parseOrders receives the list after all three entries are added, together with the
        // interstitial configuration string.
        ServerOrderParser.parseOrders(context, adRequests, config);

        // Unlike the banner and native loaders, loadAdsWithKey also receives the key holder
        // itself, in addition to the configuration string read from it.
        AdOrderLoader.loadAdsWithKey(context, adRequests, config, key);


        // The block check runs only when enabledSources is empty. A non-empty one skips it, so the list is
        // not cleared even on a blocked device.
        if (TextUtils.isEmpty(enabledSources)){

            // Only the empty-sources path checks the region. With a non-empty enabledSources, this
            // check is skipped entirely.
            if (AppConfig.isBlockedRegion(context)){

                // Clearing happens after parsing and loading but before filtering. On this path,
                // filterInterstitial sees an empty list whenever the region check is true.
                adRequests.clear();
            }

            // Example: enabledSources null on a device that is not blocked keeps the list as the
            // loader left it, and filters it against the bare interstitial configuration.
            return AdSourceFilter.filterInterstitial(config, adRequests);

        }

        // When enabledSources is present, it is combined with the stored configuration through
        // UrlHelper.combine, and the filter sees the combined value instead of the bare
        // configuration.
        return AdSourceFilter.filterInterstitial(UrlHelper.combine(enabledSources, config), adRequests);

    }

    /**
     * Same structure as getInterstitialAds, but it reads Main keys. In every branch the capping
     * holder is false and the list goes through buildInterstitialAds.
     */
    public static ArrayList<AdRequest> getMainAds(Context context, String enabledSources, boolean isNewUser) {

        // The same country lookup as the other getters. The same case-sensitivity applies, and the
        // same exception is thrown for a null code.
        String countryCode= CountryUtil.getCountryCode(context);

        // Market first, then the new-user flag. The set of country cases matches
        // getInterstitialAds, so a country added to one switch is not added to the other.
        switch (countryCode){

            case "US": // US Market

                if (isNewUser){

                    // US new users read I_MainNewUser_MG. Only the key differs from the old-user
                    // branch below.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainNewUser_MG"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainOldUser_MG"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // For India the new-user key ends in _YD, not the _IN used by getInterstitialAds. The
            // suffix for a market is not consistent across getters.
            case "IN": // IN Market

                if (isNewUser){

                    // New Indian users read I_MainNewUser_YD through the interstitial builder,
                    // with a false capping holder.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainNewUser_YD"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // The old-user key here is AD_FULL_MAIN_IN, which does not start with I_Main.
                    // It must match the stored name exactly for getInterstitialConfig to find it.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("AD_FULL_MAIN_IN"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // CA, SE and AU share keys through the stacked labels, as in the other getters.
            case "CA": case "SE": case "AU": // AU, CA or SE Market

                if (isNewUser){

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainNewUser_ADLY_JND_RD"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainOldUser_ADLY_JND_RD"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Korea uses the _HG suffix in this getter as well.
            case "KR": // KR Market

                if (isNewUser){

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainNewUser_HG"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainOldUser_HG"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Japan uses the _RB suffix for both Main keys.
            case "JP": // JP Market

                if (isNewUser){

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainNewUser_RB"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainOldUser_RB"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Countries without their own case use the keys with no market suffix.
            default: // Default Global Market

                if (isNewUser){

                    // Global new users read I_MainNewUser.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_MainNewUser"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // Global old users read AD_FULL_MAIN, the same prefix as the Indian old-user
                    // key without its _IN suffix.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("AD_FULL_MAIN"), new BooleanHolder(false), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

        }

    }

    /**
     * Builds native-style lists through buildFunnyAds, passing 0 as the count argument i. f is
     * wrapped in a FloatHolder used as the shared weight holder, and f2 is wrapped in a
     * FloatSetting. getQuitAppAds has the same shape but forwards its own i.
     */
    public static ArrayList<AdRequest> getFunnyAds(Context context, String enabledSources, float f, float f2, boolean isNewUser) {

        // The same country lookup and switch rules as the interstitial getters, including
        // case-sensitive matching.
        String countryCode= CountryUtil.getCountryCode(context);

        switch (countryCode){

            // The US market uses the _MG suffix for the Funny keys.
            case "US": // US Market

                if (isNewUser){

                    // The 0 given as i reaches addBannerAd, parseNative, loadNativeAds and
                    // AdListLimiter.limit alike, so every stage of this list uses the same count.
                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyNewUser_MG"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // Old US users read R_N_FunnyOldUser_MG with the same weight and settings as
                    // new users.
                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyOldUser_MG"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Indian users use _YD for the new-user key and _IN for the old-user key.
            case "IN": // IN Market

                if (isNewUser){

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyNewUser_YD"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // R_N_Funny_IN has no OldUser infix, mirroring I_Daily_IN in
                    // getInterstitialAds.
                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_Funny_IN"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // The shared CA, SE and AU branch.
            case "CA": case "SE": case "AU": // AU, CA or SE Market

                if (isNewUser){

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyNewUser_ADLY_JND_RD"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyOldUser_ADLY_JND_RD"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Korea uses _HG in this getter.
            case "KR": // KR Market

                if (isNewUser){

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyNewUser_HG"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyOldUser_HG"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Japan uses _RB in this getter.
            case "JP": // JP Market

                if (isNewUser){

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyNewUser_RB"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyOldUser_RB"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Countries without their own case use R_N_FunnyNewUser or R_N_Funny.
            default: // Default Global Market

                if (isNewUser){

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_FunnyNewUser"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildFunnyAds(context, 0, enabledSources, new StringHolder("R_N_Funny"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

        }

    }

    /**
     * Example: getDefaultFunnyAds(ctx, null, true) behaves as getFunnyAds(ctx, null, 0.0f, -1.0f,
     * true). A US new user then reads R_N_FunnyNewUser_MG with a weight holder of 0.0 and a
     * FloatSetting of -1.0.
     */
    public static ArrayList<AdRequest> getDefaultFunnyAds(Context context, String enabledSources, boolean isNewUser) {
        // The two defaults are fixed here. Callers that need other weights must call getFunnyAds
        // directly.
        return getFunnyAds(context, enabledSources, 0.0f, -1.0f, isNewUser);
    }

    /**
     * Banner getter. It uses plain ThreeTextSettings and SingleTextSetting objects, with no
     * capping holder and no weight, and routes through buildBannerAds, whose filter is
     * filterBanner.
     */
    public static ArrayList<AdRequest> getBannerAds(Context context, String enabledSources, boolean isNewUser) {

        // The same case-sensitive country lookup as the other getters.
        String countryCode= CountryUtil.getCountryCode(context);

        // Market first, then the new-user flag. Every branch returns.
        switch (countryCode){


            case "US": // US Market

                if (isNewUser){

                    // The argument order is the h, m and r settings, then the single-text setting
                    // last. buildBannerAds takes its three ThreeTextSettings before the single
                    // one, unlike the interstitial builder.
                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalNewUser_MG"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }else {

                    // Old US users read B_GlobalOldUser_MG.
                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalOldUser_MG"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }

            // India gets the _YD suffix for new users and an AD_BANNER prefix for old users.
            case "IN": // IN Market

                if (isNewUser){

                    // New Indian users read AB_GlobalNewUser_YD. The key must match the stored
                    // name exactly.
                    return buildBannerAds(context, enabledSources, new StringHolder("AB_GlobalNewUser_YD"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }else {

                    // AD_BANNER_IN is the old-user key for India. It does not start with B_Global.
                    return buildBannerAds(context, enabledSources, new StringHolder("AD_BANNER_IN"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }

            // The shared CA, SE and AU branch.
            case "CA": case "SE": case "AU": // AU, CA or SE Market

                if (isNewUser){

                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalNewUser_ADLY_JND_RD"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }else {

                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalOldUser_ADLY_JND_RD"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }

            // Korea uses _HG for banners as well.
            case "KR": // KR Market

                if (isNewUser){

                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalNewUser_HG"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }else {

                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalOldUser_HG"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }

            // Japan uses _RB for banners.
            case "JP": // JP Market

                if (isNewUser){

                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalNewUser_RB"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }else {

                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalOldUser_RB"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }

            // Countries without their own case use B_GlobalNewUser or AD_BANNER.
            default: // Default Global Market

                if (isNewUser){

                    return buildBannerAds(context, enabledSources, new StringHolder("B_GlobalNewUser"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }else {

                    // AD_BANNER matches the India old-user key without its _IN suffix, the same
                    // pattern as AD_FULL_MAIN.
                    return buildBannerAds(context, enabledSources, new StringHolder("AD_BANNER"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextSettings(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSetting(context, "FB_PLACEMENT_ID"));

                }

        }

    }

    // The max weight and facebook settings are accepted but not added to the list.
    private static ArrayList<AdRequest> buildFunnyAds(Context context,int i, String enabledSources, StringHolder key, FloatHolder weightHolder, FloatSetting maxWeightSetting, ThreeTextAlternate strHighland, ThreeTextAlternate strMita, SingleTextSettingAlternate strFacebook, ThreeTextAlternate strRedland) {

        // A new list per call. The entries, the parsed and loaded changes, the limit and any
        // clearing all apply to it in that order.
        ArrayList<AdRequest> adRequests=new ArrayList<>();

        // Each of the three calls receives the same i and the same weight holder instance, so h, m
        // and r entries are given one weight.
        AdRequestHelper.addBannerAd(adRequests, strHighland, "h", i, weightHolder);
        AdRequestHelper.addBannerAd(adRequests, strMita, "m", i, weightHolder);
        AdRequestHelper.addBannerAd(adRequests, strRedland, "r", i, weightHolder);

        // The configuration is read through getNativeConfig, not through the banner or
        // interstitial getters.
        String config= PreferenceStore.getNativeConfig(context, key.getValue());

        // parseNative and loadNativeAds are the only parser and loader calls in this class that
        // receive a count argument. Here both get the same i.
        ServerOrderParser.parseNative(context, adRequests, config, i);

        // Loading follows parsing, so it sees the list the parser produced. Both calls receive the
        // same configuration string.
        AdOrderLoader.loadNativeAds(context, adRequests, config, i);

        // The limiter runs after loading and before the block check. On a blocked device the
        // limited list is still cleared, and with non-empty enabledSources the limit is the last
        // change before filtering.
        AdListLimiter.limit(adRequests, i);

        // As in the other builders, the block check applies only when enabledSources is empty.
        if (TextUtils.isEmpty(enabledSources)){

            // As in the other builders, the region check sits inside the empty-sources branch
            // only.
            if (AppConfig.isBlockedRegion(context)){

                // Clearing here empties the list after the limit has already been applied, so
                // filterNative receives an empty list.
                adRequests.clear();
            }

            // Example: enabledSources null on a device that is not blocked filters the limited
            // list against the bare native configuration.
            return AdSourceFilter.filterNative(config, adRequests);

        }

        // A non-empty enabledSources is combined with the native configuration before filtering, and the
        // block check is skipped.
        return AdSourceFilter.filterNative(UrlHelper.combine(enabledSources, config), adRequests);

    }

    /**
     * Quit-app getter. It forwards i unchanged to buildFunnyAds and wraps f and f2 exactly as
     * getFunnyAds does, but reads R_N_QuitApp keys.
     */
    public static ArrayList<AdRequest> getQuitAppAds(Context context, int i, String enabledSources, float f, float f2, boolean isNewUser) {

        // The same country lookup and case-sensitive matching.
        String countryCode= CountryUtil.getCountryCode(context);

        switch (countryCode){

            case "US": // US Market

                if (isNewUser){

                    // US new users read R_N_QuitAppNewUser_MG, with the caller's i passed through.
                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppNewUser_MG"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // Old US users read R_N_QuitAppOldUser_MG.
                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppOldUser_MG"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // India uses _YD for new users and an _IN suffix without OldUser for old users.
            case "IN": // IN Market

                if (isNewUser){

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppNewUser_YD"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // R_N_QuitApp_IN follows the same pattern as R_N_Funny_IN.
                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitApp_IN"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // The shared CA, SE and AU branch.
            case "CA": case "SE": case "AU": // AU, CA or SE Market

                if (isNewUser){

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppNewUser_ADLY_JND_RD"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppOldUser_ADLY_JND_RD"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Korea uses _HG.
            case "KR": // KR Market

                if (isNewUser){

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppNewUser_HG"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppOldUser_HG"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Japan uses _RB.
            case "JP": // JP Market

                if (isNewUser){

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppNewUser_RB"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppOldUser_RB"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Countries without their own case use R_N_QuitAppNewUser or R_N_QuitApp.
            default: // Default Global Market

                if (isNewUser){

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitAppNewUser"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildFunnyAds(context, i, enabledSources, new StringHolder("R_N_QuitApp"), new FloatHolder(f), new FloatSetting(f2), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingAlternate(context, "FB_PLACEMENT_ID"), new ThreeTextAlternate(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

        }

    }

    /**
     * Example: getDefaultQuitAppAds(ctx, 2, "", false) behaves as getQuitAppAds(ctx, 2, "", 0.0f,
     * -1.0f, false). An unlisted country then reads R_N_QuitApp with i equal to 2.
     */
    public static ArrayList<AdRequest> getDefaultQuitAppAds(Context context, int i, String enabledSources, boolean isNewUser) {
        // The defaults match getDefaultFunnyAds, but i is not fixed here and comes from the
        // caller.
        return getQuitAppAds(context, i, enabledSources, 0.0f, -1.0f, isNewUser);
    }

    /**
     * In this method the roles of the flags differ from the other getters. isNewUser selects the new-user
     * key, and ignoreCapping becomes the capping flag passed as ignoreCappingHolder.
     */
    public static ArrayList<AdRequest> getSplashAds(Context context, String enabledSources, boolean ignoreCapping, boolean isNewUser) {

        // The same case-sensitive country lookup. This switch is the only one with a DE case.
        String countryCode= CountryUtil.getCountryCode(context);

        // Market first, then the new-user flag, except for DE, which has a single branch.
        switch (countryCode){

            case "US": // US Market

                if (isNewUser){

                    // BooleanHolder(ignoreCapping) is the capping flag here, not the new-user flag. Swapping ignoreCapping
                    // and isNewUser at a call site would change both the key and the capping behaviour.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_SplashNewUser_MG"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // The old-user key for the US is I_Splash_US, with the _US suffix, not the _MG
                    // used for the US elsewhere, and without an OldUser infix.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_Splash_US"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // India uses _IN for both splash keys.
            case "IN": // IN Market

                if (isNewUser){

                    // New Indian users read I_SplashNewUser_IN. The capping flag is the caller's
                    // ignoreCapping, not false.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_SplashNewUser_IN"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // Old Indian users read I_Splash_IN.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_Splash_IN"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // The shared CA, SE and AU branch, with the caller's capping flag.
            case "CA": case "SE": case "AU": // AU, CA or SE Market

                if (isNewUser){

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_SplashNewUser_ADLY_JND_RD"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_SplashOldUser_ADLY_JND_RD"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Korea uses the _KR suffix here, not the _HG used by the other getters. Renaming the
            // Korean keys needs both suffixes.
            case "KR": // KR Market

                if (isNewUser){

                    // New Korean users read I_SplashNewUser_KR.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_SplashNewUser_KR"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // Old Korean users read I_Splash_KR.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_Splash_KR"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            // Japan keeps the _RB suffix in this getter.
            case "JP": // JP Market

                if (isNewUser){

                    // New Japanese users read I_SplashNewUser_RB.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_SplashNewUser_RB"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_SplashOldUser_RB"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

            case "DE": // DE Market

                // There is no new-user split here. isNewUser is ignored for this market and the same key
                // is used for every user.
                return buildInterstitialAds(context, enabledSources, new StringHolder("I_Splash_DE"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

            // Countries without their own case, DE excluded here, use the Splashed keys.
            default: // Default Global Market

                if (isNewUser){

                    // The global keys are spelled I_SplashedNewUser and I_Splashed, not I_Splash.
                    // Stored names must match exactly.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_SplashedNewUser"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }else {

                    // Global old users read I_Splashed with the caller's capping flag.
                    return buildInterstitialAds(context, enabledSources, new StringHolder("I_Splashed"), new BooleanHolder(ignoreCapping), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new SingleTextSettingFallback(context, "FB_PLACEMENT_ID"), new ThreeTextFallback(context, "ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID"));

                }

        }

    }
}
