/*
 * Enumerates integer settings, each with a display description, a preference key and a default
 * value, with Max ending the list and carrying nulls and zeros. fromOrdinal maps an index back to
 * a constant. toString shows the description when there is one and otherwise the constant name.
 */
package config;

import android.content.Context;

public enum AppConfigItem {
    MinReqDataMemory("最小存储空间", "key_min_req_data_mem", 32),
    AbQuitCardLoading("AB 退出卡片加载", "key_ab_quit_card_loading", 0),
    SplashAnimTime("启动页动画时间", "key_splash_anim_time", 2000),
    JapanSplashADTimes("日本spalsh广告次数", "key_japan_splash_ad_times", 1),
    JapanSplashADTimeout("日本spalsh广告超时时间", "key_japan_splash_ad_timeout", 4800),
    JapanFullAdCacheTime("日本全屏缓存有效期时间", "key_jp_fullad_cache_time", 30*60*1000),
    Max;

    private static AppConfigItem[] VALUES_CACHE = null;

    private final String key;
    private final int numericValue;
    private final String description;
    private final int defaultValue;

    /**
     * Only Max uses this constructor.
     */
    AppConfigItem() {
        this(null, 0, null, 0);
    }

    AppConfigItem(String desc, String key, int defaultValue) {
        this(desc, 0, key, defaultValue);
    }

    /**
     * numericValue is 0 for every constant here, since the other two constructors pass 0.
     */
    AppConfigItem(String desc, int numericValue, String key, int defaultValue) {
        this.description = desc;
        this.numericValue = numericValue;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * values() is cached after the first call. Any index outside 0 to Max.ordinal() − 1, Max
     * included, falls back to MinReqDataMemory.
     */
    public static AppConfigItem fromOrdinal(int index) {
        if (VALUES_CACHE == null) {
            VALUES_CACHE = AppConfigItem.values();
        }

        if (index >= Max.ordinal() || index < 0) {
            index = 0;
        }
        return VALUES_CACHE[index];
    }

    public int getNumericValue() {
        return numericValue;
    }

    public int getDefaultValue(Context context) {
        return this.defaultValue;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        if (description != null) {
            return description;
        }
        return super.toString();
    }
}
