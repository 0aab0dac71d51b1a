/*
 * Builds the count achievement scale. Thresholds, levels and titles go to AchievementData, and the
 * overrides render names from a fixed list of string resources, numbers through
 * AdListFactory.formatNumber, and the current value from StatsManager total 0. computeLevel also
 * copies the computed level into the shared AchievementStats.countReached flags, so that array
 * reflects the level only after computeLevel has run.
 */
package app.format;

import android.content.Context;

import achievement.AchievementData;
import achievement.AdListFactory;
import levels.AchievementStats;
import res.AdItem;
import res.AdRegionConfig;
import stats.StatsManager;

public class CountScaleFormatter extends AchievementData {
    public CountScaleFormatter(Context context) {
        super(context, AchievementStats.countThresholds, AchievementStats.countLevels, AchievementStats.countTitles, AchievementStats.countTitleRes);
    }

    @Override
    protected void fillLevelNames(Context context, String[] arr) {
        int length1 = arr.length;
        int length2 = AchievementStats.countLevelNames.length;

        // Slots past the end of countLevelNames are left unchanged, so arr may be longer than the
        // name list.
        for (int i = 0; i < length1; ++i) {
            if (i < length2) {
                arr[i] = context.getString(AchievementStats.countLevelNames[i]);
            }
        }

    }

    @Override
    protected int getLevelIcon(int idx) {
        return AchievementStats.countIcons[idx];
    }

    @Override
    protected CharSequence formatLevelDescription(Context context, int idx, int achvIdx) {
        return AdListFactory.formatQuantityWithLabel(context, AdRegionConfig.countDescription, context.getString(idx), AchievementStats.countThresholds[achvIdx], AdListFactory.formatNumber(AchievementStats.countThresholds[achvIdx]));
    }

    @Override
    protected CharSequence formatAchievedText(Context context, int idx, int chance) {
        // No threshold is inserted here: the text pairs the subject string resolved from idx with
        // the count unit string.
        return context.getString(AdItem.countAchieved, new Object[]{context.getString(idx), context.getString(AdItem.countUnit)});
    }

    @Override
    public double getCurrentValue() {
        return StatsManager.getInstance().getTotal(contextRef.get(), 0);
    }

    @Override
    public CharSequence formatLevelProgress(Context context, float value, int idx) {
        return idx <= levelNames.length - 1 ? AdListFactory.formatQuantity(context, AdRegionConfig.countProgress, (int) value, AdListFactory.formatNumber((int) value), levelNames[idx]) : context.getString(AdItem.countMaxReached);
    }

    @Override
    public CharSequence formatCurrentValue(Context context, float value, int idx) {
        // idx 0 uses the initial-quantity format and any other idx uses the regular one, both on
        // the value truncated to int.
        return idx != 0 ? AdListFactory.formatQuantity(context, AdRegionConfig.countValue, (int) value, AdListFactory.formatNumber((int) value), "") : AdListFactory.formatInitialQuantity(context, AdRegionConfig.countValue, (int) value, AdListFactory.formatNumber((int) value), "");
    }

    // Marks every level up to the reached one with 1, the rest with 0.
    @Override
    public int computeLevel() {
        int v = super.computeLevel();
        if (AchievementStats.countReached == null) {
            // The array is allocated once, sized to levelNames, and later calls keep it even if
            // levelNames changes length.
            AchievementStats.countReached = new long[this.levelNames.length];
        }

        for (int i = 0; i < AchievementStats.countReached.length; ++i) {
            // Example: v = 2 with five slots gives 1,1,1,0,0, and a negative v would mark every
            // slot 0.
            AchievementStats.countReached[i] = i <= v ? 1L : 0L;
        }

        return v;
    }

    @Override
    public int getType() {
        // Type code 1 differs from the stat index 0 read in getCurrentValue.
        return 1;
    }
}
