/*
 * Builds the kilometre distance scale. It uses the km thresholds and levels with the distance
 * titles, shares names and icons with the mile scale, and takes StatsManager total 2 directly as
 * the current value. Text pairs decimal-formatted values with the km unit string. getType returns
 * 4, the same as the miles variant.
 */
package app.format;

import android.content.Context;

import achievement.AchievementData;
import achievement.AdListFactory;
import levels.AchievementStats;
import res.AdItem;
import stats.StatsManager;

public class TimeScaleFormatter extends AchievementData {
    public TimeScaleFormatter(Context context) {
        super(context, AchievementStats.kmThresholds, AchievementStats.kmLevels, AchievementStats.distanceTitles, AchievementStats.distanceTitleRes);
    }

    @Override
    protected void fillLevelNames(Context context, String[] arr) {
        int length1 = arr.length;
        int length2 = AchievementStats.distanceLevelNames.length;

        // Slots beyond distanceLevelNames are not written.
        for (int i = 0; i < length1; ++i) {
            if (i < length2) {
                arr[i] = context.getString(AchievementStats.distanceLevelNames[i]);
            }
        }

    }

    @Override
    protected int getLevelIcon(int idx) {
        return AchievementStats.distanceIcons[idx];
    }

    @Override
    protected CharSequence formatLevelDescription(Context context, int idx, int achvIdx) {
        // The threshold is first rendered as value plus unit through valueWithUnit, then placed in
        // the description beside the subject string.
        return AdListFactory.formatLabelValue(context, AdItem.distanceDescription, context.getString(idx), context.getString(AdItem.valueWithUnit, new Object[]{String.valueOf(AchievementStats.kmThresholds[achvIdx]), context.getString(AdItem.unitKm)}));
    }

    @Override
    protected CharSequence formatAchievedText(Context context, int subjectRes, int idx) {
        return context.getString(AdItem.distanceAchieved, new Object[]{context.getString(subjectRes), context.getString(AdItem.valueWithUnit, new Object[]{String.valueOf(AchievementStats.kmThresholds[idx]), context.getString(AdItem.unitKm)})});
    }

    @Override
    public double getCurrentValue() {
        return StatsManager.getInstance().getTotal(contextRef.get(), 2);
    }

    @Override
    public CharSequence formatLevelProgress(Context context, float value, int idx) {
        // An idx within levelNames shows decimal km progress toward that level. Beyond the last
        // name, the max-reached text is shown.
        return idx <= levelNames.length - 1 ? AdListFactory.formatValueWithLevel(context, AdItem.distanceProgress, context.getString(AdItem.valueWithUnit, AdListFactory.formatDecimal(value), context.getString(AdItem.unitKm)), levelNames[idx]) : context.getString(AdItem.distanceMaxReached);
    }

    @Override
    public CharSequence formatCurrentValue(Context context, float value, int idx) {
        // idx 0 uses the initial value-unit format. Any other idx uses the regular one with an
        // extra argument of 1.
        return idx != 0 ? AdListFactory.formatValueUnit(context, AdItem.distanceValue, AdListFactory.formatDecimal(value), context.getString(AdItem.unitKm), 1) : AdListFactory.formatInitialValueUnit(context, AdItem.distanceValue, AdListFactory.formatDecimal(value), context.getString(AdItem.unitKm));
    }

    @Override
    public int getType() {
        return 4;
    }
}
