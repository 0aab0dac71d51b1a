package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONArray;

/**
 * The ad settings the app keeps: remote values (ad orders, blocked words, switches), the consent
 * answer and the chosen ad account.
 */
public class PreferenceStore {
    private static final String FILE = "ad_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /** Index (0..2) of the ad account whose publisher id is used. */
    public static int getAdAccountIndex(Context context) {
        return getInt(context, "ad_account_index", 0);
    }

    /** The server's source order for the banner placement stored under key (JSON array text). */
    public static String getBannerConfig(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getInterstitialConfig(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getNativeConfig(Context context, String key) {
        return getString(context, key, "");
    }

    /** True when the text contains one of the blocked words (a JSON array under "ad_block_words"). */
    public static boolean isBlockedText(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            JSONArray words = new JSONArray(getString(context, "ad_block_words", "[]"));
            String lower = text.toLowerCase();
            for (int i = 0; i < words.length(); i++) {
                String word = words.optString(i);
                if (!TextUtils.isEmpty(word) && lower.contains(word.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isVideoBanned(Context context) {
        return getBoolean(context, "ad_video_banned", false);
    }

    public static ConsentStatus getConsentStatus(Context context) {
        String status = getString(context, "consent_status", ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(status);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    public static void setConsentStatus(Context context, ConsentStatus status) {
        putString(context, "consent_status", status.name());
    }

    /** The whole remote configuration, a JSON object as text. */
    public static String getConfigData(Context context) {
        return getString(context, "config_data", "");
    }

    public static void setConfigData(Context context, String data) {
        putString(context, "config_data", data);
    }

    /** One value of the remote configuration, or def when it is not there. */
    public static String getConfigValue(Context context, String key, String def) {
        String data = getConfigData(context);
        if (TextUtils.isEmpty(data)) {
            return def;
        }
        try {
            return new org.json.JSONObject(data).optString(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getSelfAdCode(Context context) {
        return getString(context, "self_ad_code", "");
    }

    public static void setSelfAdCode(Context context, String code) {
        putString(context, "self_ad_code", code);
    }
}
