/*
 * Picks a writable directory for the sync files and merges a local and a cloud SyncBackup section
 * by section. mergeBackups runs the step-day, config, workout-record and daily-backup merges in
 * turn, and each one raises the hasCloudChanges and hasConflicts flags on one shared MergeResult.
 * The merged maps are turned into lists in result.data only when a flag is set or the caller
 * passes skipUpdateLocal. Otherwise result.data stays the empty SyncBackup created with the
 * result.
 */
package app.drive;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zaldadex.step.dislib.syncdata.DailyBackupData;
import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;

import app.model.ConfigEntry;
import app.model.SyncBackup;
import app.model.TrainingRecord;
import app.model.UsageProfile;
import app.util2.Logger;
import app.workout4.MergeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class CacheFilePaths {
    public static String getSyncDownPath(Context c) {
        return getDataDir(c) + "/sync.down.pedometer";
    }

    public static String getSyncUpPath(Context c) {
        return getDataDir(c) + "/sync.pedometer";
    }

    /**
     * Chooses one of three roots: on Android 10 and later it uses the external cache when one
     * exists. Below Android 10 it needs WRITE_EXTERNAL_STORAGE and mounted external storage to use
     * StepTracker/data. In every other case it falls back to the internal cache. The directory is
     * created if absent, and its absolute path is returned with no trailing separator, so callers
     * append "/name".
     */
    public static String getDataDir(Context c) {
        // The permission check and the cache lookups below all use this storage context, not the
        // caller's context.
        c = MyFileProvider.getStorageContext(c);
        boolean hasPermission = ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean isQ = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
        File externalCache = c.getExternalCacheDir();
        File cachePath = null;
        if (isQ && externalCache != null) {
            // Outer root cache dir: android10+ is allowed to access {@link Context#getExternalCacheDir}
            cachePath = new File(externalCache.getAbsolutePath() + "/data/");
        } else if (!isQ && hasPermission && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cachePath = new File(Environment.getExternalStorageDirectory() + "/StepTracker/data/");
        } else {
            cachePath = new File(c.getCacheDir().getAbsolutePath() + "/data/");
        }

        if (!cachePath.exists()) {
            cachePath.mkdirs();
            // If the first mkdirs did not leave a directory, creation is tried once more; neither
            // result changes the path returned.
            if (!cachePath.isDirectory()) {
                cachePath.mkdirs();
            }
        }
        return cachePath.getAbsolutePath();
    }

    /**
     * Indexes local entries by key; if a key repeats, the later entry wins. A cloud key missing
     * locally is added and counts as a cloud change. A key present on both sides is merged into
     * the local object through mergeFrom, which mutates that local entry in place, and its true
     * result counts as a cloud change.
     */
    private static HashMap<String, ConfigEntry> mergeCloudConfigs(ArrayList<ConfigEntry> localConfig,
                                                                  ArrayList<ConfigEntry> cloudConfig, MergeResult result) {
        HashMap<String, ConfigEntry> merged = new HashMap<>(localConfig.size());
        // Starts with every local key; each cloud key removes itself. Any key left over exists
        // only locally, which marks a conflict. For example, local {a, b} and cloud {a} leave b.
        HashSet<String> missCloudKeys = new HashSet<>(cloudConfig.size());
        for (ConfigEntry config : localConfig) {
            merged.put(config.key, config);
            missCloudKeys.add(config.key);
        }

        for (ConfigEntry config : cloudConfig) {
            ConfigEntry configEntry = merged.get(config.key);
            if (configEntry == null) {
                merged.put(config.key, config);
                Logger.logDebug("StepMerge", "Cloud Conf: missing key " + config.key);
                result.hasCloudChanges = true;
            } else {
                boolean localUpdated = configEntry.mergeFrom(config);
                if (localUpdated) {
                    Logger.logDebug("StepMerge", "Cloud Conf: merged data " + config.key + ", " + config.value);
                }
                result.hasCloudChanges |= localUpdated;
                // A remaining value or stamp difference counts as a conflict only when isSameEntry
                // still holds after the merge.
                if (configEntry.isSameEntry(config)) {
                    if (!configEntry.value.equals(config.value)
                            || configEntry.stamp != config.stamp) {
                        Logger.logDebug("StepMerge", "Local Conf: data " + config.key + ", " + config.value);
                        Logger.logDebug("StepMerge", "Merge Conf: data " + configEntry.key + ", " + configEntry.value);
                        result.hasConflicts = true;
                    }
                }
            }
            missCloudKeys.remove(config.key);
        }

        if (missCloudKeys.size() > 0) {
            result.hasConflicts = true;
        }

        return merged;
    }

    /**
     * A null side is replaced by empty lists, so MergeHelper always gets two lists, the cloud list
     * first. The merge helpers can also raise flags on the shared result. The returned object is
     * built from the merged lists and does not reuse either input.
     */
    private static DailyBackupData mergeDailyBackups(DailyBackupData localData, DailyBackupData cloudData, MergeResult result) {
        final List<RecentWorkout> localRecentList;
        final List<Workout> localHistoryList;
        if (localData != null) {
            localRecentList = localData.getRecentWorkoutList();
            localHistoryList = localData.getWorkoutHistoryList();
        } else {
            localRecentList = new ArrayList<>();
            localHistoryList = new ArrayList<>();
        }
        final List<Workout> cloudHistoryList;
        final List<RecentWorkout> cloudRecentList;
        if (cloudData != null) {
            cloudHistoryList = cloudData.getWorkoutHistoryList();
            cloudRecentList = cloudData.getRecentWorkoutList();
        } else {
            cloudHistoryList = new ArrayList<>();
            cloudRecentList = new ArrayList<>();
        }
        List<RecentWorkout> recentWorkouts = MergeHelper.mergeRecentWorkouts(cloudRecentList, localRecentList, result);
        List<Workout> workouts = MergeHelper.mergeHistoryWorkouts(cloudHistoryList, localHistoryList, result);
        Log.e("StepMerge", "mergeDailyBackupData: " + result.data.dailyBackup);
        Log.i("StepMerge", "mergeDailyBackupData: " + recentWorkouts.size() + " - " + workouts + "  -  " + result.hasCloudChanges + " - " + result.hasConflicts);
        return new DailyBackupData(recentWorkouts, workouts);
    }

    /**
     * Neither backup may be null, and their steps, configs and workouts lists are read directly.
     * Passing true for skipUpdateLocal forces result.data to be filled even when nothing differs.
     */
    public static MergeResult mergeBackups(SyncBackup localData, SyncBackup cloudData, boolean skipUpdateLocal) {
        MergeResult result = new MergeResult();
        HashMap<Long, UsageProfile> stepDays = mergeStepDays(localData.steps, cloudData.steps, result);
        HashMap<String, ConfigEntry> configs = mergeCloudConfigs(localData.configs, cloudData.configs, result);
        HashMap<String, TrainingRecord> workouts = mergeWorkoutRecords(localData.workouts, cloudData.workouts, result);

        // This merge runs before the early return below, so its flags count toward that decision.
        DailyBackupData dailyBackupData = mergeDailyBackups(localData.dailyBackup, cloudData.dailyBackup, result);

        // Nothing changed and no rebuild requested: leave the merged data empty.
        if (!result.hasConflicts && !result.hasCloudChanges && !skipUpdateLocal) {
            return result;
        }

        // Day keys are sorted ascending and read backwards, so steps end up newest first: keys {3,
        // 1, 2} sort to 1, 2, 3 and are added as 3, 2, 1.
        Set<Long> daySet = stepDays.keySet();
        ArrayList<Long> days = new ArrayList<>(daySet.size());
        days.addAll(daySet);
        Collections.sort(days);
        result.data.steps = new ArrayList<>(daySet.size());
        for (int i = days.size() - 1; i >= 0; i--) {
            result.data.steps.add(stepDays.get(days.get(i)));
        }

        // Configs and workouts follow HashMap iteration order, which is not sorted.
        result.data.configs = new ArrayList<>(configs.size());
        for (String tag : configs.keySet()) {
            ConfigEntry entry = configs.get(tag);
            if (entry != null) {
                result.data.configs.add(entry);
            }
        }

        result.data.workouts = new ArrayList<>(workouts.size());
        for (String tag : workouts.keySet()) {
            TrainingRecord entry = workouts.get(tag);
            if (entry != null) {
                result.data.workouts.add(entry);
            }
        }

        result.data.dailyBackup = dailyBackupData;
        return result;
    }

    /**
     * Only days where hasUsage is true take part, keyed by dayBucket. A cloud day without usage is
     * skipped, so a local day whose cloud copy is empty stays in missCloudKeys and is counted as a
     * conflict. After mergeFrom updates the local object, any remaining inequality with the cloud
     * copy also marks a conflict.
     */
    private static HashMap<Long, UsageProfile> mergeStepDays(ArrayList<UsageProfile> localLog, ArrayList<UsageProfile> cloudLog, MergeResult result) {
        HashMap<Long, UsageProfile> merged = new HashMap<>(localLog.size());
        HashSet<Long> missCloudKeys = new HashSet<>(cloudLog.size());
        for (UsageProfile data : localLog) {
            if (data.hasUsage()) {
                merged.put(data.dayBucket, data);
                missCloudKeys.add(data.dayBucket);
            }
        }

        for (UsageProfile data : cloudLog) {
            if (!data.hasUsage()) continue;
            UsageProfile localData = merged.get(data.dayBucket);
            if (localData == null) {
                merged.put(data.dayBucket, data);
                result.hasCloudChanges = true;
                Logger.logDebug("StepMerge", "Cloud Step: missing date " + data.dayBucket);
            } else {
                boolean localUpdated = localData.mergeFrom(data);
                if (localUpdated) {
                    Logger.logDebug("StepMerge", "Cloud Step: merged " + data.takeLog(1));
                }
                result.hasCloudChanges |= localUpdated;
                if (!localData.equals(data)) {
                    Logger.logDebug("StepMerge", "Local Step: data " + data.toDebugString());
                    Logger.logDebug("StepMerge", "Merge Step: data " + localData.toDebugString());

                    result.hasConflicts = true;
                }
            }
            missCloudKeys.remove(data.dayBucket);
        }

        if (missCloudKeys.size() > 0) {
            result.hasConflicts = true;
        }
        return merged;
    }

    /**
     * Works like mergeStepDays, but keeps only records with a non-zero score, keys them by toKey,
     * and merges through updateFrom. A cloud record with score 0 is ignored, so a local record
     * with the same key counts as a local-only conflict.
     */
    private static HashMap<String, TrainingRecord> mergeWorkoutRecords(ArrayList<TrainingRecord> localWorks, ArrayList<TrainingRecord> cloudWorks, MergeResult result) {
        HashMap<String, TrainingRecord> merged = new HashMap<>(localWorks.size());
        HashSet<String> missCloudKeys = new HashSet<>(cloudWorks.size());
        for (TrainingRecord data : localWorks) {
            if (data.getScore() != 0) {
                merged.put(data.toKey(), data);
                missCloudKeys.add(data.toKey());
            }
        }

        for (TrainingRecord data : cloudWorks) {
            if (data.getScore() == 0) continue;

            TrainingRecord localData = merged.get(data.toKey());
            if (localData == null) {
                merged.put(data.toKey(), data);
                Logger.logDebug("StepMerge", "Cloud Work: missing tag " + data.toKey());
                result.hasCloudChanges = true;
            } else {
                boolean localUpdated = localData.updateFrom(data);
                if (localUpdated) {
                    Logger.logDebug("StepMerge", "Cloud Work: merge tag " + data.toKey());
                }
                result.hasCloudChanges |= localUpdated;
                if (!localData.equals(data)) {
                    Logger.logDebug("StepMerge", "Local Work: data " + data.toKey() + ", " + data.isCleared());
                    Logger.logDebug("StepMerge", "Merge Work: data " + localData.toKey() + ", " + localData.isCleared());
                    result.hasConflicts = true;
                }
            }
            missCloudKeys.remove(data.toKey());
        }

        if (missCloudKeys.size() > 0) {
            result.hasConflicts = true;
        }

        return merged;
    }

    /**
     * hasCloudChanges is set when cloud data was added to or merged into local data. hasConflicts
     * is set when local keys are missing from the cloud, or when a merged entry still differs from
     * its cloud copy.
     */
    public static class MergeResult {
        public boolean hasConflicts;
        public boolean hasCloudChanges;
        /**
         * Stays an empty SyncBackup when mergeBackups returns early.
         */
        public SyncBackup data = new SyncBackup();
    }
}
