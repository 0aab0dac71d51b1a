/*
 * Reads remote configuration values and A/B switches, pairing the storage context from
 * MyFileProvider with the caller's context. getStringSafe, getBooleanSafe, getSelfadCode and
 * getConsentStatus read both contexts, return the caller's value and copy data into storage when
 * the two disagree, while getStringOrDefault reads storage alone. A/B results are cached in the
 * shared arrays ToggleSettingsView.values and GoalSettingsView.goalValues, indexed by enum
 * ordinal, and in the static fields here. resetRemoteConfig clears most of these caches and
 * reloads ConfigManager. It leaves consentState alone, which only resetAbCache clears, and in
 * abMode it also keeps the toggle and goal arrays.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import adconfig.FullAdConfigUtil;

import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import prefs.PreferenceStore;
import app.exercise2.ExerciseStateManager;
import log.Logger;
import app.util.ErrorLogger;
import app.util.CompetitorChecker;
import app.util.ConfigManager;
import app.util.CountryUtil;
import app.util.FeatureUtil;
import app.util.GoalSettingsView;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.ToggleSettingsView;
import app.util.WorkoutUtils;

import config.AppConfigItem;
import config.FeatureFlags;
import config.SwitchConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class AppConfig {
    /**
     * Cached result for isConsentNonPersonalized: -1 means not yet read, 1 means non-personalized
     * and 0 means any other status; only resetAbCache sets it back to -1.
     */
    private static int consentState = -1;

    /**
     * Memo for isNoTrialLang; null means the language list has not been checked since the last
     * resetRemoteConfig.
     */
    public static Boolean noTrialCache = null;
    /**
     * Memo for getAbDailyReportSplashDelay; resetRemoteConfig clears it only when
     * FeatureFlags.abMode is off.
     */
    public static Integer splashDelayCache = null;

    /**
     * While this is non-null, resetRemoteConfig returns at once without clearing anything.
     */
    private static String testGroup = null;

    private static boolean isLanguageOverrideUnset() {
        return testGroup == null;
    }

    public static void setTestGroup(String testGroup) {
        AppConfig.testGroup = testGroup;
    }

    /**
     * Returns true when the current language code equals one entry of a JSON array of codes stored
     * under key_lang_no_trial, using the built-in list when that value is empty. Entries are
     * trimmed before the exact comparison. A value that parses as JSON but not as an array makes
     * new JSONArray throw; that exception is caught and the result is false.
     */
    private static boolean isNoTrialLanguage(Context context) {
        String lang = LanguageUtils.getLanguageCode(context);

        final String ab = AppConfig.getStringOrDefault(context, "key_lang_no_trial", "[\"ja\",\"sv\",\"fr\",\"de\",\"pl\",\"nl\",\"tr\",\"hu\"]");
        Logger.log("NoTrialList", "langCode " + lang + " list on remote " + ab);
        JSONArray arr = null;
        String str = TextUtils.isEmpty(ab) ? "[\"ja\",\"sv\",\"fr\",\"de\",\"pl\",\"nl\",\"tr\",\"hu\"]" : ab;
        // falls back to the built-in list when the remote value is not valid JSON
        String fallback = "[\"ja\",\"sv\",\"fr\",\"de\",\"pl\",\"nl\",\"tr\",\"hu\"]";
        try {
            Object jsonTokener = new JSONTokener(str).nextValue();
            if (jsonTokener instanceof JSONArray) {
                arr = (JSONArray) jsonTokener;
            }
            // Once the text parses, the fallback becomes that same text, so a non-array value is
            // retried as an array below instead of being replaced by the built-in list.
            fallback = str;
        } catch (JSONException ignored) {
        }
        try {
            if (arr == null) {
                arr = new JSONArray(fallback);
            }
            for (int i = 0; i < arr.length(); i++) {
                String unNutrition = arr.getString(i).trim();
                Logger.log("NoTrialList", "got lang " + unNutrition);
                if (lang.equals(unNutrition))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clears the cached remote values before reloading ConfigManager, so later getters read fresh
     * data instead of the arrays and memos filled earlier. In abMode the splash delay and the
     * toggle and goal defaults are kept. Afterwards, if the AbTopEvent toggle is on in abMode,
     * each UvTracker trigger name is reported through ErrorLogger.trackData.
     */
    public static void resetRemoteConfig(Context context) {
        if (!isLanguageOverrideUnset()) return;

        LanguageUtils.resetCache();
        noTrialCache = null;
        if (!FeatureFlags.abMode) {
            splashDelayCache = null;
            ToggleSettingsView.loadDefaults();
            GoalSettingsView.resetGoalValues();
        }
        CountryUtil.clearCountryCode();
        FullAdConfigUtil.instance.clearCache();
        StepUtils.clearNowData();
        // ConfigManager is cleared only if it is already loaded, then loaded again from this
        // context.
        if (ConfigManager.isLoaded()) ConfigManager.clear();
        ConfigManager.load(context);
        // Runs after the reload so the storage copy of the config data matches the caller's copy.
        ensureStorageSynced(context);
        FeatureUtil.refresh();
        if (FeatureFlags.abMode && ToggleSettingsView.values[SwitchConfig.AbTopEvent.ordinal()]) {
            for (String name : UvTracker.triggerNames) {
                ErrorLogger.trackData(context, name);
            }
        }
    }

    public static void resetAbCache() {
        consentState = -1;
    }

    /**
     * The default is 5 × 60 × 1000 = 300000 ms, five minutes; a stored "120000" parses to 120000.0
     * and is returned as 120000.
     */
    public static long getFullAdsShowInterval(Context context) {
        return AppConfig.getNumber(context,"full_ads_show_interval",5 * 60 * 1000L).longValue();
    }

    public static String getStringRaw(Context context, String key) {
        return getStringSafe(context, key, null);
    }

    /**
     * Reads key from the storage context and, when that is a different context, also from the
     * given context, whose value wins. If the two values differ, including when only one is null,
     * copyConsent copies the whole config data from the given context into storage so later
     * storage-only reads agree. An IllegalStateException from the second read or the copy returns
     * the storage value silently; any other exception is reported and also returns it.
     */
    public static String getStringSafe(Context context, String key, String defaultValue) {
        Context storage = MyFileProvider.getStorageContext(context);
        String stuWeight = PreferenceStore.getConfigValue(storage, key, defaultValue);
        if (storage == context) {
            Log.d("MyServerData", "common_config 0 key:"+key+", value:"+stuWeight);
            return stuWeight;
        }

        try {
            String nutritionstr = PreferenceStore.getConfigValue(context, key, defaultValue);
            if ((nutritionstr != null && !nutritionstr.equals(stuWeight)) || (nutritionstr == null && stuWeight != null)) {
                copyConsent(context, storage);
            }

            Log.d("MyServerData", "common_config 1 key:"+key+", value:"+nutritionstr);
            return nutritionstr;
        } catch (IllegalStateException e) {
            Log.d("MyServerData", "common_config 2 key:"+key+", value:"+stuWeight);
            return stuWeight;
        } catch (Exception e) {
            ErrorLogger.reportException(context, "getStringSafe", e, false);
            return stuWeight;
        }
    }

    /**
     * Boolean form of the two-context pattern in getStringSafe: the given context's value is
     * returned, a mismatch copies config data into storage, and a failure returns the storage
     * value, with only non-IllegalStateException failures reported.
     */
    public static boolean getBooleanSafe(Context context, String key, boolean defaultValue) {
        Context storage = MyFileProvider.getStorageContext(context);
        boolean stuWeight = getBooleanRaw(storage, key, defaultValue);
        if (storage == context) {
            return stuWeight;
        }

        try {
            boolean nutritionstr = getBooleanRaw(context, key, defaultValue);
            if (nutritionstr != stuWeight) {
                copyConsent(context, storage);
            }

            return nutritionstr;
        } catch (IllegalStateException e) {
        } catch (Exception e) {
            ErrorLogger.reportException(context, "getBooleanSafe", e, false);
        }
        return stuWeight;
    }

    private static boolean getBooleanRaw(Context context, String key, boolean defaultValue) {
        // A null or empty key returns defaultValue without touching preferences.
        if (TextUtils.isEmpty(key)) return defaultValue;
        return PreferenceStore.getBoolean(context, key, defaultValue);
    }

    /**
     * Parses the stored string as a double, so callers get a Double whatever Number type they
     * passed; a null default is sent as "0". A null or unparsable string returns defaultValue
     * itself. Callers truncate with intValue or longValue, so a stored "9.7" for max_wake_count
     * gives 9.
     */
    public static Number getNumber(Context context, String key, Number defaultValue) {
        String nutritionstr = getStringSafe(context, key, defaultValue != null ? String.valueOf(defaultValue) : "0");
        try {
            return Double.parseDouble(nutritionstr);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Storage-only read, with no comparison against the caller's context and no copying.
     */
    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        Context storage = MyFileProvider.getStorageContext(context);
        return PreferenceStore.getString(storage, key, defaultValue);
    }

    /**
     * Two-context read like getStringSafe, but a mismatch writes only the self-ad code into
     * storage. If the given context yields null, equals throws; that exception is reported and the
     * storage value is returned.
     */
    public static String getSelfadCode(Context context) {
        Context storage = MyFileProvider.getStorageContext(context);
        String stuWeight = PreferenceStore.getSelfAdCode(storage);
        if (storage == context) return stuWeight;

        try {
            String nutritionstr = PreferenceStore.getSelfAdCode(context);
            if (!nutritionstr.equals(stuWeight))
                PreferenceStore.setSelfAdCode(storage, nutritionstr);
            return nutritionstr;
        } catch (IllegalStateException e) {
            return stuWeight;
        } catch (Exception e) {
            ErrorLogger.reportException(context, "getSelfadCodeSafe", e, false);
            return stuWeight;
        }
    }

    /**
     * Copies the config data read by getConfigData from source to dest, whatever key caused the
     * mismatch.
     */
    private static void copyConsent(Context source, Context dest) {
        String selfadCode = PreferenceStore.getConfigData(source);
        PreferenceStore.setConfigData(dest, selfadCode);
    }

    /**
     * Tri-state result: TRUE when isIapEnabled is true, FALSE when the stored AbEnableIap value is
     * exactly "0", and null otherwise, which includes the empty default when nothing is stored.
     */
    public static Boolean getPlanDailyFlag(Context context) {
        boolean iapEnabled = isIapEnabled(context);
        final String value = getStringOrDefault(context, SwitchConfig.AbEnableIap.getKey(), "");
        Log.i("MyServerData", "isPlanDaily 服务器获取到值:" + value);
        if (iapEnabled) {
            Log.e("MyServerData", "isPlanDaily: 已ab到");
            return Boolean.TRUE;
        } else {
            if (TextUtils.equals(value, "0")) {
                Log.e("MyServerData", "isPlanDaily: 没ab到");
                return Boolean.FALSE;
            } else {
                Log.e("MyServerData", value + " isPlanDaily: 1.还没获取到服务器的值或者2.ab到了但是要次日展示付费plan");
                return null;
            }
        }
    }

    /**
     * Copies the caller's config data into the storage context when it is non-null and differs.
     * Skips below API 24, where isDeviceProtectedStorage does not exist, and skips when the caller
     * already is device-protected storage.
     */
    private static void ensureStorageSynced(Context context) {
        if (context == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        if (context.isDeviceProtectedStorage()) return;

        Context storage = MyFileProvider.getStorageContext(context);
        String stuWeight = PreferenceStore.getConfigData(storage);
        String nutritionstr = PreferenceStore.getConfigData(context);
        if (nutritionstr != null && !nutritionstr.equals(stuWeight))
            PreferenceStore.setConfigData(storage, nutritionstr);
    }

    public static boolean allowsInterstitial(Context context) {
        return true;
    }

    /**
     * Caches the IAP decision in ToggleSettingsView.values at AbEnableIap's ordinal, and each rule
     * below applies only while that slot is still null. The rules run in order: Play Services
     * unavailable gives FALSE; a subscription gives TRUE; a shown plan, a tracked IAP_ProbLoss
     * event or a non-zero low level gives TRUE; otherwise the stored switch decides.
     */
    public static boolean isIapEnabled(Context context) {
        Boolean[] values = ToggleSettingsView.values;
        SwitchConfig item = SwitchConfig.AbEnableIap;
        if (values[item.ordinal()] == null) {
            try {
                int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                if (statusCode != ConnectionResult.SUCCESS) {
                    // Google Play Services is not available
                    values[item.ordinal()] = Boolean.FALSE;
                }
            } catch (Throwable e) {
            }
        }
        if (values[item.ordinal()] == null && ExerciseStateManager.getInstance(context).isSubscribed()) {
            values[item.ordinal()] = Boolean.TRUE;
        }
        boolean weightNoNUll = values[item.ordinal()] == null;
        if (weightNoNUll && (
                StepUtils.intPref(context, "key_plan_showed", null, 0) != 0 ||
                        UvTracker.wasTracked(context, TrackEvent.IAP_ProbLoss, AnalyticsEvent.IAP_PLoss_Type) ||
                        WorkoutUtils.getLowLevel(context, true) != 0
        )) {
            values[item.ordinal()] = Boolean.TRUE;
        }
        // Rechecked because the previous block may have filled the slot, and captured before
        // readAbBool, which always fills it.
        weightNoNUll = values[item.ordinal()] == null;
        final boolean nutritionNn = readAbBool(context, item);
        // Applies only when the stored switch turned IAP on in this call. Since isAdFreeGrace
        // returns false, the first branch runs and forces IAP off when today's date key equals the
        // one from StepUtils.initVersionInfo. For example, a stored "1" read on that same day
        // caches FALSE, and it stays until the toggle array is reloaded.
        if (weightNoNUll && nutritionNn && !isIapPromptSuppressed(context)) {
            final long col = DateUtils.todayDateKey();
            final long temp = StepUtils.initVersionInfo(context);
            if (!isAdFreeGrace(context)) {
                if (col == temp) {
                    values[item.ordinal()] = Boolean.FALSE;
                }
            } else if (DateUtils.daysBetweenKeys(temp, col) < 4) {
                values[item.ordinal()] = Boolean.FALSE;
            }
        }
        return values[item.ordinal()];
    }

    public static boolean isCrashLogEnabled(Context context) {
        return getBooleanSafe(context, "crash_log", true);
    }

    public static long getSplashAnimTime(Context context) {
        return readAbInt(context, AppConfigItem.SplashAnimTime);
    }

    public static boolean isNonCrashEnabled(Context context) {
        return getBooleanSafe(context, "non_crash", false);
    }

    public static boolean isActiveFeedbackEnabled(Context context) {
        return readAbBool(context, SwitchConfig.ActiveFeedbackSwitch);
    }

    /**
     * Returns the checker's cached result only when CompetitorCheckOn is on; a missing cached
     * result counts as not detected.
     */
    public static boolean isCompetitorDetected(Context context) {
        if (!readAbBool(context, SwitchConfig.CompetitorCheckOn)) {
            return false;
        }
        Boolean installed = CompetitorChecker.getInstance().getCachedResult(context, false);
        if (installed != null) {
            return installed;
        }
        return false;
    }

    /**
     * Returns weight when it is already set; otherwise reads key with the default encoded as "1"
     * or "0". Only the string opposite to the default flips the result: with defaultValue true, a
     * stored "0" gives false and anything else, even "yes", gives true; with defaultValue false,
     * only "1" gives true. Nothing is cached here; readAbBool stores the result.
     */
    public static boolean readBoolOrDefault(Context context, Boolean weight, boolean defaultValue, String key) {
        if (weight == null) {
            final String rootIsFalse = defaultValue ? "0" : "1";
            final String rootIsTrue = defaultValue ? "1" : "0";
            final String nutritionTemp = getStringOrDefault(context, key, rootIsTrue);
            boolean nurtition = rootIsFalse.equals(nutritionTemp);
            return defaultValue ? !nurtition : nurtition;
        } else {
            return weight;
        }
    }

    /**
     * Parses the stored string only when value is null; any parse failure, including an empty
     * string, gives defaultValue. Example: with default 1000, a stored "1500" gives 1500.
     */
    private static int readIntOrDefault(Context context, Integer value, int defaultValue, String key) {
        if (value == null) {
            String stuWeight = getStringOrDefault(context, key, String.valueOf(defaultValue));
            try {
                value = Integer.parseInt(stuWeight);
            } catch (Throwable e) {
                value = defaultValue;
            }
        }

        return value;
    }

    /**
     * Like readIntOrDefault, but an empty string skips parsing and only Exception is caught; a
     * value still null afterwards falls back to defaultValue.
     */
    public static int readIntSafe(Context context, Integer value, int defaultValue, String key) {
        if (value == null) {
            String stuWeight = getStringOrDefault(context, key, String.valueOf(defaultValue));
            try {
                if (!TextUtils.isEmpty(stuWeight)) value = Integer.parseInt(stuWeight);
            } catch (Exception ignored) {
            }

            if (value == null) {
                value = defaultValue;
            }
        }

        return value;
    }

    public static boolean isIapPromptSuppressed(Context context) {
        return false;
    }

    public static boolean isWeeklyPlanOnly(Context context) {
        return false;
    }

    public static boolean isNoAdsMode(Context context) {
        return false;
    }

    public static boolean isLegacyAdMode(Context context) {
        return true;
    }

    public static boolean isForceShowFullAds(Context context) {
        return readAbBool(context, SwitchConfig.ForceShowFullAds);
    }

    /**
     * Runs the language check once, then serves noTrialCache until resetRemoteConfig sets it back
     * to null.
     */
    public static boolean isNoTrialLang(Context context) {
        if (noTrialCache == null) noTrialCache = isNoTrialLanguage(context);
        return noTrialCache;
    }

    public static boolean isAbTestNoIap(Context context) {
        return false;
    }

    public static int getUseC(Context context) {
        return AppConfig.getNumber(context,"use_c",0).intValue();
    }

    public static boolean isAbDailyFullAd(Context context) {
        return readAbBool(context, SwitchConfig.AbDailyFullAd);
    }

    public static boolean isBlockedRegion(Context context) {
        return false;
    }

    public static boolean isFreeTrialOnly(Context context) {
        return false;
    }

    public static boolean isAdFreeGrace(Context context) {
        return false;
    }

    public static boolean isPremiumRequired(Context context) {
        return false;
    }

    public static boolean isProMode(Context context) {
        return false;
    }

    public static boolean allowsExitDialog(Context context) {
        return true;
    }

    public static boolean allowsFullscreenSplash(Context context) {
        return true;
    }

    public static boolean allowsBanner(Context context) {
        return true;
    }

    public static boolean allowsRewarded(Context context) {
        return true;
    }

    public static boolean allowsOfferwall(Context context) {
        return true;
    }

    public static boolean allowsDailyReport(Context context) {
        return true;
    }

    public static boolean allowsAppOpen(Context context) {
        return true;
    }

    public static boolean isSkipOnboarding(Context context) {
        return false;
    }

    public static boolean allowsPromo(Context context) {
        return true;
    }

    public static int getAbQuitCardLoading(Context context) {
        return readAbInt(context, AppConfigItem.AbQuitCardLoading);
    }

    public static boolean allowsRating(Context context) {
        return true;
    }

    public static int getAbDailyReportSplashDelay(Context context) {
        // The assignment stores the result in splashDelayCache, so
        // key_ab_daily_report_splash_delay_time is read only once; the default is 1000.
        return splashDelayCache = readIntOrDefault(context, splashDelayCache, 1000, "key_ab_daily_report_splash_delay_time");
    }

    /**
     * Caches the integer in GoalSettingsView.goalValues at item's ordinal, reading the item's key
     * with its default only while that slot is null; resetRemoteConfig calls
     * GoalSettingsView.resetGoalValues outside abMode.
     */
    public static int readAbInt(Context context, AppConfigItem item) {
        int nutrition = item.ordinal();
        GoalSettingsView.goalValues[nutrition] = readIntSafe(context, GoalSettingsView.goalValues[nutrition], item.getDefaultValue(context), item.getKey());
        return GoalSettingsView.goalValues[nutrition];
    }

    public static int getMinReqDataMemory(Context context) {
        return readAbInt(context, AppConfigItem.MinReqDataMemory);
    }

    public static int getConstantOne(Context context, boolean ab) {
        return 1;
    }


    public static int getConstantTwo(Context context) {
        return 2;
    }


    public static int getMaxWakeCount(Context context) {
        // The default of 9999 is sent as "9999", and the parsed double is truncated to an int.
        return AppConfig.getNumber(context,"max_wake_count",9999).intValue();
    }

    public static long getWakeupWakelockDuration(Context context) {
        // The default is 10 × 1000 = 10000 ms; a fractional stored value is truncated to whole
        // milliseconds.
        return AppConfig.getNumber(context,"wakeup_wakelock_duration",10 * 1000L).longValue();
    }

    public static boolean isPromoBanner(Context context) {
        return false;
    }

    public static boolean isPlanLocked(Context context) {
        return false;
    }

    public static boolean isMemLowDialogEnabled(Context context) {
        return readAbBool(context, SwitchConfig.EnableMemLowDialog);
    }

    /**
     * Reads the consent status once and keeps only whether it is NON_PERSONALIZED. For example,
     * PERSONALIZED or UNKNOWN caches 0 and makes this return false until resetAbCache runs.
     */
    public static boolean isConsentNonPersonalized(Context context) {
        if (consentState == -1) {
            ConsentStatus status = getConsentStatus(context);
            consentState = status == ConsentStatus.NON_PERSONALIZED ? 1 : 0;
        }
        return consentState == 1;
    }

    /**
     * Two-context read of the consent status: a mismatch writes the caller's status into storage
     * and returns it. UNKNOWN is returned if the storage read throws; if a later step throws, the
     * storage status is returned.
     */
    public static ConsentStatus getConsentStatus(Context context) {
        Context storage = MyFileProvider.getStorageContext(context);
        ConsentStatus metaDataTitle = ConsentStatus.UNKNOWN;
        try {
            metaDataTitle = PreferenceStore.getConsentStatus(storage);
            if (storage == context) return metaDataTitle;

            ConsentStatus accessTokenDetails = PreferenceStore.getConsentStatus(context);
            if (accessTokenDetails != metaDataTitle) {
                PreferenceStore.setConsentStatus(storage, accessTokenDetails);
            }
            return accessTokenDetails;
        } catch (Exception ignored) {
        }

        return metaDataTitle;
    }

    /**
     * Caches the switch in ToggleSettingsView.values at item's ordinal, reading item's key with
     * item.isEnabled(context) as default only while the slot is null; the slot is non-null after
     * this call.
     */
    public static boolean readAbBool(Context context, SwitchConfig item) {
        int ordinal = item.ordinal();
        ToggleSettingsView.values[ordinal] = AppConfig.readBoolOrDefault(context, ToggleSettingsView.values[ordinal], item.isEnabled(context), item.getKey());
        return ToggleSettingsView.values[ordinal];
    }

    // Remote switches read by MainActivity; each falls back to the value the app ships with.

    public static boolean isAdPreloadMode(Context context) {
        return getBooleanSafe(context, "key_ad_preload_mode", false);
    }

    public static boolean isEditTipDisabled(Context context) {
        return getBooleanSafe(context, "key_edit_tip_disabled", false);
    }

    public static boolean isBackupGuideEnabled(Context context) {
        return getBooleanSafe(context, "key_backup_guide_enabled", true);
    }

    /** Whether the remove-ads purchase uses the second product id. */
    public static boolean useSecondProduct(Context context) {
        return getBooleanSafe(context, "key_use_second_product", false);
    }

    public static boolean skipEmptyReport(Context context) {
        return getBooleanSafe(context, "key_skip_empty_report", false);
    }

    public static boolean isYearOnly(Context context) {
        return getBooleanSafe(context, "key_year_only", false);
    }

    public static boolean isNewRate(Context context) {
        return getBooleanSafe(context, "key_new_rate", false);
    }

    public static boolean isInnerAdEnabled(Context context) {
        return getBooleanSafe(context, "key_inner_ad_enabled", true);
    }

    public static boolean isAutoBackupEnabled(Context context) {
        return getBooleanSafe(context, "key_auto_backup_enabled", true);
    }

    public static boolean isAchievementListEnabled(Context context) {
        return getBooleanSafe(context, "key_achievement_list_enabled", true);
    }
}
