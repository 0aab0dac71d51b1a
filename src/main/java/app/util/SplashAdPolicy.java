/*
 * Decides whether a splash full-screen ad may be shown, combining the remote splash config with
 * counters kept in preferences. canShowSplash requires, in order: ads are not removed, splash is
 * enabled, today's show count is under the configured limit, the configured interval since the
 * last splash has passed, and the daily full-screen ad was more than five minutes ago. Because &&
 * stops at the first failure, later checks are skipped. The last-show time and show count are
 * stored under keys prefixed with the lower-cased country code from CountryUtil, so each country
 * code keeps its own counters.
 */
package app.util;

import android.content.Context;

import java.util.Locale;

import adconfig.FullAdConfigUtil;
import app.core.DateUtils;
import config.FeatureFlags;

public class SplashAdPolicy {
    public static boolean canShowFullScreenAd(Context context) {
        long lastMillis = System.currentTimeMillis();
        boolean canShow;
        long lastTimeMills = getLastSplashTime(context, null);
        // The show limit applies only on the calendar day of the last splash. On any other day the
        // stored count is zeroed here and showing is allowed.
        if (DateUtils.isSameDayMillis(lastMillis, lastTimeMills)) { //同一天中
            int showCount = splashShownCount(context, null);
            int maxTimes = FullAdConfigUtil.instance.getSplashConfig(context).getCount();
            CrashLogger.getInstance().logDebug("SplashAD", "全屏已展示次数：" + showCount + " ，最多能展示次数：" + maxTimes);
            // A limit of -1 skips the count check; a limit of 0 blocks every show that day.
            if (-1 == maxTimes) {  //-1为无限制
                return true;
            }
            canShow = showCount < maxTimes;
        } else {   //非同一天中重置配置
            CrashLogger.getInstance().logDebug("SplashAD", "新的一天，全屏已展示次数重置为0：");
            splashShownCount(context, 0);
            canShow = true;
        }
        CrashLogger.getInstance().logDebug("SplashAD", "展示次数可以展示：" + canShow);
        return canShow;
    }

    public static boolean isSplashIntervalPassed(Context context) {
        long interval = FullAdConfigUtil.instance.getSplashConfig(context).getInterval();
        if (FeatureFlags.debugMode) {
            // In debug mode, a positive value from this preference replaces the configured
            // interval.
            int intPref = StepUtils.intPrefCache(context, "spalsh_interval", null, 0);
            if (intPref > 0) {
                interval = intPref;
            }
        }
        long lastMillis = getLastSplashTime(context, null);
        if (DateUtils.isSameDayMillis(System.currentTimeMillis(), lastMillis)) {
            long now = System.currentTimeMillis();
            CrashLogger.getInstance().logDebug("SplashAD", "now: " + now + " -lastMills: " + lastMillis + "  相减后 " + (now - lastMillis) + " 间隔: " + interval);
            // A stored time later than now plus the interval is replaced by now and saved, which
            // makes this call return false.
            if (lastMillis > now + interval) {
                lastMillis = now;
                getLastSplashTime(context, now);
            }
            // Example: with the last splash at 1000000 and an interval of 60000, this turns true
            // once now exceeds 1060000.
            return now > lastMillis + interval;
        } else {
            // On a different day from the last splash, the interval is not checked.
            return true;
        }
    }

    public static boolean canShowSplash(Context context) {
        return !StepUtils.isAdRemoved(context)
                && isSplashEnabled(context)
                && canShowFullScreenAd(context)
                && isSplashIntervalPassed(context)
                && isDailyIntervalPassed(context);
    }

    public static boolean isSplashEnabled(Context context) {
        return FullAdConfigUtil.instance.getSplashConfig(context).isEnabled();
    }

    /**
     * Getter and setter in one: null reads the stored time, and a value is written through
     * longPref; the return is whatever longPref gives back.
     */
    public static long getLastSplashTime(Context context, Long newTime) {
        String countryCode = CountryUtil.getCountryCode(context).toLowerCase(Locale.ENGLISH);
        return newTime == null ? StepUtils.longPref(context, countryCode + "_splash_ad_timeMills", null, 0) : StepUtils.longPref(context, countryCode + "_splash_ad_timeMills", newTime, 0);
    }

    /**
     * Null only reads, 0 resets the stored count, and any other value is added to it, so
     * saveShowCount(context, 1) records one more show. The return is the count read before a
     * reset, or the new total after an addition.
     */
    public static int splashShownCount(Context context, Integer displayCount) {
        String adShownTimes = CountryUtil.getCountryCode(context).toLowerCase(Locale.ENGLISH) + "_splash_ad_times";
        int times = StepUtils.intPref(context, adShownTimes, null, 0);
        if (displayCount != null) {
            if (displayCount == 0) {
                StepUtils.intPref(context, adShownTimes, 0, 0);
            } else {
                times += displayCount;
                StepUtils.intPref(context, adShownTimes, times, 0);
            }
        }
        return times;
    }

    private static boolean isDailyIntervalPassed(Context context) {
        long dailyTime = StepUtils.getDailyFullAdShowTime(context);
        long now = System.currentTimeMillis();
        long distance = now - dailyTime;
        CrashLogger.getInstance().logDebug("SplashAD", "Splash ad和daily广告间隔ms: " + Math.abs(distance));
        // Uses the absolute difference, so a daily-ad time in the future must also be more than
        // five minutes away.
        return Math.abs(distance) > 5 * 60 * 1000;
    }

    public static void setLastSplashTime(Context context, long time) {
        getLastSplashTime(context, time);
    }

    public static void saveShowCount(Context context, int count) {
        splashShownCount(context, count);
    }
}
