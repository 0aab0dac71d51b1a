/*
 * Helpers for workout content: asset path handling, building per-action frame lists from exercise
 * data, parsing day plans from JSON, and a main-thread check. buildActionFramesWithSource may
 * first call detectIsMan. detectIsMan lists the chosen frame root and then the other one through
 * listAssetOrFiles, and checks each listing with hasAllFrameDirs. One root is then picked for
 * every frame path built.
 */
package app.workout3;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.cylalor.workouthelper.vo.ActionFrame;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.DayVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import exercise.ExerciseFrame;
import exercise.ExerciseVo;
import workout.rule.ActionRule;
import workout.rule.PassThroughRule;
import workout.rule.RuleFactory;

public class WorkoutUtils {
    public WorkoutUtils() {
    }

    public static boolean isAssetPath(String path) {
        // True when the marker appears anywhere in the path, not only at the start; null or empty
        // gives false.
        return !TextUtils.isEmpty(path) && path.indexOf("file:///android_asset/") >= 0;
    }

    public static String removeAssetPrefix(String path) {
        return path.substring(path.indexOf("file:///android_asset/") + "file:///android_asset/".length());
    }

    public static Map<Integer, ActionFrames> buildActionFrames(Context context, boolean isMan, String manFramesPath, String womanFramesPath, Map<Integer, ExerciseVo> exerciseMap, boolean detectSex) {
        return buildActionFramesWithSource(context, isMan, manFramesPath, womanFramesPath, exerciseMap, detectSex, false);
    }

    public static Map<Integer, ActionFrames> buildActionFramesWithSource(Context context, boolean isMan, String manFramesPath, String womanFramesPath, Map<Integer, ExerciseVo> exerciseMap, boolean detectSex, boolean fromDownload) {
        Map<Integer, ActionFrames> map = new HashMap();
        // A null map gives an empty result rather than null.
        if (exerciseMap == null) {
            return map;
        } else {
            if (detectSex) {
                isMan = detectIsMan(context, isMan, manFramesPath, womanFramesPath, exerciseMap);
            }

            // The root follows the possibly corrected sex and must end with a separator, since the
            // action id is appended directly. For example, root "/frames/man/", id 12 and file
            // "1.webp" give "/frames/man/12/1.webp".
            String root = isMan ? manFramesPath : womanFramesPath;

            for (Integer actionId : exerciseMap.keySet()) {
                ExerciseVo vo = exerciseMap.get(actionId);
                if (vo == null) {
                    continue;
                }

                // Prefer the frames of the chosen sex, fall back to the other sex when they are missing
                List<ExerciseFrame> frames;
                if (isMan && vo.manFrames != null && vo.manFrames.size() > 0) {
                    frames = vo.manFrames;
                } else if (!isMan && vo.womanFrames != null && vo.womanFrames.size() > 0) {
                    frames = vo.womanFrames;
                } else if (!isMan && vo.manFrames != null && vo.manFrames.size() > 0) {
                    frames = vo.manFrames;
                } else if (isMan && vo.womanFrames != null && vo.womanFrames.size() > 0) {
                    frames = vo.womanFrames;
                } else {
                    frames = isMan ? vo.manFrames : vo.womanFrames;
                }

                // Actions with no vo, or with no frame list of either sex, are left out of the
                // result. An empty list still yields an entry with no frames, and null frames
                // inside a list are skipped.
                if (frames != null) {
                    List<ActionFrame> list = new ArrayList();

                    for (ExerciseFrame frame : frames) {
                        if (frame != null) {
                            list.add(new ActionFrame(root + actionId + File.separator + frame.fileName, frame.time));
                        }
                    }

                    ActionFrames actionFrames = new ActionFrames(list);
                    actionFrames.setMan(isMan);
                    actionFrames.setManPath(manFramesPath);
                    actionFrames.setWomanPath(womanFramesPath);
                    actionFrames.setActionId(actionId);
                    actionFrames.setFromDownload(fromDownload);
                    map.put(actionId, actionFrames);
                }
            }

            return map;
        }
    }

