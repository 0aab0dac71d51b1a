/*
 * Loads one WorkoutVo on a dedicated HandlerThread and reports the outcome through callbacks.
 * start launches the thread, attaches a handler to its looper and sends message 0, whose handling
 * calls loadWorkout. loadWorkout picks between caller-supplied actions, a cached day list and
 * stored versioned files, and every path ends in buildWorkout or loadFileWorkout, which pair the
 * actions with exercise data and frames. Results are posted to WorkoutVersionCache's handler,
 * where the listener, if set, is called. finish then stops the thread, reports the id to the
 * finish callback and drops the listener.
 */
package app.workout2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.DayVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import app.workout.DayVoCache;
import app.workout.WorkoutVersionCache;
import app.workout3.NetworkUtils;
import app.workout3.WorkoutAnalytics;
import app.workout3.WorkoutFileUtils;
import app.workout3.WorkoutUtils;

import config.AppConfig;
import exercise.ExerciseFileLoader;
import exercise.ExerciseStore;
import exercise.ExerciseVo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkoutLoader extends LoaderTask {
    private Handler handler;
    private HandlerThread thread;
    private AppConfig.WorkoutCallback listener;
    private OnFinishListener finishCallback;

    /**
     * The thread is only created here; start is what starts it, and its name carries the workout
     * id.
     */
    public WorkoutLoader(Context context, WorkoutParams params, OnFinishListener callback) {
        super(context, params);
        this.finishCallback = callback;
        thread = new HandlerThread("load_thread:" + params.getId());
    }

    /**
     * The action's unit overwrites the exercise's unit when set; otherwise the action takes the
     * exercise's unit. A resulting unit of "s" marks the exercise as not countable. For example,
     * an action with no unit and an exercise with unit "s" both end with "s" and countable false.
     * Does nothing if either argument is null.
     */
    private void applyUnit(ExerciseVo exerciseVo, ActionListVo actionListVo) {
        if (exerciseVo != null && actionListVo != null) {
            if (actionListVo.unit != null) {
                exerciseVo.unit = actionListVo.unit;
            } else {
                actionListVo.unit = exerciseVo.unit;
            }
            if (TextUtils.equals(exerciseVo.unit, "s")) {
                exerciseVo.countable = false;
            }
        }
    }

    /**
     * Must run after thread.start, because HandlerThread.getLooper returns null for a thread that
     * has not started; once finish has nulled the thread, this does nothing.
     */
    private void initHandler() {
        if (thread == null) {
            return;
        }
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Every path that returns null has already posted notifyError, so only
                        // success is posted from here.
                        WorkoutVo data = loadWorkout();
                        if (data != null) {
                            notifySuccess(data);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Builds the workout from the cached day at dayIndex, with analytics on; a null list, an index
     * out of range or a null day posts an error and returns null. -1 is passed where
     * loadFileWorkout passes a file version.
     */
    private WorkoutVo loadDayWorkout() {
        List<DayVo> workoutDataList = DayVoCache.loadDays(context, getParams().getId(), getParams().isOfflineMode());
        if (workoutDataList != null && workoutDataList.size() > getParams().getDayIndex() && getParams().getDayIndex() >= 0) {
            DayVo dayVo = workoutDataList.get(getParams().getDayIndex());
            if (dayVo != null) {
                return buildWorkout(dayVo.dayList, true);
            } else {
                String errorMsg = "Native: " + getParams().getId() + ": " + getParams().getDayIndex() + " : DayVo error";
                WorkoutAnalytics.logLoadError(getParams().getId(), -1, errorMsg);
                notifyError(errorMsg);
                return null;
            }
        } else {
            String errorMsg = "Native: " + getParams().getId() + ":List<DayVo> error";
            WorkoutAnalytics.logLoadError(getParams().getId(), -1, errorMsg);
            notifyError(errorMsg);
            return null;
        }
    }

    /**
     * Resolves each action's exercise from the full map for the params language, skipping null
     * actions and ids the map lacks, then builds frames from the AppConfig man and woman
     * directories. requestFile only controls analytics logging; errors are posted either way.
     */
    private WorkoutVo buildWorkout(List<ActionListVo> actions, boolean requestFile) {
        Map<Integer, ExerciseVo> allExerciseMap = ExerciseStore.ExerciseMapLoader.loadMap(context, getParams().getLanguage());
        if (allExerciseMap == null) {
            String errorMsg = "Native: " + getParams().getId() + ":allExerciseMap error";
            if (requestFile) {
                WorkoutAnalytics.logLoadError(getParams().getId(), -1, errorMsg);
            }
            notifyError(errorMsg);
            return null;
        }
        Map<Integer, ExerciseVo> exerciseVoMap = new HashMap<>();
        for (ActionListVo actionListVo : actions) {
            if (actionListVo == null) {
                continue;
            }
            int actionId = actionListVo.actionId;
            if (allExerciseMap.containsKey(actionId)) {
                ExerciseVo exerciseVo = allExerciseMap.get(actionId);
                if (exerciseVo == null) {
                    continue;
                }
                // applyUnit works on the copy, not the map entry. If two actions share an id, the
                // later put replaces the earlier copy, so the later action's unit wins.
                ExerciseVo exerciseVoCopy = exerciseVo.copy();
                applyUnit(exerciseVoCopy, actionListVo);
                exerciseVoMap.put(actionId, exerciseVoCopy);
            }
        }
        // The last argument is the inverse of isCacheDisabled, and a null or empty frame map
        // counts as failure.
        Map<Integer, ActionFrames> actionFrames = WorkoutUtils.buildActionFrames(context,
                getParams().isCustom(),
                AppConfig.getInstance().getManDir(),
                AppConfig.getInstance().getWomanDir(),
                exerciseVoMap,
                !getParams().isCacheDisabled());
        if (actionFrames != null && actionFrames.size() > 0) {
            if (requestFile) {
                WorkoutAnalytics.logLoadSuccess(getParams().getId(), -1);
            }
            return new WorkoutVo(getParams().getId(), actions, actionFrames, exerciseVoMap);
        } else {
            String errorMsg = "Native: action image null";
            if (requestFile) {
                WorkoutAnalytics.logLoadError(getParams().getId(), -1, errorMsg);
            }
            notifyError(errorMsg);
            return null;
        }
    }

    /**
     * Builds the workout for dayIndex from the files of the given stored version. A negative
     * index, an index past the day list, or a null or empty day posts an error with the version
     * attached.
     */
    private WorkoutVo loadFileWorkout(int version) {
        if (getParams().getDayIndex() < 0) {
            String errorMsg = "loadFileWorkout: id" + getParams().getId() + " indexDay error";
            WorkoutAnalytics.logLoadError(getParams().getId(), version, errorMsg);
            notifyError(errorMsg);
            return null;
        }
        List<DayVo> workoutDataList = WorkoutVersionCache.loadWorkoutDays(context, getParams().getId(), version, getParams().isOfflineMode());
        if (workoutDataList.size() <= getParams().getDayIndex()) {
            String errorMsg = "loadFileWorkout: id" + getParams().getId() + " workoutDataList error";
            WorkoutAnalytics.logLoadError(getParams().getId(), version, errorMsg);
            notifyError(errorMsg);
            return null;
        }
        DayVo dayVo = workoutDataList.get(getParams().getDayIndex());
        if (dayVo == null || dayVo.dayList.size() <= 0) {
            String errorMsg = "loadFileWorkout: id" + getParams().getId() + " DayVo error";
            WorkoutAnalytics.logLoadError(getParams().getId(), version, errorMsg);
            notifyError(errorMsg);
            return null;
        }
        // Uses the device language from ExerciseStore, not the params language, and falls back to
        // "en" when that language's file is missing or empty in this version's language directory.
        String languageDir = WorkoutFileUtils.getWorkoutSubDir(context, getParams().getId(), version) + "language";
        String language = ExerciseStore.ExerciseMapLoader.getLanguage(context);
        File languageFile = new File(languageDir + File.separator + language);
        if (!languageFile.exists() || languageFile.length() == 0) {
            language = "en";
        }
        // Exercise data and the man and woman frame directories all come from this version's
        // files.
        Map<Integer, ExerciseVo> exerciseVoMap = ExerciseFileLoader.loadFromDir(context, languageDir, language);
        if (exerciseVoMap != null && exerciseVoMap.size() > 0) {
            String manDir = WorkoutFileUtils.getManDir(context, getParams().getId(), version);
            String womanDir = WorkoutFileUtils.getWomanDir(context, getParams().getId(), version);
            Map<Integer, ActionFrames> actionFrames =
                    WorkoutUtils.buildActionFramesWithSource(context,
                            getParams().isCustom(),
                            manDir, womanDir,
                            exerciseVoMap,
                            !getParams().isCacheDisabled(),
                            true);
            if (actionFrames != null && actionFrames.size() > 0) {
                // Units are applied from the requested day only, so exerciseVoMap carries the
                // units of that day's actions.
                for (ActionListVo listVo : dayVo.dayList) {
                    if (listVo == null) {
                        continue;
                    }
                    // Exercises missing from the map come back null here, which applyUnit ignores;
                    // otherwise applyUnit changes entries of the map returned by loadFromDir
                    // directly.
                    ExerciseVo exerciseVo = exerciseVoMap.get(listVo.actionId);
                    applyUnit(exerciseVo, listVo);
                }
                return new WorkoutVo(getParams().getId(), dayVo.dayList, actionFrames, exerciseVoMap);
            } else {
                String errorMsg = "loadFileWorkout: id" + getParams().getId() + " actionFrames error";
                WorkoutAnalytics.logLoadError(getParams().getId(), version, errorMsg);
                notifyError(errorMsg);
                return null;
            }
        } else {
            String errorMsg = "loadFileWorkout: id" + getParams().getId() + " exerciseVoMap error";
            WorkoutAnalytics.logLoadError(getParams().getId(), version, errorMsg);
            notifyError(errorMsg);
            return null;
        }
    }

    /**
     * Loads from this workout's stored file version and logs success with that version; without a
     * stored version it posts an error and returns null. A null context fails first, since every
     * later step needs it.
     */
    private WorkoutVo loadServiceWorkout() {
        if (context == null) {
            String errorMsg = "context is null";
            WorkoutAnalytics.logLoadError(getParams().getId(), -1, errorMsg);
            notifyError(errorMsg);
            return null;
        }
        if (WorkoutVersionCache.hasVersion(context, getParams().getId()) == false) {
            String errorMsg = "no service workout in phone. need download";
            WorkoutAnalytics.logLoadError(getParams().getId(), -1, errorMsg);
            notifyError(errorMsg);
            return null;
        } else {
            Map<Long, Integer> versions = WorkoutVersionCache.getVersions(context);
            int version = versions.get(getParams().getId());
            WorkoutVo workoutVo = loadFileWorkout(version);
            if (workoutVo != null) {
                WorkoutAnalytics.logLoadSuccess(getParams().getId(), version);
            }
            // 如果有新版本，开始下载
            if (getParams().isAutoDownload()
                    && WorkoutVersionCache.isUpdateAvailable(getParams().getId(), version)
                    && NetworkUtils.isNetworkConnected(context)) {
                // The update check runs whether or not the load succeeded. It requests the newest
                // version from WorkoutVersionCache with cacheAll true, while this call still
                // returns the workout from the older stored files.
                WorkoutManager.getInstance().requestWorkout(context, getParams().getId(),
                        WorkoutVersionCache.getVersion(getParams().getId()), true, false);
            }
            return workoutVo;
        }
    }

    /**
     * Posts to WorkoutVersionCache's handler, so the listener runs there rather than on the load
     * thread. finish follows the callback, so the listener is cleared only after it has been told.
     */
    private void notifyError(final String err) {
        WorkoutVersionCache.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(err);
                }
                finish();
            }
        });
    }

    /**
     * Same hand-off as notifyError, passing the loaded workout to onSuccess.
     */
    private void notifySuccess(final WorkoutVo vo) {
        WorkoutVersionCache.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(vo);
                }
                finish();
            }
        });
    }

    /**
     * Meant to run once. A second call while the thread is alive makes Thread.start throw
     * IllegalThreadStateException, and after finish the thread is null and only a handler whose
     * looper has quit remains.
     */
    @Override
    public void start() {
        if (thread != null) {
            thread.start();
            initHandler();
        }
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The constructor only accepts WorkoutParams, so this cast holds for every instance.
     */
    @Override
    public WorkoutParams getParams() {
        return (WorkoutParams) super.getParams();
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Normally called by the handler on the load thread; a direct call runs the load on the
     * caller's thread, and the results still go through the posted callbacks. Caller-supplied
     * actions are built without analytics.
     */
    public WorkoutVo loadWorkout() {
        if (getParams().getActions() != null) {
            // 使用自定义action构建vo
            return buildWorkout(getParams().getActions(), false);
        }
        if (!DayVoCache.hasDay(getParams().getId())) {
            return loadServiceWorkout();
        } else {
            return loadDayWorkout();
        }
    }

    /**
     * quit drops messages still queued on the thread, and nulling the thread makes a later start
     * skip thread setup. The listener is cleared last, so later posts find it null.
     */
    public void finish() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        if (finishCallback != null) {
            finishCallback.onFinish(getParams().getId());
        }
        clearListener();
    }

    /**
     * The two constructors differ only in their last argument. The int form sets mode and keeps
     * autoDownload true; the boolean form sets autoDownload and leaves mode at 0, so it is never
     * offline.
     */
    public static class WorkoutParams extends LoadParams {

        private long workoutId;
        private boolean custom;
        private int dayIndex;
        /**
         * Returned by isCacheDisabled, not by getActions.
         */
        private boolean actions = false;
        private String language = "en";
        /**
         * The caller-supplied action list returned by getActions; when non-null it takes priority
         * in loadWorkout.
         */
        private List<ActionListVo> actions2;
        private boolean autoDownload = true;
        private int mode = 0; // 离线状态

        public WorkoutParams(long workoutId, boolean custom, int dayIndex,
                             boolean actions, String language, List<ActionListVo> actions2, int mode) {
            this.custom = custom;
            this.dayIndex = dayIndex;
            this.workoutId = workoutId;
            this.actions = actions;
            this.language = language;
            this.actions2 = actions2;
            this.mode = mode;
        }

        public WorkoutParams(long workoutId, boolean custom, int dayIndex,
                             boolean actions, String language, List<ActionListVo> actions2, boolean autoDownload) {
            this.custom = custom;
            this.dayIndex = dayIndex;
            this.workoutId = workoutId;
            this.actions = actions;
            this.language = language;
            this.actions2 = actions2;
            this.autoDownload = autoDownload;
        }

        @Override
        public long getId() {
            return workoutId;
        }

        public int getDayIndex() {
            return dayIndex;
        }

        public String getLanguage() {
            return language;
        }

        public List<ActionListVo> getActions() {
            return actions2;
        }

        public boolean isOfflineMode() {
            // Any positive mode counts as offline; the default of 0 does not.
            return mode > 0;
        }

        public boolean isCustom() {
            return custom;
        }

        public boolean isAutoDownload() {
            return autoDownload;
        }

        public boolean isCacheDisabled() {
            return actions;
        }
    }
}
