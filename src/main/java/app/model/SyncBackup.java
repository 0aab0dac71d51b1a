/*
 * Moves step records, config entries, workout records and recent-workout data between local
 * storage and a backup file. snapshot gathers all four and writeFile stores them as one gzip JSON
 * object. readFile parses that file or a plain JSON one into the same shape, and mergeFile writes
 * it back as steps, then workouts, then recent-workout data, then configs. The version field picks
 * the layout: 0 is a bare step array, 1 the full object.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import com.zaldadex.step.dislib.syncdata.DailyBackupData;
import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;
import com.google.gson.Gson;

import app.core.StepDao;
import app.util.ErrorLogger;
import app.util.CrashLogger;
import app.util.PermissionUtil;
import app.util.StepUtils;
import app.util.WorkOutUtils;
import app.workout.RecentWorkoutHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBackup {
    public ArrayList<UsageProfile> steps;
    public ArrayList<ConfigEntry> configs;
    public ArrayList<TrainingRecord> workouts;
    public DailyBackupData dailyBackup;

    /**
     * Written to the file as "version"; readFile handles only 0 and 1.
     */
    public int version = 1;

    public SyncBackup() {
        version = 1;
    }

    /**
     * An item missing date or data is reported and skipped alone; an element that is not an object
     * ends the loop, keeping what was parsed. A null array yields an empty list.
     */
    private static ArrayList<UsageProfile> parseSteps(Context context, JSONArray array) {
        var ret = new ArrayList<UsageProfile>();

        if (array == null) {
            return ret;
        }

        int count = array.length();

        try {
            for (int i = 0; i < count; i++) {
                JSONObject json = array.getJSONObject(i);
                try {
                    long date = json.getLong("date");
                    String data = json.getString("data");
                    var item = UsageProfile.decode(context, data, date);
                    if (item != null) {
                        ret.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorLogger.reportException(context, "getSteps-1", e, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.reportException(context, "getSteps-2", e, false);
        }

        return ret;
    }

    /**
     * ConfigEntry.fromJson handles its own errors and returns null for bad entries, which are
     * dropped; only a non-object element ends the loop early.
     */
    private static ArrayList<ConfigEntry> parseConfigs(Context context, JSONArray array) {
        var ret = new ArrayList<ConfigEntry>();

        if (array == null) {
            return ret;
        }

        int count = array.length();

        try {
            for (int i = 0; i < count; i++) {
                JSONObject json = array.getJSONObject(i);
                var entry = ConfigEntry.fromJson(json);
                if (entry != null) {
                    ret.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.reportException(context, "getConfigs", e, false);
        }

        return ret;
    }

    /**
     * Same pattern as parseConfigs, with TrainingRecord.fromJson deciding which items are kept.
     */
    private static ArrayList<TrainingRecord> parseWorkouts(Context context, JSONArray array) {
        var ret = new ArrayList<TrainingRecord>();

        if (array == null) {
            return ret;
        }

        int count = array.length();

        try {
            for (int i = 0; i < count; i++) {
                JSONObject json = array.getJSONObject(i);
                var item = TrainingRecord.fromJson(json);
                if (item != null) {
                    ret.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.reportException(context, "getWorkouts", e, false);
        }

        return ret;
    }

    /**
     * Loads the full local state unfiltered; version stays 1.
     */
    public static SyncBackup snapshot(Context context) {
        var backup = new SyncBackup();
        backup.steps = StepDao.queryAllOrdered(context, true);
        backup.configs = StepUtils.buildConfigList(context);
        backup.workouts = WorkOutUtils.loadAllWorkouts(context);
        backup.dailyBackup = new DailyBackupData(RecentWorkoutHelper.getRecentWorkouts(), RecentWorkoutHelper.getWorkoutHistory());
        return backup;
    }

    /*
        {
            version: 1,
            steps: [ {date, data}, ... ],
            configs: [ ConfigEntry, ... ],
            workouts: [ TrainingRecord, ... ],
            key_daily_backupData: string,
        }
     */
    private static String readDailyBackup(Context context, JSONObject target) throws JSONException {
        // Throws when the key is absent; readFile then leaves the version 1 branch with steps,
        // configs and workouts set but dailyBackup null.
        return target.getString("key_daily_backupData");
    }

    public static SyncBackup readFile(Context context, String path) {
        var backup = new SyncBackup();

        // A missing file yields an empty backup, not null.
        if (new File(path).exists()) {
            // Plain JSON is tried first and gzip second, so both compressed and uncompressed files
            // load.
            Object target = PermissionUtil.readJsonFile(path);
            if (target == null) {
                target = PermissionUtil.readGzipJson(path);
            }

            try {
                JSONObject dst = null;
                int version = 0;
                if (target instanceof JSONObject) {
                    dst = (JSONObject) target;
                } else if (target instanceof JSONArray) {
                    dst = new JSONObject();
                    dst.put("steps", target);
                    dst.put("version", version);
                }

                if (dst != null) {
                    // An object without a version gets -1, which matches no case and leaves every
                    // list empty. If nothing could be read, dst stays null and version 0, so the
                    // version 0 branch runs but parses nothing.
                    version = dst.optInt("version", -1);
                }

                switch (version) {
                    case 0: {
                        if (dst != null) {
                            backup.steps = parseSteps(context, dst.getJSONArray("steps"));
                        }
                        backup.configs = new ArrayList<>();
                    }
                    break;

                    case 1: {
                        // steps and configs are required and a missing one throws to the outer
                        // catch; workouts may be absent.
                        backup.steps = parseSteps(context, dst.getJSONArray("steps"));
                        backup.configs = parseConfigs(context, dst.getJSONArray("configs"));
                        backup.workouts = parseWorkouts(context, dst.optJSONArray("workouts"));

                        String dailyString = readDailyBackup(context, dst);
                        DailyBackupData dailyData;
                        try {
                            dailyData = new Gson().fromJson(dailyString, DailyBackupData.class);
                            Log.i("SyncData- ", "readFile: " + dailyData.getWorkoutHistoryList().size() + " - " + dailyData.getRecentWorkoutList().size());
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashLogger.getInstance().appendCrash(context, "readFile error: " + e.getMessage());
                            Log.e("SyncData- ", "readFile: dialy data fromJson error");
                            dailyData = new DailyBackupData(new ArrayList<>(), new ArrayList<>());
                        }
                        backup.dailyBackup = dailyData;
                    }
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ErrorLogger.reportException(context, "readFile", e, false);
            }
        }

        // Callers get non-null lists; only dailyBackup may still be null.
        if (backup.steps == null) {
            backup.steps = new ArrayList<>();
        }

        if (backup.configs == null) {
            backup.configs = new ArrayList<>();
        }

        if (backup.workouts == null) {
            backup.workouts = new ArrayList<>();
        }

        return backup;
    }

    public static boolean mergeFile(Context context, String path) {
        var backup = readFile(context, path);

        // Nothing is rolled back: a failure returns false with earlier items stored and all later
        // data, configs included, untouched.
        for (var item : backup.steps) {
            boolean rc = StepDao.saveStepInfo(context, item);
            if (!rc) {
                ErrorLogger.trackEventSample1(context, "googledrive", "更新本地", "合并计步失败", null);
                CrashLogger.getInstance().appendCrash(context, "fail when add " + item.dayBucket + "\n" + item.toJson());
                return false;
            }
        }

        for (var item : backup.workouts) {
            boolean rc = WorkOutUtils.addWorkout(context, item);
            if (!rc) {
                ErrorLogger.trackEventSample1(context, "googledrive", "更新本地", "合并锻炼失败", null);
                CrashLogger.getInstance().appendCrash(context, "fail when add " + item.getDate() + "," + item.getLevel() + "," + item.getWeek() + "," + item.getDay() + "\n" + item.getInfoString());
                return false;
            }
        }

        // Skipped when the file held no daily data, leaving local recent workouts as they were.
        if (backup.dailyBackup != null) {
            List<RecentWorkout> recentList = backup.dailyBackup.getRecentWorkoutList();
            List<Workout> workoutList = backup.dailyBackup.getWorkoutHistoryList();
            RecentWorkoutHelper.saveRecentWorkouts(recentList);
            RecentWorkoutHelper.saveWorkoutHistory(workoutList);
        }

        // The result reflects only the config save, since earlier failures return before this
        // point.
        boolean rc = false;
        if (backup.configs != null) {
            rc = StepUtils.saveConfigList(context, backup.configs);
        }

        if (!rc) {
            ErrorLogger.trackEventSample1(context, "googledrive", "更新本地", "合并配置失败", null);
        }

        return rc;
    }

    public void writeFile(Context context, String path) {
        JSONArray steps = new JSONArray();
        // A step whose fields cannot be put is left out of the file.
        for (var item : this.steps) {
            JSONObject d = new JSONObject();
            try {
                d.put("date", item.dayBucket);
                d.put("data", item.encode());
                steps.put(d);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray configs = new JSONArray();
        String dailyData = "";
        try {
            // If conversion fails, an empty string is written, which readFile turns back into
            // empty daily data.
            dailyData = new Gson().toJson(dailyBackup);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SyncData- ", "writeFile: daily data convert to json failed.");
        }

        for (var item : this.configs) {
            var d = item.toJson();
            if (d != null) {
                configs.put(d);
            }
        }

        JSONArray workouts = new JSONArray();
        for (var item : this.workouts) {
            var d = item.toJson();
            if (d != null) {
                workouts.put(d);
            }
        }

        // On a JSONException the object is still written with whatever keys were already added.
        JSONObject res = new JSONObject();
        try {
            res.put("steps", steps);
            res.put("configs", configs);
            res.put("workouts", workouts);
            res.put("key_daily_backupData", dailyData);
            res.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.reportException(context, "writeFile", e, false);
        }

        // Written through writeGzipJson, which readFile reads back via its readGzipJson fallback.
        PermissionUtil.writeGzipJson(path, res);
    }
}
