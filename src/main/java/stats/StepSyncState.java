package stats;

/**
 * Debug override of the four achievement figures (goal days, combo, active days, calories): while
 * FeatureFlags.overrideEnabled is on, a figure whose lock is set is replaced by its locked value
 * when StepCache recomputes the figures; an unlocked figure's locked value follows the computed one.
 */
public class StepSyncState {
    public static boolean stepsLocked;
    public static boolean rankLocked;
    public static boolean activeDaysLocked;
    public static boolean caloriesLocked;

    public static int lockedSteps;
    public static int lockedRank;
    public static int lockedActiveDays;
    public static double lockedCalories;
}
