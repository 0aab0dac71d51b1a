/*
 * Reorders and prunes a list of AdRequest entries to follow a JSON array of source codes, with one
 * filter each for banner, interstitial and native placements. Each filter maps every code to a
 * unit id and a subtype, then asks findSource for the first matching request in the current list.
 * Matches are collected in code order and written back into the same list, which is also returned.
 * Codes that are unknown or match nothing are dropped, so requests that no code names disappear
 * from the list.
 */
package ads;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import app.ads.AdNetworkIds;
import app.list.builder.VkPrivacy;
import special.SpecialAdIds;
import adrequest.AdRequest;

public class AdSourceFilter {

    /**
     * Scans in list order and returns the first request whose unit id equals unitId and whose
     * subtype fits, or null if none does. An empty subtype fits only requests with an empty
     * subtype; a non-empty one fits an equal subtype or a request subtype of "n". Because the
     * first fit wins, looking up "h" over [X/"n", X/"h"] returns the "n" entry.
     */
    public static AdRequest findSource(String unitId, String subtype, ArrayList<AdRequest> list) {
        for (AdRequest request : list) {
            if (request.getUnitId().equals(unitId)) {
                // 如果subtype为空，找没有定制的
                if (TextUtils.isEmpty(subtype) && TextUtils.isEmpty(request.getSubtype())) {
                    return request;
                    // 如果subtype有值，找subtype相同或subtype为n的
                } else if (!TextUtils.isEmpty(subtype) && !TextUtils.isEmpty(request.getSubtype())
                        && (subtype.equals(request.getSubtype()) || "n".equals(request.getSubtype()))) {
                    return request;
                }
            }
        }
        return null;
    }

