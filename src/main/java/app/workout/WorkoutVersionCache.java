/*
 * Tracks workout data versions as id-to-version JSON objects kept in WorkoutPrefs with string
 * values: a local set, a pending update set and the latest remote set. savedVersions lazily
 * mirrors the local set, currentVersions holds the remote set from checkVersion or a
 * refreshVersions callback, and saveVersion queues pending versions in the separate update JSON.
 * cleanupOldFiles later merges the pending set into the local one, drops workouts whose files fail
 * the completeness check, clears the cache and prunes other version folders. Both static maps are
 * assigned under the class lock, since remote results can arrive on worker threads.
 */
package app.workout;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.cylalor.workouthelper.vo.DayVo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;

import assets.AssetReader;

import app.workout3.ConfigFetcher;
import app.workout3.WorkoutFileUtils;
import app.workout3.WorkoutLogger;
import app.workout3.WorkoutPrefs;
import app.workout3.WorkoutUtils;

import analytics2.EventTracker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import settings.UrlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutVersionCache {
    /**
     * Null until checkVersion or a refreshVersions callback assigns it; isUpdateAvailable treats
     * null as no update.
     */
    private static Map<Long, Integer> currentVersions;
    private static Handler handler = new Handler();
    /**
     * Set back to null after cleanup rewrites the stored JSON, so the next getVersions reloads it.
     */
    private static Map<Long, Integer> savedVersions;

    /**
     * Adds one pending entry to the update JSON; for id 7 and version 2 it stores "7":"2",
     * replacing any earlier entry for that id.
     */
    public static synchronized void saveVersion(Context context, long id, int version) {
        String config = WorkoutPrefs.getWorkoutUpdateConfig(context, "{}");
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(config);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        try {
            // If the stored text was not valid JSON, a fresh object is used, so the earlier
            // pending entries are dropped on this write.
            if (jSONObject == null) {
                jSONObject = new JSONObject();
            }
            jSONObject.put(id + "", version + "");
            WorkoutPrefs.setWorkoutUpdateConfig(context, jSONObject.toString());
        } catch (JSONException error2) {
            error2.printStackTrace();
        }
    }

    public static synchronized boolean saveVersions(Context context, Map<Long, Integer> map) {
        boolean saved;
        if (map != null && context != null) {
            // getVersions returns the live cached map, so these puts update the cache before the
            // whole map is written back.
            Map<Long, Integer> versions = getVersions(context);
            for (Long id : map.keySet()) {
                versions.put(id, map.get(id));
            }
            saveVersionsJson(context, versions);
            saved = true;
        } else {
            saved = false;
        }
        return saved;
    }

    public static synchronized Map<Long, Integer> getVersions(Context ctx) {
        Map<Long, Integer> versions;
        synchronized (WorkoutVersionCache.class) {
            // The first call loads from preferences; later calls share the same map until
            // cleanupOldFiles resets it.
            if (savedVersions == null) {
                savedVersions = loadVersions(ctx);
            }
            versions = savedVersions;
        }
        return versions;
    }

    public static Map<Long, Integer> loadVersions(Context ctx) {
        Map<Long, Integer> map = new ConcurrentHashMap();
        try {
            // Invalid stored JSON yields an empty map; an entry whose key or value is not a whole
            // number is skipped while the rest still load.
            JSONObject o = new JSONObject(WorkoutPrefs.getWorkoutConfig(ctx));
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String key = it.next();
                String version = o.getString(key);
                try {
                    map.put(Long.valueOf(Long.parseLong(key)), Integer.valueOf(Integer.parseInt(version)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return map;
    }

    public static boolean hasVersion(Context context, long workoutId) {
        // Checks the local versions, not the remote ones.
        if (getVersions(context).containsKey(Long.valueOf(workoutId))) {
            return true;
        }
        return false;
    }

    /**
     * The url argument is parsed as version JSON, with the stored remote copy as fallback; the
     * result replaces currentVersions, and -1 comes back when the id has no entry.
     */
    public static synchronized int checkVersion(Context context, long workoutId, String url) {
        int version = -1;
        synchronized (WorkoutVersionCache.class) {
            currentVersions = loadVersionsOrDefault(context, url);
            if (currentVersions.containsKey(Long.valueOf(workoutId))) {
                version = currentVersions.get(Long.valueOf(workoutId)).intValue();
            }
        }
        return version;
    }

    private static Map<Long, Integer> parseVersions(String result) {
        Map<Long, Integer> map = new ConcurrentHashMap();
        // Empty text gives an empty map; values are read as strings and then parsed, so {"12":"3"}
        // becomes 12 mapped to 3.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        map.put(Long.valueOf(Long.parseLong(key)), Integer.valueOf(Integer.parseInt(json.getString(key))));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        return map;
    }

    private static synchronized Map<Long, Integer> loadVersionsOrDefault(Context context, String result) {
        Map<Long, Integer> map;
        synchronized (WorkoutVersionCache.class) {
            Map<Long, Integer> parseVersions = parseVersions(result);
            if (context != null) {
                // Only a non-empty parse is saved as the remote copy; an empty or unparsable
                // result falls back to the last saved copy, so a failed fetch keeps the earlier
                // versions. With a null context the parse is returned as it is.
                if (parseVersions.size() > 0) {
                    WorkoutPrefs.setWorkoutRemoteConfig(context, result);
                } else {
                    parseVersions = parseVersions(WorkoutPrefs.getWorkoutRemoteConfig(context));
                }
            }
            map = parseVersions;
        }
        return map;
    }

    public static void cleanupOldFiles(Context appContext) {
        // Runs on its own thread because it parses JSON, checks files on disk and deletes folders.
        new Thread(new Runnable() {
            public void run() {
                if (appContext != null) {
                    String versionJson = WorkoutPrefs.getWorkoutConfig(appContext);
                    String updateJson = WorkoutPrefs.getWorkoutUpdateConfig(appContext, "");
                    // Nothing happens unless both the local and the pending JSON are non-empty.
                    if (!TextUtils.isEmpty(versionJson) && !TextUtils.isEmpty(updateJson)) {
                        JSONObject vJson = null;
                        JSONObject uJson = null;
                        try {
                            vJson = new JSONObject(versionJson);
                            uJson = new JSONObject(updateJson);
                        } catch (JSONException error) {
                            error.printStackTrace();
                        }
                        if (vJson != null && uJson != null) {
                            Map<Integer, Integer> mapNeedUpdate = new HashMap();
                            Iterator it = vJson.keys();
                            // Walks only local ids, so a pending id with no local entry is neither
                            // merged nor pruned. With local 2 and pending 3 the id maps to 3; with
                            // pending 1 it keeps 2, and either way the id is listed for folder
                            // pruning.
                            while (it.hasNext()) {
                                String k = (String) it.next();
                                try {
                                    // org.json getInt also accepts numeric strings, which is the
                                    // form the versions are stored in.
                                    int v = vJson.getInt(k);
                                    if (uJson.has(k)) {
                                        int uV = uJson.getInt(k);
                                        if (uV > v) {
                                            mapNeedUpdate.put(Integer.valueOf(k), Integer.valueOf(uV));
                                        } else {
                                            mapNeedUpdate.put(Integer.valueOf(k), Integer.valueOf(v));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            for (Integer num : mapNeedUpdate.keySet()) {
                                try {
                                    vJson.put(num + "", mapNeedUpdate.get(num) + "");
                                } catch (JSONException error2) {
                                    error2.printStackTrace();
                                }
                            }
                            try {
                                Set<String> delWorkIds = new HashSet();
                                it = vJson.keys();
                                while (it.hasNext()) {
                                    String workKey = (String) it.next();
                                    boolean isOk = false;
                                    int workInt = 0;
                                    try {
                                        workInt = vJson.getInt(workKey);
                                        // Any exception leaves isOk false, so an unreadable entry
                                        // counts as incomplete.
                                        isOk = WorkoutFileUtils.isDataComplete(appContext, Integer.parseInt(workKey), workInt);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    if (!isOk) {
                                        // The event carries the id and version joined by an
                                        // underscore, for example "5_3".
                                        EventTracker.logEvent(appContext, "workout_fileerror_delete", workKey + "_" + workInt);
                                        delWorkIds.add(workKey);
                                    }
                                }
                                // Dropped ids are also removed from the pruning map, so their
                                // folders are left alone.
                                for (String workId2 : delWorkIds) {
                                    vJson.remove(workId2);
                                    try {
                                        if (mapNeedUpdate.containsKey(Integer.valueOf(workId2))) {
                                            mapNeedUpdate.remove(Integer.valueOf(workId2));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            // Writing the JSON and clearing the cache under the class lock keeps
                            // getVersions from catching the old map between the two steps.
                            synchronized (WorkoutVersionCache.class) {
                                WorkoutPrefs.setWorkoutConfig(appContext, vJson.toString());
                                savedVersions = null;
                            }
                            // Pending entries are used up once merged; an empty object is stored
                            // rather than blank text.
                            WorkoutPrefs.setWorkoutUpdateConfig(appContext, "{}");
                            if (mapNeedUpdate.size() > 0) {
                                // Remove every version folder except the one kept for each workout
                                for (Integer workId3 : mapNeedUpdate.keySet()) {
                                    try {
                                        int uverType = mapNeedUpdate.get(workId3).intValue();
                                        String wdir = WorkoutFileUtils.getWorkoutDir(appContext, workId3.intValue());
                                        File pDir = new File(wdir);
                                        // When the workout folder does not exist, list() returns
                                        // null and the exception is caught below, which skips that
                                        // workout.
                                        for (String subStr : pDir.list()) {
                                            try {
                                                // Folder names are compared as text with the kept
                                                // version; a folder whose name is not a number makes
                                                // Integer.valueOf throw, is caught and stays.
                                                if (!TextUtils.equals(subStr, "" + uverType)) {
                                                    WorkoutFileUtils.deletePath(WorkoutFileUtils.getWorkoutSubDir(appContext, workId3.intValue(), Integer.valueOf(subStr)));
                                                }
                                            } catch (Exception e4) {
                                                e4.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e32) {
                                        e32.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Rebuilds the local JSON from the whole map, writing each version as a string, and overwrites
     * the stored text.
     */
    private static synchronized void saveVersionsJson(Context context, Map<Long, Integer> dataMap) {
        synchronized (WorkoutVersionCache.class) {
            JSONObject json = new JSONObject();
            for (Long key : dataMap.keySet()) {
                try {
                    json.put(key + "", (dataMap.get(key) + ""));
                } catch (JSONException error) {
                    error.printStackTrace();
                }
            }
            WorkoutPrefs.setWorkoutConfig(context, json.toString());
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void refreshVersions(final Context appContext) {
        // The success callback may run on a worker thread when the config comes from the server,
        // so the assignment takes the class lock.
        fetchRemoteConfig(appContext, false, new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                synchronized (WorkoutVersionCache.class) {
                    currentVersions = loadVersionsOrDefault(appContext, (String) result);
                }
            }
        });
    }

    public static int getVersion(long workoutId) {
        // Unboxes directly, so currentVersions must be set and must hold the id; otherwise a
        // NullPointerException is thrown.
        return currentVersions.get(Long.valueOf(workoutId)).intValue();
    }

    public static void fetchRemoteConfig(final Context context, final boolean checkExpire, final OnSuccessListener callback) {
        try {
            OnCompleteListener completeListener = new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> authTask) {
                    final FirebaseRemoteConfigInfo fetchInfo = FirebaseRemoteConfig.getInstance().getInfo();
                    WorkoutLogger.logError("workout fetchTimeMillis:" + fetchInfo.getFetchTimeMillis());
                    WorkoutLogger.logError("workout LastFetchStatus:" + fetchInfo.getLastFetchStatus());
                    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    mFirebaseRemoteConfig.activate();
                }
            };
            // With checkExpire a fetch with zero cache expiry starts, but the value below is read
            // from the config already active; the listener activates new values only for later
            // calls.
            if (checkExpire) {
                FirebaseRemoteConfig.getInstance().fetch(0L).addOnCompleteListener(completeListener);
            }
            String configJson = FirebaseRemoteConfig.getInstance().getString(UrlConfig.getRemoteConfigKey());
            // An empty remote value falls back to a server fetch on a new thread, so in that case
            // the callback runs off the caller's thread.
            if (TextUtils.isEmpty(configJson)) {
                WorkoutLogger.logError("fireBase config is empty, fetch it from server!");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String s = ConfigFetcher.fetchConfig(context);
                        WorkoutLogger.logError("fetched config from server!");
                        callback.onSuccess(s);
                    }
                }).start();
                return;
            }
            callback.onSuccess(configJson);
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure reports an empty string; for refreshVersions that means falling back to
            // the last saved remote copy.
            if (callback != null) {
                callback.onSuccess("");
            }
        }
    }

    /**
     * Reads the "workout" file appended directly to the version sub-directory path; any failure
     * returns an empty list.
     */
    public static synchronized List<DayVo> loadWorkoutDays(Context context, long workoutId, int version, boolean man) {
        ArrayList<DayVo> days;
        synchronized (WorkoutVersionCache.class) {
            days = new ArrayList();
            try {
                days = WorkoutUtils.parseDayList(AssetReader.readFile(WorkoutFileUtils.getWorkoutSubDir(context, workoutId, version) + "workout"), man);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return days;
    }

    public static synchronized boolean isUpdateAvailable(long workoutId, int version) {
        if (currentVersions == null || !currentVersions.containsKey(Long.valueOf(workoutId))) {
            return false;
        }
        // Only a strictly newer remote version counts: remote 4 against version 3 gives true,
        // while remote 3 gives false.
        if (currentVersions.get(Long.valueOf(workoutId)).intValue() <= version) {
            return false;
        }
        return true;
    }

}
