/*
 * Builds the scale whose thresholds, levels and titles are the metric arrays and whose current
 * value is StatsManager total 4. Level names are plural-resource strings keyed by each threshold,
 * with a singular/plural fallback. Progress text names the target threshold number rather than a
 * level name. getType reports 2.
 */
package app.format;

import android.content.Context;
import android.content.res.Resources;

import achievement.AchievementData;
import achievement.AdListFactory;
import levels.AchievementStats;
import res.AdItem;
import res.AdRegionConfig;
import stats.StatsManager;

public class MetricScaleFormatter extends AchievementData {
    public MetricScaleFormatter(Context context) {
        super(context, AchievementStats.metricThresholds, AchievementStats.metricLevels, AchievementStats.metricTitles, AchievementStats.metricTitleRes);
    }

    @Override
    protected void fillLevelNames(Context context, String[] arr) {
        try {
            Resources res = context.getResources();

            for (int i = 0; i < arr.length; ++i) {
                // Slot i reads metricThresholds[i], so that array must be at least as long as arr.
                arr[i] = res.getQuantityString(AchievementStats.metricLevelPlural, AchievementStats.metricThresholds[i], new Object[]{String.valueOf(AchievementStats.metricThresholds[i])});
            }
        } catch (Resources.NotFoundException e) {
            // On a missing plural resource, every slot is rebuilt from the two format strings,
            // with singular below 2: threshold 1 is singular, 3 is plural.
            e.printStackTrace();

            for (int j = 0; j < arr.length; ++j) {
                if (AchievementStats.metricThresholds[j] < 2) {
                    arr[j] = context.getResources().getString(AdItem.levelSingular, new Object[]{String.valueOf(AchievementStats.metricThresholds[j])});
                } else {
                    arr[j] = context.getResources().getString(AdItem.levelPlural, new Object[]{String.valueOf(AchievementStats.metricThresholds[j])});
                }
            }
        }

    }

    @Override
    protected int getLevelIcon(int idx) {
        return AchievementStats.metricIcons[idx];
    }

    @Override
    protected CharSequence formatLevelDescription(Context context, int idx, int achvIdx) {
        // The threshold is passed twice: as an int for plural selection and as text for insertion.
        return AdListFactory.formatQuantityWithLabel(context, AdRegionConfig.metricDescription, context.getString(idx), AchievementStats.metricThresholds[achvIdx], String.valueOf(AchievementStats.metricThresholds[achvIdx]));
    }

    @Override
    protected CharSequence formatAchievedText(Context context, int achvIdx, int rawIdx) {
        // Only the subject string resolved from the resource id achvIdx is inserted, with no
        // threshold value.
        return context.getString(AdItem.metricAchieved, new Object[]{context.getString(achvIdx)});
    }

    @Override
    public double getCurrentValue() {
        return StatsManager.getInstance().getTotal(contextRef.get(), 4);
    }

    @Override
    public CharSequence formatLevelProgress(Context context, float value, int idx) {
        // Example: value 37.8 at idx 2 shows 37 toward String.valueOf(metricThresholds[2]). An idx
        // equal to levelNames.length or more gives the max-reached text.
        return idx <= levelNames.length - 1 ? AdListFactory.formatQuantity(context, AdRegionConfig.metricProgress, (int) value, String.valueOf((int) value), String.valueOf(AchievementStats.metricThresholds[idx])) : context.getString(AdItem.metricMaxReached);
    }

    @Override
    public CharSequence formatCurrentValue(Context context, float value, int idx) {
        return AdListFactory.formatQuantity(context, AdRegionConfig.currentValue, (int) value, String.valueOf((int) value), "");
    }

    @Override
    public int getType() {
        return 2;
    }
}
