package config;

import android.content.Context;
import android.text.TextUtils;

import com.cylalor.workouthelper.vo.DayVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import analytics2.EventTracker;

import app.workout.DayVoCache;
import app.workout.WorkoutVersionCache;
import app.workout2.WorkoutLoader;
import app.workout2.WorkoutManager;
import app.workout3.WorkoutFileUtils;

import global.AppContext;

import exercise.ExerciseStore;
import exercise.ExerciseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import task.WorkoutResult;

/**
 * The workout library's settings and entry points: where workouts come from, where their frames
 * lie, and how they are downloaded, loaded and removed.
 */
public class AppConfig {
    private static AppConfig instance;

    /**
     * Where a workout's data comes from: the app's assets or a downloaded package.
     */
    public enum Source {
        ASSET, DOWNLOAD
    }

    public interface EventLogger {
        void logEvent(String name, String value);
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onSuccess();

        void onError(String error);
    }

    public interface WorkoutCallback {
        void onSuccess(WorkoutVo workoutVo);

        void onError(String error);
    }

    private final EventLogger eventLogger = new EventLogger() {
        @Override
        public void logEvent(String name, String value) {
            EventTracker.logEvent(AppContext.getContext(), name, value);
        }
    };

    private boolean male = true;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    public boolean isDebug() {
        return FeatureFlags.debugMode;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    /**
     * Frames of the built-in workouts lie in the assets, one folder per action id.
     */
    public String getManDir() {
        return "file:///android_asset/" + (FeatureFlags.isImageMode() ? "mimages" : "man") + File.separator;
    }

    public String getWomanDir() {
        return "file:///android_asset/" + (FeatureFlags.isImageMode() ? "wimages" : "woman") + File.separator;
    }

    /**
     * Empty: packages come from the default storage bucket.
     */
    public String getStorageUrl() {
        return "";
    }

    /**
     * How long a storage download may run before the direct server download takes over.
     */
    public long getDownloadTimeout() {
        return 15000L;
    }

    /**
     * Rep counts are kept as the data gives them.
     */
    public boolean isConvertToEvenNumber() {
        return false;
    }

    public boolean hasLocalWorkout(Context context, long workoutId) {
        Map<Long, Integer> versions = WorkoutVersionCache.getVersions(context);
        Integer version = versions.get(workoutId);
        return version != null && WorkoutFileUtils.isDataComplete(context, workoutId, version);
    }

    public List<DayVo> getWorkoutDays(Context context, long workoutId) {
        if (DayVoCache.hasDay(workoutId)) {
            return DayVoCache.loadDays(context, workoutId, false);
        }
        Integer version = WorkoutVersionCache.getVersions(context).get(workoutId);
        return WorkoutVersionCache.loadWorkoutDays(context, workoutId, version == null ? 0 : version, false);
    }

    /**
     * Downloads the latest version unless an up-to-date copy is already stored.
     */
    public WorkoutResult downloadWorkout(Context context, long workoutId) {
        return WorkoutManager.getInstance().requestWorkout(context, workoutId, -1, false, true);
    }

    public boolean removeWorkout(Context context, long workoutId) {
        Map<Long, Integer> versions = WorkoutVersionCache.getVersions(context);
        versions.remove(workoutId);
        WorkoutVersionCache.saveVersions(context, versions);
        return deleteAll(new File(WorkoutFileUtils.getWorkoutDir(context, workoutId)));
    }

    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * The coach tips of the exercises, in the language the exercise texts load in.
     */
    public List<String> getCoachTips(Context context) {
        List<String> tips = new ArrayList<>();
        Map<Integer, ExerciseVo> exercises = ExerciseStore.ExerciseMapLoader.loadMap(context, ExerciseStore.ExerciseMapLoader.getLanguage(context));
        if (exercises != null) {
            for (ExerciseVo exercise : exercises.values()) {
                if (!TextUtils.isEmpty(exercise.coachTips)) {
                    tips.add(exercise.coachTips);
                }
            }
        }
        return tips;
    }

    /**
     * Loads one day of a workout on the calling thread; null when it can't be built.
     */
    public WorkoutVo getWorkoutVo(Context context, long workoutId, int day) {
        WorkoutLoader.WorkoutParams params = new WorkoutLoader.WorkoutParams(workoutId, male, day,
                false, ExerciseStore.ExerciseMapLoader.getLanguage(context), null, true);
        return new WorkoutLoader(context, params, null).loadWorkout();
    }
}
