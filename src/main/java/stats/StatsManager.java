package stats;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.StepUtils;
import app.util.UnitConverter;

/**
 * Current values the achievements are measured by. Past days come from the last full pass over
 * the step history (StepCache.applyList), today from the live counter.
 */
public class StatsManager {
    private static StatsManager instance;

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    /**
     * Key 0: today's steps; 1: total steps; 2: total distance in km; 3: days with steps; 4: days
     * in a row that reached the goal, today included once it is reached.
     */
    public double getTotal(Context context, int key) {
        int today = StepUtils.todaySteps;
        switch (key) {
            case 0:
                return today;
            case 1:
                return (double) StepUtils.lastGoalCount + today;
            case 2:
                return StepUtils.lastCalories + UnitConverter.getInstance(context).convertSteps(today);
            case 3:
                return StepUtils.lastActiveDays + (today > 0 ? 1 : 0);
            case 4:
                return StepUtils.previousRank + (today >= StepUtils.getGoal(context) ? 1 : 0);
            default:
                return 0;
        }
    }

    /** The served table of user shares per step level, comma separated; empty when none is served. */
    public String getStepPercents() {
        return FirebaseRemoteConfig.getInstance().getString("steplvl_percent");
    }
}
