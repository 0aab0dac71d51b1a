/*
 * Turns configured id strings into one AdRequest per ad format and appends it to a list the caller
 * owns, so several formats can be gathered into one list. Each builder returns without adding
 * anything when the keys are null or their first value is empty. Otherwise it passes the first
 * value to AdParams, copies the second and third values into the adh_id and ads_id extras, adds
 * any optional extras and tags the request with a format constant from AdNetworkIds. The shorter
 * overloads pass null for trailing holders, which leaves those extras out rather than writing
 * false.
 */
package app.ads;

import android.text.TextUtils;

import settings.BooleanHolder;
import settings.FlagHolder;
import settings.FloatHolder;
import settings.StringHolder;
import settings.ThreeTextAlternate;
import settings.ThreeTextFallback;
import settings.ThreeTextSettings;
import settings.TwoTextAlternate;
import settings.TwoTextFallback;
import adrequest.AdParams;
import adrequest.AdRequest;

import java.util.ArrayList;

// Builds ad requests from configured ids and appends them to the given list.
public class AdRequestHelper {

    /**
     * Native request with neither a skip_init nor an ad_for_child extra, since both holders are
     * passed on as null.
     */
    public static void addNativeAd(ArrayList<AdRequest> requests, ThreeTextSettings keys, String keyPath) {
        addNativeAdWithSkip(requests, keys, keyPath, null);
    }

    /**
     * Same as addNativeAdFull but with no ad_for_child extra.
     */
    public static void addNativeAdWithSkip(ArrayList<AdRequest> requests, ThreeTextSettings keys, String keyPath, BooleanHolder skipInit) {
        addNativeAdFull(requests, keys, keyPath, skipInit, null);
    }

    /**
     * Appends at most one request and changes the list in place; the list is not checked, so a
     * null list throws only once a request is actually built.
     */
    public static void addNativeAdFull(ArrayList<AdRequest> requests, ThreeTextSettings keys, String keyPath, BooleanHolder skipInit, FlagHolder forChild) {
        // TextUtils.isEmpty is true for both null and the empty string, so a missing primary id
        // skips this format instead of building a request with no id.
        if (keys == null || TextUtils.isEmpty(keys.getFirstValue())) {
            return;
        }
        // The primary id goes to the AdParams constructor, while the second and third values are
        // copied below without any emptiness check.
        AdParams adParams = new AdParams(keys.getFirstValue());
        adParams.getExtras().putString("adh_id", keys.getSecondValue());
        adParams.getExtras().putString("ads_id", keys.getThirdValue());
        // Each optional holder adds its key only when present, so an absent setting stays distinct
        // from a false one; the holder's value is read once, at build time.
        if (forChild != null) {
            adParams.getExtras().putBoolean("ad_for_child", forChild.isFlagSet());
        }
        if (skipInit != null) {
            adParams.getExtras().putBoolean("skip_init", skipInit.getValue());
        }
        AdRequest adRequest = new AdRequest(AdNetworkIds.NATIVE, keyPath, adParams);
        requests.add(adRequest);
    }

    /**
     * Interstitial request without an ad_for_child extra; adPositionKey and skipInit may still be
     * null.
     */
    public static void addInterstitialAd(ArrayList<AdRequest> requests, ThreeTextFallback keys, String keyPath, StringHolder adPositionKey, BooleanHolder skipInit) {
        addInterstitialAdFull(requests, keys, keyPath, adPositionKey, skipInit, null);
    }

    public static void addInterstitialAdFull(ArrayList<AdRequest> requests, ThreeTextFallback keys, String keyPath, StringHolder adPositionKey, BooleanHolder skipInit, FlagHolder forChild) {
        if (keys == null || TextUtils.isEmpty(keys.getFirstValue())) {
            return;
        }
        AdParams adParams = new AdParams(keys.getFirstValue());
        adParams.getExtras().putString("adh_id", keys.getSecondValue());
        adParams.getExtras().putString("ads_id", keys.getThirdValue());
        // Only the interstitial builder writes ad_position_key, and a null holder leaves the key
        // out.
        if (adPositionKey != null) {
            adParams.getExtras().putString("ad_position_key", adPositionKey.getValue());
        }
        if (skipInit != null) {
            adParams.getExtras().putBoolean("skip_init", skipInit.getValue());
        }
        if (forChild != null) {
            adParams.getExtras().putBoolean("ad_for_child", forChild.isFlagSet());
        }
        AdRequest adRequest = new AdRequest(AdNetworkIds.INTERSTITIAL, keyPath, adParams);
        requests.add(adRequest);
    }

    /**
     * Banner request without skip_init or ad_for_child extras.
     */
    public static void addBannerAd(ArrayList<AdRequest> requests, ThreeTextAlternate keys, String keyPath, int layoutId, FloatHolder coverWidth) {
        addBannerAdWithSkip(requests, keys, keyPath, layoutId, coverWidth, null);
    }

