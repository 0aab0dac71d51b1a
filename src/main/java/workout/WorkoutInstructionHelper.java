package workout;

import android.content.Context;

import org.json.JSONObject;

import app.util.LanguageUtils;
import app.workout.WorkoutVersionCache;
import app.workout3.WorkoutFileUtils;
import assets.AssetReader;
import instruction.InstructionInfo;

/**
 * Reads a workout's introduction from its downloaded package: the named file holds a JSON object
 * keyed by language code ("en" when the device language is missing), each with "title" and
 * "description".
 */
public final class WorkoutInstructionHelper {
    public static final WorkoutInstructionHelper instance = new WorkoutInstructionHelper();

    private WorkoutInstructionHelper() {
    }

    /**
     * Null when the workout is not downloaded or its file can't be read.
     */
    public InstructionInfo load(Context context, long workoutId, int day, String fileName) {
        Integer version = WorkoutVersionCache.getVersions(context).get(workoutId);
        if (version == null) {
            return null;
        }
        try {
            JSONObject texts = new JSONObject(AssetReader.readFile(WorkoutFileUtils.getWorkoutSubDir(context, workoutId, version) + fileName));
            JSONObject info = texts.optJSONObject(LanguageUtils.getLanguageCode(context));
            if (info == null) {
                info = texts.getJSONObject("en");
            }
            return new InstructionInfo(info.optString("title"), info.optString("description"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
