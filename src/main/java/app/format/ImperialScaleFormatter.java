/*
 * Builds the distance scale in miles. Thresholds and levels are the mile arrays, names, icons and
 * titles are the distance ones shared with the kilometre scale, and the current value is
 * StatsManager total 2 passed through toMiles. Descriptions and progress pair a decimal-formatted
 * number with the mile unit string. getType returns 4, the same code as the kilometre variant.
 */
package app.format;

import android.content.Context;

import achievement.AchievementData;
import achievement.AdListFactory;
import levels.AchievementStats;
import res.AdItem;
import stats.StatsManager;

public class ImperialScaleFormatter extends AchievementData {
    public ImperialScaleFormatter(Context context) {
        super(context, AchievementStats.mileThresholds, AchievementStats.mileLevels, AchievementStats.distanceTitles, AchievementStats.distanceTitleRes);
    }

    @Override
    protected void fillLevelNames(Context context, String[] arr) {
        int length1 = arr.length;
        int length2 = AchievementStats.distanceLevelNames.length;

        // Slots beyond distanceLevelNames keep whatever they held before.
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
        return AdListFactory.formatLabelValue(context, AdItem.distanceDescription, context.getString(idx), context.getString(AdItem.valueWithUnit, new Object[]{String.valueOf(AchievementStats.mileThresholds[achvIdx]), context.getString(AdItem.unitMile)}));
    }

    @Override
    protected CharSequence formatAchievedText(Context context, int subjectRes, int idx) {
        return context.getString(AdItem.distanceAchieved, new Object[]{context.getString(subjectRes), context.getString(AdItem.valueWithUnit, new Object[]{String.valueOf(AchievementStats.mileThresholds[idx]), context.getString(AdItem.unitMile)})});
    }

    double toMiles(double km) {
        // The factor is a float widened to double, so 10 km gives about 6.2137 miles, carrying the
        // float rounding of 0.62137 into the product.
        return km * (double) 0.62137F;
    }

    @Override
    public double getCurrentValue() {
        return this.toMiles(StatsManager.getInstance().getTotal(contextRef.get(), 2));
    }

    @Override
    public CharSequence formatLevelProgress(Context context, float value, int idx) {
        // Progress shows a decimal miles amount plus the target level's name. An idx past the last
        // name gives the max-reached text instead.
        return idx <= levelNames.length - 1 ? AdListFactory.formatValueWithLevel(context, AdItem.distanceProgress, context.getString(AdItem.valueWithUnit, AdListFactory.formatDecimal(value), context.getString(AdItem.unitMile)), levelNames[idx]) : context.getString(AdItem.distanceMaxReached);
    }

    @Override
    public CharSequence formatCurrentValue(Context context, float value, int idx) {
        // idx 0 uses the initial value-unit format. Any other idx uses formatValueUnit with an
        // extra argument of 1.
        return idx != 0 ? AdListFactory.formatValueUnit(context, AdItem.distanceValue, AdListFactory.formatDecimal(value), context.getString(AdItem.unitMile), 1) : AdListFactory.formatInitialValueUnit(context, AdItem.distanceValue, AdListFactory.formatDecimal(value), context.getString(AdItem.unitMile));
    }

    @Override
    public int getType() {
        return 4;
    }
}