    /**
     * 为每一个广告位过滤合适的广告源
     */
    public static ArrayList<AdRequest> filterBanner(String order, ArrayList<AdRequest> list) {
        try {
            // A null or empty order skips filtering and returns the list as given, while an order
            // of "[]" empties it.
            if (order != null && !order.equals("")) {
                JSONArray jsonArray = new JSONArray(order);
                ArrayList<AdRequest> result = new ArrayList<AdRequest>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String code = jsonArray.getString(i);
                    AdRequest adRequest = null;
                    // Fixed codes pair a unit id constant with subtype h, m or r; for example
                    // "a-b-m" looks up AdNetworkIds.NATIVE with subtype "m".
                    if (code.equals("a-b-h")) {
                        adRequest = findSource(AdNetworkIds.NATIVE, "h", list);
                    } else if (code.equals("a-b-m")) {
                        adRequest = findSource(AdNetworkIds.NATIVE, "m", list);
                    } else if (code.equals("a-b-r")) {
                        adRequest = findSource(AdNetworkIds.NATIVE, "r", list);
                    } else if (code.equals("a-n-h")) {
                        adRequest = findSource(AdNetworkIds.FEED, "h", list);
                    } else if (code.equals("a-n-m")) {
                        adRequest = findSource(AdNetworkIds.FEED, "m", list);
                    } else if (code.equals("a-n-r")) {
                        adRequest = findSource(AdNetworkIds.FEED, "r", list);
                    } else if (code.equals("vk")) {
                        // The bare code looks up subtype "n", which matches only requests whose
                        // subtype is exactly "n".
                        adRequest = findSource(VkPrivacy.nativeBannerClassName, "n", list);
                    } else if (code.startsWith("vk-nb-")) {
                        // Prefixed codes pass the whole code as the subtype, so a request matches
                        // when its subtype equals the full code string or is "n".
                        adRequest = findSource(VkPrivacy.nativeBannerClassName, code, list);
                    } else if (code.startsWith("vk-b-")) {
                        adRequest = findSource(VkPrivacy.bannerClassName, code, list);
                    } else if (code.startsWith("admob-nb-")) {
                        adRequest = findSource(AdNetworkIds.FEED, code, list);
                    } else if (code.startsWith("admob-b-")) {
                        adRequest = findSource(AdNetworkIds.NATIVE, code, list);
                    } else if (code.equals("s")) {
                        adRequest = findSource(SpecialAdIds.bannerId, "n", list);
                    }
                    // The same request is added twice when two codes resolve to it.
                    if (adRequest != null) {
                        result.add(adRequest);
                    }
                }
                // Clearing has to wait until every code is resolved, because findSource searches
                // this same list; since the list object is reused, the caller's reference sees the
                // filtered order.
                list.clear();
                list.addAll(result);
            }
        } catch (Exception e) {
            // Parsing and lookup failures land here before the clear, so the caller gets its list
            // back unchanged.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same flow as filterBanner for interstitial codes: fixed and prefixed codes resolve against
     * AdNetworkIds.INTERSTITIAL or VkPrivacy.interstitialClassName, and no "s" code is handled.
     */
    public static ArrayList<AdRequest> filterInterstitial(String order, ArrayList<AdRequest> list) {
        try {
            if (order != null && !order.equals("")) {
                JSONArray jsonArray = new JSONArray(order);
                ArrayList<AdRequest> result = new ArrayList<AdRequest>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String code = jsonArray.getString(i);
                    AdRequest adRequest = null;
                    if (code.equals("a-i-h")) {
                        adRequest = findSource(AdNetworkIds.INTERSTITIAL, "h", list);
                    } else if (code.equals("a-i-m")) {
                        adRequest = findSource(AdNetworkIds.INTERSTITIAL, "m", list);
                    } else if (code.equals("a-i-r")) {
                        adRequest = findSource(AdNetworkIds.INTERSTITIAL, "r", list);
                    } else if (code.equals("vk")) {
                        adRequest = findSource(VkPrivacy.interstitialClassName, "n", list);
                    } else if (code.startsWith("vk-i-")) {
                        adRequest = findSource(VkPrivacy.interstitialClassName, code, list);
                    } else if (code.startsWith("admob-i-")) {
                        adRequest = findSource(AdNetworkIds.INTERSTITIAL, code, list);
                    }
                    if (adRequest != null) {
                        result.add(adRequest);
                    }
                }
                list.clear();
                list.addAll(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same flow as filterBanner for native codes: fixed and prefixed codes resolve to
     * AdNetworkIds.BANNER, the VkPrivacy codes to nativeCardClassName, and "s" to
     * SpecialAdIds.nativeId with subtype "n".
     */
    public static ArrayList<AdRequest> filterNative(String order, ArrayList<AdRequest> list) {
        try {
            if (order != null && !order.equals("")) {
                JSONArray jsonArray = new JSONArray(order);
                ArrayList<AdRequest> result = new ArrayList<AdRequest>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String code = jsonArray.getString(i);
                    AdRequest adRequest = null;
                    if (code.equals("a-n-h")) {
                        adRequest = findSource(AdNetworkIds.BANNER, "h", list);
                    } else if (code.equals("a-n-m")) {
                        adRequest = findSource(AdNetworkIds.BANNER, "m", list);
                    } else if (code.equals("a-n-r")) {
                        adRequest = findSource(AdNetworkIds.BANNER, "r", list);
                    } else if (code.equals("vk")) {
                        adRequest = findSource(VkPrivacy.nativeCardClassName, "n", list);
                    } else if (code.startsWith("vk-n-")) {
                        adRequest = findSource(VkPrivacy.nativeCardClassName, code, list);
                    } else if (code.startsWith("admob-n-")) {
                        adRequest = findSource(AdNetworkIds.BANNER, code, list);
                    } else if (code.equals("s")) {
                        adRequest = findSource(SpecialAdIds.nativeId, "n", list);
                    }
                    if (adRequest != null) {
                        result.add(adRequest);
                    }
                }
                list.clear();
                list.addAll(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
