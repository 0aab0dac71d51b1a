/*
 * Resolves a country code for the device and caches it in a static field. On a first call,
 * getCountryCode tries four sources in order and takes the first non-empty one: a code saved in
 * preferences under ad_country_code, the SIM's country ISO, the first system locale's country, and
 * the default Locale's country. The result is returned upper-cased, or empty when every source is
 * empty. clearCountryCode empties the cache so that the next call detects again.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

import prefs.PreferenceStore;

public class CountryUtil {
    /**
     * Lazily filled cache; empty or null means nothing has been detected yet.
     */
    public static String countryCode;

    public static void clearCountryCode() {
        countryCode = "";
    }

    public static String getCountryCode(Context context) {
        // An empty detection result leaves the cache empty, so each later call retries detection.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = detectCountry(context);
        }
        CrashLogger.getInstance().logDebug("CountryUtil2", "getCountryCode: " + countryCode);
        // Only the returned copy is upper-cased: a SIM value "us" is returned as "US", while the
        // field keeps "us".
        return TextUtils.isEmpty(countryCode) ? "" : countryCode.toUpperCase();
    }


    private static String detectCountry(Context context) {
        String country = getSavedCountry(context);
        if (!TextUtils.isEmpty(country)) {
            CrashLogger.getInstance().logDebug("CountryUtil2", "优先从firebase获取: " + country);
            return country;
        }
        country = getSimCountry(context);
        if (!TextUtils.isEmpty(country)) {
            CrashLogger.getInstance().logDebug("CountryUtil2", "其次根据sim读取: " + country);
            return country;
        }
        country = getSystemCountry();
        CrashLogger.getInstance().logDebug("CountryUtil2", "获取手机系统的国家码: " + country);
        if (!TextUtils.isEmpty(country)) {
            return country;
        }
        // Last fallback; the result may still be empty.
        country = getLocaleCountry();
        return country;
    }


    private static String getSavedCountry(Context context) {
        // A missing key yields the empty default, so detection falls through to the SIM.
        String countryCode = PreferenceStore.getString(context, "ad_country_code", "");
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return "";

    }

    //通过手机当前区域信息获取
    private static String getLocaleCountry() {
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                return country ;
            }
        }
        return "";
    }

    //通过电话运营商信息获取
    private static String getSimCountry(Context context) {
        try {
            // Any exception from the telephony service is printed and treated as no SIM country.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String country = tm.getSimCountryIso();
                if (null != country && !TextUtils.isEmpty(country)) {
                    return country;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    //手机系统的国家码
    private static String getSystemCountry() {
        try {
            // Reads the system-wide configuration from Resources.getSystem() instead of the app's
            // own resources.
            LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            // Only the first, highest-priority locale is used; an empty list falls through to an
            // empty result.
            if (locales != null && locales.size() > 0) {
                Locale locate = locales.get(0);
                String country = locate.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    return country ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
