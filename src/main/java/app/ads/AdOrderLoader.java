/*
 * Turns a JSON array of order strings from the server into ad requests appended to a caller's
 * list. Each public loader checks its arguments and hands the same request list to one of two
 * private dispatchers, which pass it, once per recognised entry, to an AdRequestHelper method. The
 * dispatchers read entries in array order and pick a helper by the entry's prefix. The settings
 * object built for each entry gets the entry with its prefix stripped, and the helper also gets
 * the full entry. The default variants null out optional listeners according to bits in a mask.
 */
package app.ads;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import settings.BooleanHolder;
import settings.FlagHolder;
import settings.FloatHolder;
import settings.StringHolder;
import settings.ThreeTextAlternate;
import settings.ThreeTextFallback;
import settings.ThreeTextSettings;
import settings.TwoTextAlternate;
import settings.TwoTextFallback;
import adrequest.AdRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class AdOrderLoader {
    /**
     * Shared instance that gives the static entry points access to the private dispatchers; the
     * class holds no state.
     */
    public static final AdOrderLoader INSTANCE = new AdOrderLoader();

    private AdOrderLoader() {
    }

    public static final void loadAds(Context context, ArrayList<AdRequest> arrayList, String serverOrder) {
        // Mask 24 is 8|16, so both adOptions and flagHolder reach the dispatcher as null.
        loadAdsWithListenersDefault(context, arrayList, serverOrder, null, null, 24, null);
    }

    public static final void loadAdsWithListeners(Context context, ArrayList<AdRequest> arrayList, String serverOrder, BooleanHolder adOptions, FlagHolder flagHolder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "requestList");
        Intrinsics.checkNotNullParameter(serverOrder, "serverOrder");
        // A null key holder is passed here, so interstitial entries get no server key on this
        // path.
        INSTANCE.dispatchBannerOrder(context, arrayList, serverOrder, adOptions, flagHolder, null);
    }

    public static /* synthetic */ void loadAdsWithListenersDefault(Context context, ArrayList arrayList, String serverOrder, BooleanHolder adOptions, FlagHolder flagHolder, int mask, Object obj) {
        // Bit 8 nulls adOptions and bit 16 nulls flagHolder; the trailing Object argument is
        // ignored.
        loadAdsWithListeners(context, arrayList, serverOrder, (mask & 8) != 0 ? null : adOptions, (mask & 16) != 0 ? null : flagHolder);
    }

    private final void dispatchBannerOrder(Context context, ArrayList<AdRequest> arrayList, String serverOrder, BooleanHolder adOptions, FlagHolder flagHolder, StringHolder stringHolder) {
        try {
            // A malformed serverOrder throws here before anything is added; an error on a later
            // entry stops the loop, but requests already added stay in the list.
            JSONArray jSONArray = new JSONArray(serverOrder);
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                String string = jSONArray.getString(i);
                Intrinsics.checkNotNullExpressionValue(string, "order");
                // Prefixes are tested in sequence and entries with none of them are skipped.
                // replace removes every occurrence, so "admob-b-unit" yields "unit" for the
                // settings object, while the helper still gets "admob-b-unit".
                if (string.startsWith("admob-b-")) {
                    AdRequestHelper.addNativeAdFull(arrayList, new ThreeTextSettings(context, string.replace("admob-b-", "")), string, adOptions, flagHolder);
                } else if (string.startsWith("admob-i-")) {
                    // Only interstitial entries receive stringHolder, which is non-null only when
                    // called through the key-taking loaders.
                    AdRequestHelper.addInterstitialAdFull(arrayList, new ThreeTextFallback(context, string.replace("admob-i-", "")), string, stringHolder, adOptions, flagHolder);
                } else if (string.startsWith("admob-v-")) {
                    AdRequestHelper.addSplashAd(arrayList, new TwoTextAlternate(context, string.replace("admob-v-", "")), string, adOptions, flagHolder);
                } else if (string.startsWith("admob-o-")) {
                    AdRequestHelper.addRewardedAd(arrayList, new TwoTextFallback(context, string.replace("admob-o-", "")), string, adOptions, flagHolder);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final void loadAdsWithKey(Context context, ArrayList<AdRequest> arrayList, String serverOrder, StringHolder stringHolder) {
        // Mask 48 is 16|32, so only the key is kept and both listeners become null.
        loadAdsWithKeyAndListenersDefault(context, arrayList, serverOrder, stringHolder, null, null, 48, null);
    }

    public static final void loadAdsWithKeyAndListeners(Context context, ArrayList<AdRequest> arrayList, String serverOrder, StringHolder stringHolder, BooleanHolder adOptions, FlagHolder flagHolder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "requestList");
        Intrinsics.checkNotNullParameter(serverOrder, "serverOrder");
        // Unlike the plain loaders, this path rejects a null key before dispatching.
        Intrinsics.checkNotNullParameter(stringHolder, "serverKey");
        INSTANCE.dispatchBannerOrder(context, arrayList, serverOrder, adOptions, flagHolder, stringHolder);
    }

    public static /* synthetic */ void loadAdsWithKeyAndListenersDefault(Context context, ArrayList arrayList, String serverOrder, StringHolder stringHolder, BooleanHolder adOptions, FlagHolder flagHolder, int mask, Object obj) {
        loadAdsWithKeyAndListeners(context, arrayList, serverOrder, stringHolder, (mask & 16) != 0 ? null : adOptions, (mask & 32) != 0 ? null : flagHolder);
    }

    public static final void loadNativeAds(Context context, ArrayList<AdRequest> arrayList, String serverOrder, int layoutId) {
        // Mask 112 is 16|32|64, so floatHolder, adOptions and flagHolder all become null.
        loadNativeAdsWithOptionsDefault(context, arrayList, serverOrder, layoutId, null, null, null, 112, null);
    }

    public static final void loadNativeAdsWithOptions(Context context, ArrayList<AdRequest> arrayList, String serverOrder, int layoutId, FloatHolder floatHolder, BooleanHolder adOptions, FlagHolder flagHolder) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "requestList");
        Intrinsics.checkNotNullParameter(serverOrder, "serverOrder");
        // The last argument fixes rootLayoutId at 0 for every feed entry loaded through this path.
        INSTANCE.dispatchNativeOrder(context, arrayList, serverOrder, layoutId, floatHolder, adOptions, flagHolder, 0);
    }

    public static /* synthetic */ void loadNativeAdsWithOptionsDefault(Context context, ArrayList arrayList, String serverOrder, int layoutId, FloatHolder floatHolder, BooleanHolder adOptions, FlagHolder flagHolder, int mask, Object obj) {
        FlagHolder flagHolder2 = (mask & 64) != 0 ? null : flagHolder;
        loadNativeAdsWithOptions(context, arrayList, serverOrder, layoutId, (mask & 16) != 0 ? null : floatHolder, (mask & 32) != 0 ? null : adOptions, flagHolder2);
    }

    private final void dispatchNativeOrder(Context context, ArrayList<AdRequest> arrayList, String serverOrder, int layoutId, FloatHolder floatHolder, BooleanHolder adOptions, FlagHolder flagHolder, int rootLayoutId) {
        try {
            JSONArray jSONArray = new JSONArray(serverOrder);
            int length = jSONArray.length();
            for (int i3 = 0; i3 < length; i3++) {
                String string = jSONArray.getString(i3);
                Intrinsics.checkNotNullExpressionValue(string, "order");
                // "admob-nb-x" does not match "admob-n-" because the eighth character is 'b', not
                // '-', so the order of these two checks does not matter.
                if (string.startsWith("admob-n-")) {
                    AdRequestHelper.addBannerAdFull(arrayList, new ThreeTextAlternate(context, string.replace("admob-n-", "")), string, layoutId, floatHolder, adOptions, flagHolder);
                } else if (string.startsWith("admob-nb-")) {
                    // Feed entries get rootLayoutId but no floatHolder; banner entries get
                    // floatHolder but no rootLayoutId.
                    AdRequestHelper.addFeedAd(arrayList, new ThreeTextAlternate(context, string.replace("admob-nb-", "")), string, layoutId, rootLayoutId, adOptions, flagHolder);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