    public static void addBannerAdWithSkip(ArrayList<AdRequest> requests, ThreeTextAlternate keys, String keyPath, int layoutId, FloatHolder coverWidth, BooleanHolder skipInit) {
        addBannerAdFull(requests, keys, keyPath, layoutId, coverWidth, skipInit, null);
    }

    /**
     * A banner can carry both a layout id and a cover width, and each is filtered by its own
     * sentinel rule below.
     */
    public static void addBannerAdFull(ArrayList<AdRequest> requests, ThreeTextAlternate keys, String keyPath, int layoutId, FloatHolder coverWidth, BooleanHolder skipInit, FlagHolder forChild) {
        if (keys == null || TextUtils.isEmpty(keys.getFirstValue())) {
            return;
        }
        AdParams adParams = new AdParams(keys.getFirstValue());
        adParams.getExtras().putString("adh_id", keys.getSecondValue());
        adParams.getExtras().putString("ads_id", keys.getThirdValue());
        // Zero means no layout was chosen, so the key is left out; any other int, such as an
        // AdLayouts constant, is passed through unchecked.
        if (layoutId != 0) {
            adParams.getExtras().putInt("layout_id", layoutId);
        }
        // The width must be strictly positive, so 0, negatives and NaN are treated like a missing
        // holder: addBannerAd(list, keys, "p", 0, widthOfZero) yields extras holding only adh_id
        // and ads_id.
        if (coverWidth != null && coverWidth.getValue() > 0) {
            adParams.getExtras().putFloat("cover_width", coverWidth.getValue());
        }
        if (skipInit != null) {
            adParams.getExtras().putBoolean("skip_init", skipInit.getValue());
        }
        if (forChild != null) {
            adParams.getExtras().putBoolean("ad_for_child", forChild.isFlagSet());
        }
        AdRequest adRequest = new AdRequest(AdNetworkIds.BANNER, keyPath, adParams);
        requests.add(adRequest);
    }

    /**
     * Feed requests take two layout ids, each left out when zero, and have no shorter overload, so
     * callers pass null for unused holders themselves.
     */
    public static void addFeedAd(ArrayList<AdRequest> requests, ThreeTextAlternate keys, String keyPath, int layoutId, int rootLayoutId, BooleanHolder skipInit, FlagHolder forChild) {
        if (keys == null || TextUtils.isEmpty(keys.getFirstValue())) {
            return;
        }
        AdParams params = new AdParams(keys.getFirstValue());
        if (layoutId != 0) {
            params.getExtras().putInt("layout_id", layoutId);
        }
        if (rootLayoutId != 0) {
            params.getExtras().putInt("root_layout_id", rootLayoutId);
        }
        params.getExtras().putString("adh_id", keys.getSecondValue());
        params.getExtras().putString("ads_id", keys.getThirdValue());
        if (forChild != null) {
            params.getExtras().putBoolean("ad_for_child", forChild.isFlagSet());
        }
        if (skipInit != null) {
            params.getExtras().putBoolean("skip_init", skipInit.getValue());
        }
        AdRequest adRequest = new AdRequest(AdNetworkIds.FEED, keyPath, params);
        requests.add(adRequest);
    }

    /**
     * Rewarded requests take no layout or position extras; only the two optional flags apply.
     */
    public static void addRewardedAd(ArrayList<AdRequest> requests, TwoTextFallback keys, String keyPath, BooleanHolder skipInit, FlagHolder forChild) {
        if (keys == null || TextUtils.isEmpty(keys.getFirstValue())) {
            return;
        }
        AdParams adParams = new AdParams(keys.getFirstValue());
        adParams.getExtras().putString("adh_id", keys.getSecondValue());
        adParams.getExtras().putString("ads_id", keys.getThirdValue());
        if (skipInit != null) {
            adParams.getExtras().putBoolean("skip_init", skipInit.getValue());
        }
        if (forChild != null) {
            adParams.getExtras().putBoolean("ad_for_child", forChild.isFlagSet());
        }
        AdRequest adRequest = new AdRequest(AdNetworkIds.REWARDED, keyPath, adParams);
        requests.add(adRequest);
    }

    /**
     * Splash requests match the rewarded builder except for the key holder type and the SPLASH
     * format.
     */
    public static void addSplashAd(ArrayList<AdRequest> requests, TwoTextAlternate keys, String keyPath, BooleanHolder skipInit, FlagHolder forChild) {
        if (keys == null || TextUtils.isEmpty(keys.getFirstValue())) {
            return;
        }
        AdParams adParams = new AdParams(keys.getFirstValue());
        adParams.getExtras().putString("adh_id", keys.getSecondValue());
        adParams.getExtras().putString("ads_id", keys.getThirdValue());
        if (forChild != null) {
            adParams.getExtras().putBoolean("ad_for_child", forChild.isFlagSet());
        }
        if (skipInit != null) {
            adParams.getExtras().putBoolean("skip_init", skipInit.getValue());
        }
        AdRequest adRequest = new AdRequest(AdNetworkIds.SPLASH, keyPath, adParams);
        requests.add(adRequest);
    }

}
