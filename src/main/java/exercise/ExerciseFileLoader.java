package exercise;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.workout3.WorkoutUtils;
import assets.AssetReader;

/**
 * Reads an exercise library file: a JSON array of exercises, each with "id", "name",
 * "description", "video", "coachTips", "unit", "alternation", "showHalf", "singleLineTitle" and
 * the "manFrames" / "womanFrames" lists of {"file", "time"}.
 */
public class ExerciseFileLoader {

    /**
     * Reads the file named by the language in languageDir, from the assets when the folder is an
     * asset path. Null when it can't be read or parsed.
     */
    public static Map<Integer, ExerciseVo> loadFromDir(Context context, String languageDir, String language) {
        String path = languageDir + File.separator + language;
        try {
            String json = WorkoutUtils.isAssetPath(path)
                    ? AssetReader.readAsset(context.getAssets(), WorkoutUtils.removeAssetPrefix(path))
                    : AssetReader.readFile(path);
            return parse(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<Integer, ExerciseVo> parse(String json) throws JSONException {
        Map<Integer, ExerciseVo> map = new HashMap<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ExerciseVo vo = new ExerciseVo();
            vo.id = obj.getInt("id");
            vo.name = obj.optString("name");
            vo.description = obj.optString("description");
            vo.videoUrl = obj.optString("video");
            vo.coachTips = obj.optString("coachTips");
            vo.unit = obj.has("unit") ? obj.getString("unit") : null;
            vo.countable = !"s".equals(vo.unit);
            vo.hasRest = obj.optBoolean("alternation");
            vo.showHalf = obj.optBoolean("showHalf");
            vo.singleLineTitle = obj.optBoolean("singleLineTitle");
            vo.manFrames = parseFrames(obj.optJSONArray("manFrames"));
            vo.womanFrames = parseFrames(obj.optJSONArray("womanFrames"));
            map.put(vo.id, vo);
        }
        return map;
    }

    private static List<ExerciseFrame> parseFrames(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ExerciseFrame> frames = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            frames.add(new ExerciseFrame(obj.getString("file"), obj.getInt("time")));
        }
        return frames;
    }
}
