/*
 * Builds the step-count scale and keeps the step percentage table that its descriptions display.
 * Level names are one format string filled with 1-based numbers, and the constructor passes null
 * titles and title resource 0. syncThresholds fills AchievementStats.stepPercents, either from a
 * value cached in prefs for today's date key or freshly from StatsManager. formatLevelDescription
 * shows whatever that table holds when it runs. update does nothing while level is 0.
 */
package app.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import achievement.AchievementData;
import achievement.AdListFactory;
import app.core.DateUtils;
import levels.AchievementStats;
import res.AdItem;
import res.AdRegionConfig;
import stats.StatsManager;

public class StepScaleFormatter extends AchievementData {
    public StepScaleFormatter(Context context) {
        super(context, AchievementStats.stepThresholds, AchievementStats.stepLevels, null, 0);
    }

    @Override
    protected void fillLevelNames(Context context, String[] arr) {
        int len = arr.length;

        for (int j = 0; j < len; ++j) {
            // j + 1 makes the numbering 1-based: slot 0 gets "1" inserted and slot 4 gets "5".
            arr[j] = context.getString(AchievementStats.stepLevelName, new Object[]{String.valueOf(j + 1)});
        }

    }

    @Override
    protected int getLevelIcon(int idx) {
        return AchievementStats.stepIcons[idx];
    }

    @Override
    protected CharSequence formatLevelDescription(Context context, int idx, int achvIdx) {
        String rank = context.getString(idx);
        String levStr = context.getString(AdItem.stepDescription, new Object[]{rank, this.levelNames[achvIdx]});
        String percentStr = "";
        // The first level has no percentage, so percentStr stays empty and the first-level text is
        // appended instead. For example, a stored 52.6f at achvIdx 3 appends text containing
        // "52.6%".
        if (achvIdx > 0) {
            percentStr = String.valueOf(AchievementStats.stepPercents[achvIdx]) + "%";
            levStr = levStr + " " + context.getString(AdItem.stepPercent, new Object[]{percentStr});
        } else {
            levStr = levStr + " " + context.getString(AdItem.stepFirstLevel);
        }

        // The level name and percentage are passed separately so highlightParts can mark them
        // inside the combined string. For level 0 the percentage part is the empty string.
        return AdListFactory.highlightParts(context, levStr, this.levelNames[achvIdx], percentStr);
    }

    @Override
    protected CharSequence formatAchievedText(Context context, int idx, int chance) {
        return context.getString(AdItem.stepAchieved, new Object[]{context.getString(idx)});
    }

    @Override
    public double getCurrentValue() {
        return StatsManager.getInstance().getTotal(contextRef.get(), 1);
    }

    @Override
    public CharSequence formatLevelProgress(Context context, float value, int idx) {
        return idx <= levelNames.length - 1 ? AdListFactory.formatQuantity(context, AdRegionConfig.stepProgress, (int) value, AdListFactory.formatNumber((int) value), levelNames[idx]) : context.getString(AdItem.stepMaxReached);
    }

    @Override
    public CharSequence formatCurrentValue(Context context, float value, int idx) {
        // There are three cases. idx 0 gives the initial count format. Otherwise, a non-zero value
        // below max level shows progress toward levelNames[level + 1], the level after the current
        // one. A zero value or max level gives the max-reached text.
        return idx != 0 ? (value != (float) 0 && !this.isMaxLevel()) ? AdListFactory.formatQuantity(context, AdRegionConfig.stepProgress, (int) value, AdListFactory.formatNumber((int) value), levelNames[level + 1]) : context.getString(AdItem.stepMaxReached) : AdListFactory.formatInitialQuantity(context, AdRegionConfig.countValue, (int) value, AdListFactory.formatNumber((int) value), "");
    }

    // Loads the step level percentages; they are fetched again and stored unless already saved for the current stamp.
    public void syncThresholds(SharedPreferences.Editor edit) {
        String baseKey = buildKey("_source_steplvl_percent");
        boolean isSaveInTransaction = false;
        String values = "";
        // A stored date key of 0 means nothing has been saved yet, and any key other than today's
        // triggers a refresh from StatsManager.
        int saved_ts = prefs.getInt(baseKey + "_reach_ts", 0);
        int nowTs = (int) DateUtils.todayDateKey();
        boolean isSave = false;
        if (saved_ts != 0 && saved_ts == nowTs) {
            values = prefs.getString(baseKey, "");
        } else {
            isSave = true;
            // Freshly fetched values are marked for saving even when the returned string is empty,
            // so an empty result is cached for the day.
            values = StatsManager.getInstance().getStepPercents();
        }

        String[] arr_string_data;
        if (!TextUtils.isEmpty(values)) {
            // The string holds comma-separated floats. parseFloat throws NumberFormatException on
            // a bad token, which stops the method before anything is saved. Tokens beyond
            // stepPercents.length are dropped, and missing ones leave existing entries as they
            // were: "0,40.5" updates only the first two.
            arr_string_data = values.split(",");
            if (arr_string_data != null && arr_string_data.length > 0) {
                int num = arr_string_data.length;
                for (int index = 0; index < num; ++index) {
                    if (index < AchievementStats.stepPercents.length) {
                        AchievementStats.stepPercents[index] = Float.parseFloat(arr_string_data[index]);
                    }
                }
            } else {
                // This branch is reached when the string holds only commas, since ",," splits to
                // an empty array. The table is then replaced with the built-in defaults.
                AchievementStats.stepPercents = new float[]{(float) 0, 42.4f, 47.1f, 52.6f, 56.1f, 63.5f, 70.8f, 72.8f, 76.2f, 82.4f, 83.9f, 86.6f, 87.7f, 91.8f, 92.4f, 95.5f, 97.6f, 98.8f};
            }
        } else {
            // An empty string, whether read from prefs or from StatsManager, also restores the
            // defaults.
            AchievementStats.stepPercents = new float[]{(float) 0, 42.4f, 47.1f, 52.6f, 56.1f, 63.5f, 70.8f, 72.8f, 76.2f, 82.4f, 83.9f, 86.6f, 87.7f, 91.8f, 92.4f, 95.5f, 97.6f, 98.8f};
        }
        if(isSave){
            // With no caller editor, a private one is created and applied here. A caller-supplied
            // editor is only filled, and committing it is left to the caller.
            if(edit == null){
                isSaveInTransaction = true;
                edit = prefs.edit();
            }
            edit.putInt(baseKey + "_reach_ts", nowTs).putString(baseKey, values);
            if(isSaveInTransaction) {
                edit.apply();
            }
        }

    }

    @Override
    public boolean update(String source, boolean force, SharedPreferences.Editor editor) {
        if (this.level == 0) {
            // At level 0 the superclass update never runs and false is returned, whatever force
            // says.
            return false;
        }
        return super.update(source, force, editor);
    }

    @Override
    public int getType() {
        // Type code 0 differs from the stat index 1 used in getCurrentValue.
        return 0;
    }
}