    private static String[] listAssetOrFiles(Context context, String path) throws IOException {
        // Assets are listed relative to the asset root through AssetManager. Other paths use
        // File.list, which gives null when the path is not a readable directory. A null context
        // always takes the file branch.
        return context != null && isAssetPath(path) ? context.getAssets().list(removeAssetPrefix(path)) : (new File(path)).list();
    }

    public static ArrayList<DayVo> parseDayList(String rawData, boolean doNotRemoveUnExistAction) throws JSONException {
        ArrayList<DayVo> dayList = new ArrayList();
        JSONArray jsonDoDay = new JSONArray(rawData);
        // Read once for the whole parse, so every action in every day is treated the same way.
        boolean convertToEvenNumber = AppConfig.getInstance().isConvertToEvenNumber();

        for(int i = 0; i < jsonDoDay.length(); ++i) {
            DayVo day = new DayVo();
            JSONObject dayObj = jsonDoDay.getJSONObject(i);
            day.name = dayObj.getString("name");
            JSONArray jsonArray = dayObj.getJSONArray("exercise");
            // Each day gets its own rule, built from that day's object unless
            // doNotRemoveUnExistAction selects PassThroughRule. The rule's filter output becomes
            // the day's action list.
            ActionRule actionRule = doNotRemoveUnExistAction ? new PassThroughRule() : RuleFactory.create(dayObj);
            ArrayList<ActionListVo> list = new ArrayList();

            for(int j = 0; j < jsonArray.length(); ++j) {
                ActionListVo action = new ActionListVo();
                JSONObject actionObj = jsonArray.getJSONObject(j);
                action.actionId = actionObj.getInt("actionId");
                // srcActionId keeps the id as read, before the rule filter runs.
                action.srcActionId = action.actionId;
                action.time = actionObj.getInt("time");
                if (actionObj.has("unit")) {
                    action.unit = actionObj.getString("unit");
                }

                if (actionObj.has("rest")) {
                    action.rest = actionObj.getInt("rest");
                }

                // Odd positive times are raised by one, so 15 becomes 16. A negative odd time
                // gives -1 here and is left alone.
                if (convertToEvenNumber && action.time % 2 == 1) {
                    ++action.time;
                }

                list.add(action);
            }

            day.dayList = actionRule.filter(list);
            dayList.add(day);
        }

        return dayList;
    }

    /**
     * Keeps the requested sex when its root has a folder for every action, and switches when only
     * the other root does. When neither root qualifies, or listing throws, the request stands.
     */
    private static boolean detectIsMan(Context context, boolean isMan, String manFramesPath, String womanFramesPath, Map<Integer, ExerciseVo> exerciseMap) {
        String path = isMan ? manFramesPath : womanFramesPath;
        boolean ok = false;

        try {
            ok = hasAllFrameDirs(listAssetOrFiles(context, path), exerciseMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ok) {
            return isMan;
        } else {
            boolean fallbackIsMan = !isMan;
            String fallbackPath = fallbackIsMan ? manFramesPath : womanFramesPath;

            try {
                ok = hasAllFrameDirs(listAssetOrFiles(context, fallbackPath), exerciseMap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reaching false here means both roots failed, so !fallbackIsMan returns the original
            // request.
            return ok ? fallbackIsMan : !fallbackIsMan;
        }
    }

    private static boolean hasAllFrameDirs(String[] children, Map<Integer, ExerciseVo> exerciseMap) {
        if (children != null && exerciseMap != null) {
            Set<String> set = new HashSet();

            for (String item : children) {
                set.add(item);
            }

            Iterator<Integer> iterator = exerciseMap.keySet().iterator();

            while(iterator.hasNext()) {
                Integer actionId = iterator.next();
                // Ids are matched as decimal strings against entry names, so action 12 needs an
                // entry named "12". An empty exercise map passes whenever the listing is non-null.
                if (!set.contains("" + actionId)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public static boolean isMainThread() {
        // A thread with no Looper gets null from myLooper, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
