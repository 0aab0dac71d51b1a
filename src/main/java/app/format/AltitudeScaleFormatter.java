/*
 * Builds the altitude achievement scale on top of AchievementData. The constructor hands the
 * altitude thresholds, levels and titles to the superclass, and the overrides turn those shared
 * AchievementStats arrays into level names, icons, descriptions and progress text. Level names
 * come from a plural resource chosen by each threshold, with a singular/plural string pair as
 * fallback. The current value is StatsManager total 3, and getType also reports 3.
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

public class AltitudeScaleFormatter extends AchievementData {
    public AltitudeScaleFormatter(Context context) {
        super(context, AchievementStats.altitudeThresholds, AchievementStats.altitudeLevels, AchievementStats.altitudeTitles, AchievementStats.altitudeTitleRes);
    }

    @Override
    protected void fillLevelNames(Context context, String[] arr) {
        try {
            Resources res = context.getResources();

            for (int i = 0; i < arr.length; ++i) {
                // getQuantityString picks the plural form from the threshold and also inserts it
                // as text. altitudeThresholds must be at least as long as arr, because slot i
                // reads altitudeThresholds[i].
                arr[i] = res.getQuantityString(AchievementStats.altitudeLevelPlural, AchievementStats.altitudeThresholds[i], new Object[]{String.valueOf(AchievementStats.altitudeThresholds[i])});
            }
        } catch (Resources.NotFoundException e) {
            // If the plural resource is missing, every slot is rebuilt below, including any filled
            // before the exception. The array therefore ends up entirely in the fallback form.
            e.printStackTrace();

            for (int j = 0; j < arr.length; ++j) {
                // Thresholds below 2 take the singular string: a threshold of 1 gives the singular
                // form, 5 the plural one.
                if (AchievementStats.altitudeThresholds[j] < 2) {
                    arr[j] = context.getString(AdItem.levelSingular, new Object[]{String.valueOf(AchievementStats.altitudeThresholds[j])});
                } else {
                    arr[j] = context.getString(AdItem.levelPlural, new Object[]{String.valueOf(AchievementStats.altitudeThresholds[j])});
                }
            }
        }

    }

    @Override
    protected int getLevelIcon(int idx) {
        return AchievementStats.altitudeIcons[idx];
    }

    @Override
    protected CharSequence formatLevelDescription(Context context, int idx, int achvIdx) {
        return AdListFactory.formatLabelValue(context, AdItem.altitudeDescription, context.getString(idx), String.valueOf(AchievementStats.altitudeThresholds[achvIdx]));
    }

    @Override
    protected CharSequence formatAchievedText(Context context, int subjectRes, int idx) {
        return context.getString(AdItem.altitudeAchieved, new Object[]{context.getString(subjectRes), String.valueOf(AchievementStats.altitudeThresholds[idx])});
    }

    @Override
    public double getCurrentValue() {
        return StatsManager.getInstance().getTotal(contextRef.get(), 3);
    }

    @Override
    public CharSequence formatLevelProgress(Context context, float value, int idx) {
        // An idx inside levelNames gives progress toward that level name, using the value
        // truncated to int (12.9 shows as 12). An idx at or past the end, such as 10 with 10
        // names, yields the max-reached text.
        return idx <= levelNames.length - 1 ? AdListFactory.formatQuantity(context, AdRegionConfig.altitudeProgress, (int) value, String.valueOf((int) value), levelNames[idx]) : context.getString(AdItem.altitudeMaxReached);
    }

    @Override
    public CharSequence formatCurrentValue(Context context, float value, int idx) {
        return AdListFactory.formatQuantity(context, AdRegionConfig.currentValue, (int) value, String.valueOf((int) value), "");
    }

    @Override
    public int getType() {
        return 3;
    }
}
