/*
 * Resolves ad settings for the start, daily and splash placements from JSON strings stored in
 * preferences under keys fullAd_config_<type>. Each config getter parses its string on first use,
 * or takes AdConfigDefaults when nothing is stored, and caches the result in a static field until
 * clearCache runs. Parsing uses the entry keyed by the device's country code, else the OTHERS
 * entry. The two suffix getters return the lower-cased country code when the stored JSON has an
 * entry for that country, and refresh their own static cache whenever startConfig is not cached.
 */
package adconfig;

import android.content.Context;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import app.util.CountryUtil;
import app.util.CrashLogger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceStore;

public final class FullAdConfigUtil {
  public static final FullAdConfigUtil instance = new FullAdConfigUtil();

  /**
   * Static caches shared by every caller; null means not loaded yet.
   */
  private static AdConfig startConfig;

  private static AdConfig dailyConfig;

  private static AdConfig splashConfig;

  /**
   * Cached key suffixes: null forces recomputation, and an empty string means no JSON was stored.
   */
  private static String startCountrySuffix;

  private static String dailyCountrySuffix;

  private FullAdConfigUtil() {}

  /**
   * Starts from the placement's defaults and overwrites them from JSON; any type other than daily
   * or splash, including start, gets start defaults.
   */
  private final AdConfig parseConfig(Context context, String json, String type) {
    String country = CountryUtil.getCountryCode(context);
    AdConfig config;
    switch (type) {
      case "daily":
        config = AdConfigDefaults.dailyConfig();
        break;
      case "splash":
        config = AdConfigDefaults.splashConfig();
        break;
      default:
        config = AdConfigDefaults.startConfig();
        break;
    }
    try {
      // Malformed JSON, or an object with neither the country key nor OTHERS, throws before any
      // setter runs, so the catch returns the defaults unchanged.
      JSONObject root = new JSONObject(json);
      if (root.has(country)) {
        JSONObject countryConfig = root.getJSONObject(country);
        // Every field is replaced, and keys missing from the entry read as false or 0, so an entry
        // without timeout sets timeout to 0 instead of keeping 4800.
        config.setEnabled(countryConfig.optBoolean("switch"));
        config.setCount(countryConfig.optInt("count"));
        config.setCache(countryConfig.optLong("cache"));
        config.setInterval(countryConfig.optLong("interval"));
        config.setTimeout(countryConfig.optLong("timeout"));
      } else {
        JSONObject othersConfig = root.getJSONObject("OTHERS");
        // splash ads stay off for countries without their own entry
        if (Intrinsics.areEqual(type, "splash")) {
          config.setEnabled(false);
        } else {
          config.setEnabled(othersConfig.optBoolean("switch"));
        }
        config.setCount(othersConfig.optInt("count"));
        config.setCache(othersConfig.optLong("cache"));
        config.setInterval(othersConfig.optLong("interval"));
        config.setTimeout(othersConfig.optLong("timeout"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return config;
  }

  /**
   * Returns the stored string, or an empty string when the preference is missing or empty; e.g.
   * type daily reads key fullAd_config_daily.
   */
  private final String loadRawConfig(Context context, String type) {
    String key = "fullAd_config_" + type;
    String config = "";
    String stored = PreferenceStore.getString(context, key, "");
    if (!TextUtils.isEmpty(stored)) {
      config = stored;
    }
    return config;
  }

  /**
   * Only the three configs are dropped; the suffixes stay cached, but because startConfig becomes
   * null both suffix getters recompute on their next call.
   */
  public final void clearCache() {
    startConfig = null;
    dailyConfig = null;
    splashConfig = null;
    CrashLogger.getInstance().logDebug("FullAdConfigUtil", "------>clear: ");
  }

  public final AdConfig getDailyConfig(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    // An empty raw string means nothing is stored, so defaults are cached without parsing.
    if (dailyConfig == null) {
      String raw = loadRawConfig(context, "daily");
      dailyConfig = Intrinsics.areEqual(raw, "") ?
          AdConfigDefaults.dailyConfig() :
          parseConfig(context, raw, "daily");
    }
    AdConfig adConfig = dailyConfig;
    Intrinsics.checkNotNull(adConfig);
    return adConfig;
  }

  public final String getDailyKeySuffix(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    // Recomputed when startConfig is not cached or the suffix is null; a country without its own
    // entry stores null, so that case is recomputed on every call.
    if (startConfig == null || dailyCountrySuffix == null) {
      String raw = loadRawConfig(context, "daily");
      if (!TextUtils.isEmpty(raw)) {
        try {
          String country = CountryUtil.getCountryCode(context);
          // Example: country code DE with a DE key in the JSON gives suffix de; Locale.ENGLISH
          // keeps the lower-casing independent of the device locale.
          if ((new JSONObject(raw)).has(country)) {
            Intrinsics.checkNotNullExpressionValue(country, "country");
            Locale locale = Locale.ENGLISH;
            Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
            String suffix = country.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(suffix, "this as java.lang.String).toLowerCase(locale)");
            dailyCountrySuffix = suffix;
          } else {
            dailyCountrySuffix = null;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        // With nothing stored the suffix is empty, and it stays cached until startConfig is
        // cleared.
        dailyCountrySuffix = "";
      }
    }
    CrashLogger.getInstance().logDebug(
      "FullAdConfigUtil", "getDailyKeySuffix : " + dailyCountrySuffix);
    String suffix = dailyCountrySuffix;
    // Null comes back as an empty string, so callers cannot tell a missing country entry from no
    // stored JSON.
    return (suffix != null) ? suffix : "";
  }

  public final AdConfig getSplashConfig(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    if (splashConfig == null) {
      String raw = loadRawConfig(context, "splash");
      splashConfig = Intrinsics.areEqual(raw, "") ?
          AdConfigDefaults.splashConfig() :
          parseConfig(context, raw, "splash");
    }
    AdConfig adConfig = splashConfig;
    Intrinsics.checkNotNull(adConfig);
    return adConfig;
  }

  public final AdConfig getStartConfig(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    if (startConfig == null) {
      String raw = loadRawConfig(context, "start");
      startConfig = Intrinsics.areEqual(raw, "") ?
          AdConfigDefaults.startConfig() :
          parseConfig(context, raw, "start");
    }
    AdConfig adConfig = startConfig;
    Intrinsics.checkNotNull(adConfig);
    return adConfig;
  }

  public final String getStartKeySuffix(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    // Same steps as getDailyKeySuffix, reading the start string and caching in startCountrySuffix.
    if (startConfig == null || startCountrySuffix == null) {
      String raw = loadRawConfig(context, "start");
      if (!TextUtils.isEmpty(raw)) {
        try {
          String country = CountryUtil.getCountryCode(context);
          if ((new JSONObject(raw)).has(country)) {
            Intrinsics.checkNotNullExpressionValue(country, "country");
            Locale locale = Locale.ENGLISH;
            Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
            String suffix = country.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(suffix, "this as java.lang.String).toLowerCase(locale)");
            startCountrySuffix = suffix;
          } else {
            startCountrySuffix = null;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        startCountrySuffix = "";
      }
    }
    CrashLogger.getInstance().logDebug("FullAdConfigUtil", "getStartKeySuffix : " + startCountrySuffix);
    String suffix = startCountrySuffix;
    return (suffix != null) ? suffix : "";
  }
}
