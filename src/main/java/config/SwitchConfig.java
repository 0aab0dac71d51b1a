/*
 * Enumerates boolean switches, each with a description, an optional preference key and a cached
 * value. Local switches are fixed when the constants are built, at the given value or false.
 * Remote ones start uncached and are resolved once, in isEnabled, from a stored integer. The cache
 * is never cleared, so that first result holds for the rest of the process.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import app.chart.RandomHelper;

import app.util.StepUtils;

import logging.Logger;

public enum SwitchConfig {

    LangChangeNoKill("切换语言不强杀", false),
    AbTopEvent("Ab用TopEvent", false),
    AbFanCTABtn("Fan广告CTA按钮样式", "key_ab_fan_cta_btn"),
    EnableMemLowDialog("允许内存不足弹窗", "key_enable_mem_low_dlg", true, false),
    AbEnableIap("AB Iap状态", "key_ab_enable_iap", true, false),
    CompetitorCheckOn("JpTest开关", true),
    ForceShowFullAds("全屏测试开关", false),
    AbDailyFullAd("AB daily全屏广告", "key_ab_daily_full_ad", true, false),
    HealthDailyNew("D健康页Daily始终显示首次", false),
    DailyShowCourseId("DDaily显示Id", false),
    AbSkipShortWakeLock("不申请短时WakeLock", "key_ab_skip_short_wake_lock"),
    ActiveFeedbackSwitch("主动问询开关", "key_active_feedback", true, false),
    FilterMiLotsSteps2("ab过滤小米暴涨步数2", "key_filter_mi_lots_steps2", false),
    RestBannerSwitch("休息页banner广告开关", "key_rest_banner_switch", true, false),
    CommonBannerSwitch("通用banner广告开关", "key_common_banner_switch", true, false),
    SubscribeSwitch("订阅开关", "key_subscribe_switch", false, false),
    Max;

    private static SwitchConfig[] VALUES_CACHE = null;

    private final String key;
    private final Boolean useRemote;
    private final String description;
    private Boolean cachedValue;

    SwitchConfig() {
        this(null, null, null, false);
    }

    SwitchConfig(String desc, String key) {
        this(desc, key, false);
    }

    SwitchConfig(String desc, String key, boolean useRemote) {
        this(desc, key, null, useRemote);
    }

    /**
     * cachedValue is left null only when useRemote is true. A key given with useRemote false, as
     * for AbFanCTABtn and FilterMiLotsSteps2, is stored, but the switch reads false.
     */
    SwitchConfig(String desc, String key, Boolean cacheValue, boolean useRemote) {
        this.description = desc;
        this.key = key;
        this.useRemote = useRemote;
        if (useRemote) {
            TextUtils.isEmpty(key);
            this.cachedValue = null;
        } else {
            if (cacheValue != null) {
                this.cachedValue = cacheValue;
            } else {
                cachedValue = false;
            }
        }
    }

    SwitchConfig(String desc, Boolean cacheValue) {
        this(desc, null, cacheValue, false);
    }

    /**
     * Indexes out of range, and Max, map to LangChangeNoKill.
     */
    public static SwitchConfig fromOrdinal(int index) {
        if (VALUES_CACHE == null) {
            VALUES_CACHE = SwitchConfig.values();
        }

        if (index >= Max.ordinal() || index < 0) {
            index = 0;
        }
        return VALUES_CACHE[index];
    }

    /**
     * Reads StepUtils.intPref with a RandomHelper nextInt(2) value as its last argument, and any
     * nonzero result enables the switch. A null context on the first call skips the read, caching
     * false, so later calls with a context never read it.
     */
    public boolean isEnabled(Context context) {
        if (context != null && useRemote && cachedValue == null) {  //开关值未初始化
            int value = StepUtils.intPref(context, key, null, RandomHelper.getInstance().nextInt(2));
            cachedValue = value != 0;
        }
        if (cachedValue == null) {
            cachedValue = false;
            Logger.log("本地随机值异常");
        }
        return cachedValue;
    }

    public String getKey() {
        return key;
    }

    public boolean isUseRemote() {
        return useRemote;
    }

    @Override
    public String toString() {
        if (description != null) {
            return description;
        }
        return super.toString();
    }
}
