/*
 * Keeps per-workout day progress as one JSON map in preferences and serves it through an in-memory
 * cache. The single instance is built in the static block. getProgressMap fills progressCache from
 * the stored JSON on first use, the query methods read that map, and saveDayProgress updates it
 * and writes the whole map back as JSON. Day totals come from AppConfig's workout day list, so
 * completion figures depend on both sources.
 */
package app.workout3;

import com.zaldadex.workout.data.model.DayProgress;
import com.zaldadex.workout.data.model.WorkoutProgress;
import com.google.gson.Gson;

import app.functional.ValueFunction;
import app.storage.PreferenceModel;
import app.store.KeyedStore;
import kotlin.collections.CollectionsKt;
import config.AppConfig;
import numeric.NumberUtils;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WorkoutProgressStore extends PreferenceModel {
    static final ValueFunction<Object>[] propertyDelegates = new ValueFunction[1];
    public static final WorkoutProgressStore instance;
    private static final String prefName;
    private static final KeyedStore progressJsonProperty;
    /**
     * Shared by all callers: getProgressMap returns this object itself, so changes made to the
     * returned map change the cache.
     */
    private static Map<Long, WorkoutProgress> progressCache;

    static {
        WorkoutProgressStore store = new WorkoutProgressStore();
        instance = store;
        prefName = "workout_progress_sp";
        progressJsonProperty = PreferenceModel.stringPref(store, "", "workout_progress_set", false, false, 12, null);
        progressCache = new LinkedHashMap();
    }

    private WorkoutProgressStore() {
        super(null, null, 3, null);
    }

    public static final WorkoutProgress getProgress2(long workoutId) {
        return instance.getProgressMap().get(workoutId);
    }

    /**
     * Counts only days at exactly 100; for example, days at 100, 60 and 100 give 2.
     */
    public static final int countCompletedDays(long workoutId) {
        WorkoutProgress workoutProgress = getProgress2(workoutId);
        if (workoutProgress == null) {
            return 0;
        } else {
            List<DayProgress> completed = new ArrayList();

            for (DayProgress day : workoutProgress.getDayProgress().values()) {
                if (day.getProgress() == 100) {
                    completed.add(day);
                }
            }

            return completed.size();
        }
    }

    public static final double getCompletionPercent(long workoutId) {
        double progress = 0.0;
        WorkoutProgress workoutProgress = getProgress2(workoutId);
        if (workoutProgress == null) {
            return 0.0;
        } else {
            Iterator iterator = CollectionsKt.toList(workoutProgress.getDayProgress().values()).iterator();

            while(iterator.hasNext()) {
                DayProgress day = (DayProgress)iterator.next();
                progress += day.getProgress();
            }

            // The divisor is the number of configured days, not stored days, so days never started
            // count as 0. For example, stored 100 and 50 over 4 configured days gives 150 / 400 *
            // 100 = 37.5. With no configured days, the double division gives Infinity or NaN.
            double dayCount = AppConfig.getInstance().getWorkoutDays(instance.getContext(), workoutId).size();
            return NumberUtils.round(progress / (dayCount * 100.0) * 100.0, 1);
        }
    }

    public static final int countUncompletedDays(long workoutId) {
        // For example, 30 configured days with 12 at 100 gives 18.
        int total = AppConfig.getInstance().getWorkoutDays(instance.getContext(), workoutId).size();
        return total - countCompletedDays(workoutId);
    }

    public static final void saveDayProgress(long workoutId, int dayIndex, int doneTimes, int count) {
        // A zero count gives 0, and doneTimes at or above count is capped at 100. Otherwise
        // integer division rounds down, so 3 of 8 gives 37.
        int percent = count == 0 ? 0 : doneTimes >= count ? 100 : doneTimes * 100 / count;
        DayProgress newDayProgress = new DayProgress(percent, doneTimes, count, System.currentTimeMillis());
        WorkoutProgressStore store = instance;
        Map<Long, WorkoutProgress> currentSet = store.getProgressMap();
        WorkoutProgress oldProgress = currentSet.get(workoutId);
        Map<Integer, DayProgress> dayProgress;
        // The stored day map is reused, so other days keep their entries and only dayIndex is
        // replaced.
        if (oldProgress == null || (dayProgress = oldProgress.getDayProgress()) == null) {
            dayProgress = new HashMap();
        }

        dayProgress.put(dayIndex, newDayProgress);
        WorkoutProgress workoutProgress = new WorkoutProgress(dayProgress, dayIndex);
        currentSet.put(workoutId, workoutProgress);
        // The cache is set before the JSON is written, and the full map for all workouts is
        // serialized, not just this workout.
        progressCache = currentSet;
        String json = (new Gson()).toJson(currentSet);
        Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(workoutProgressMap)");
        store.setProgressJson(json);
    }

    @Override
    public String getSpName() {
        return prefName;
    }

    public final String getProgressJson2() {
        return (String)progressJsonProperty.load(this, propertyDelegates[0]);
    }

    public final Map<Long, WorkoutProgress> getProgressMap() {
        try {
            // Reloads only while the cache is empty, so a filled cache wins over JSON set later
            // through setProgressJson. A parse failure is printed and returns a fresh, uncached
            // empty map. A following saveDayProgress puts its entry into that map and writes it as
            // the whole stored JSON.
            if (progressCache.isEmpty() && this.getProgressJson2().length() > 0) {
                Object result = (new Gson()).fromJson(this.getProgressJson2(), (new WorkoutProgressMapType()).getType());
                Intrinsics.checkNotNullExpressionValue(result, "Gson().fromJson(progress\u2026koutProgress>>() {}.type)");
                progressCache = (Map)result;
            }

            return progressCache;
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap();
        }
    }

    public final void setProgressJson(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        progressJsonProperty.save(this, propertyDelegates[0], value);
    }
}
