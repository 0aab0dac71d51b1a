/*
 * Picks a tip text for an event index from a per-language JSON asset cached in static fields.
 * getTip maps the index to a key in tipKeys and loads that key's array. It then either walks the
 * array from a random start until an entry fits the previous event or the first-time rules, or,
 * when debug and sequential tips are both on, cycles through the entries in order. shownTypes
 * records which indices have been handled since clearShownTypes and drives the first-time rules.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import app.chart.RandomHelper;
import app.tts.ConfigFlags;
import assets.AssetReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TipsProvider {

    private static JSONObject tipsJson = null;
    private static String tipsLanguage = null;
    /**
     * Event indices already handled; consulted by the first, no_first and or_first rules.
     */
    private static Set<Integer> shownTypes = new HashSet<>();
    private static Map<Integer, Integer> retryCounts = new HashMap<>();
    public static final String[] tipKeys = {"warm_up", "walk_slow", "walk_fast", "cool_down",
            "half_way", "almost_done", "finish", "train_pause", "train_resume",
            "lost_gps", "found_gps", "duration", "calorie", "distance", "pace", "next", "next_time", "ready",
            "walk_slow_tips", "walk_fast_tips", "cool_down_tips", "walk_middle", "meditation_start",
            "meditation_step_1", "meditation_step_2", "finish_first", "meditation_start_first", "next_time_seconds"};

    public static void clearShownTypes() {
        shownTypes.clear();
    }

    public static String readAssetText(AssetManager assetManager, String fileName) {
        return AssetReader.readText(assetManager, fileName);
    }

    public static String keyName(int index) {
        if (index >= 0 && index < tipKeys.length) {
            return tipKeys[index];
        } else {
            return "";
        }
    }

    public static String getTip(Context context, int lastIndex, int currIndex) {
        String lang = LanguageUtils.getLanguageCode(context);
        String retStr = "";
        try {
            JSONObject obj = tipsJson;
            // Reloads "ex/<lang>" only when the language differs from the cached one or nothing is
            // cached yet.
            if (!lang.equals(tipsLanguage) || tipsJson == null) {
                String assetText = readAssetText(context.getAssets(), "ex/" + lang);
                obj = new JSONObject(assetText);
                tipsLanguage = lang;
                tipsJson = obj;
            }

            String tipsType = keyName(currIndex);
            // Every language except en reads next_time_1 and next_time_1_seconds in place of the
            // plain keys.
            if (!lang.equals("en")) {
                if (tipsType.equals("next_time")) {
                    tipsType = "next_time_1";
                } else if (tipsType.equals("next_time_seconds")) {
                    tipsType = "next_time_1_seconds";
                }
            }
            JSONArray jsonArray = obj.optJSONArray(tipsType);
            // A missing or empty array returns "" without marking the type as shown.
            if (jsonArray == null || jsonArray.length() == 0) {
                Log.d("TipTest", "no array with key " + tipsType + ", data: " + obj);
                return "";
            }
            String strAfter = keyName(lastIndex);
            int length = jsonArray.length();
            int current = RandomHelper.getInstance().nextInt(length);
            int direction = RandomHelper.getInstance().nextBoolean() ? 1 : -1;
            // Index 0, warm_up, always starts from the first entry; the random direction still
            // applies.
            if (currIndex == 0) {
                current = 0;
            }
            int remaining;
            if (!config.FeatureFlags.debugMode || !ConfigFlags.getInstance().sequentialTips) {
                // walk through the tips from a random start until one fits
                int tries = length;
                // Visits each entry at most once, stepping by direction and wrapping at the ends,
                // where one adjustment is enough because current moves by one; with length 4,
                // start 3 and direction +1, it visits 3, 0, 1, 2 and then stops with retStr still
                // "".
                while (true) {
                    remaining = tries - 1;
                    if (tries <= 0) {
                        break;
                    }
                    if (current < 0) {
                        current += length;
                    } else if (current >= length) {
                        current -= length;
                    }
                    final String value = jsonArray.getString(current);
                    Object jsonValue = null;
                    // A plain-string or empty entry is returned at once, with no condition checks.
                    if (!TextUtils.isEmpty(value)) {
                        jsonValue = new JSONTokener(value).nextValue();
                    }
                    if (!(jsonValue instanceof JSONObject)) {
                        retStr = value;
                        break;
                    }
                    JSONObject item = (JSONObject) jsonValue;
                    // first matches only before this index has been shown, no_first only after,
                    // and or_first behaves like first; they are checked in that order, so first
                    // takes precedence over no_first.
                    boolean firstMatch;
                    if (item.optBoolean("first", false)) {
                        firstMatch = !shownTypes.contains(currIndex);
                    } else if (item.optBoolean("no_first", false)) {
                        firstMatch = shownTypes.contains(currIndex);
                    } else {
                        firstMatch = item.optBoolean("or_first", false) && !shownTypes.contains(currIndex);
                    }
                    // An entry also matches when its after value equals the previous event's key;
                    // an empty previous key never matches this way.
                    if ((!TextUtils.isEmpty(strAfter) && item.optString("after", "").equals(strAfter))
                            || firstMatch) {
                        retStr = item.getString("tips");
                        break;
                    }
                    current += direction;
                    tries = remaining;
                }
            } else {
                // take the tips of each type in order
                Integer firstTime = retryCounts.get(currIndex);
                if (firstTime == null) {
                    firstTime = 0;
                }
                int index = firstTime;
                Integer next = firstTime + 1;
                if (next >= length) {
                    next = 0;
                }
                retryCounts.put(currIndex, next);
                final String value = jsonArray.getString(index);
                Object jsonValue = new JSONTokener(value).nextValue();
                retStr = jsonValue instanceof JSONObject ? ((JSONObject) jsonValue).getString("tips") : value;
                remaining = length;
            }
            // Reached after any pick, including a walk that found nothing, so first-time entries
            // stop matching from the next call.
            shownTypes.add(currIndex);
            // length - remaining is 1 for a match on the first try, length + 1 when every entry
            // was rejected, and 0 in sequential mode.
            Log.d("TipTest", "last " + lastIndex + " , now " + currIndex
                    + ", retry " + (length - remaining) + " , got " + retStr);
        } catch (JSONException e) {
            Log.d("TipTest", "JSONException");
            e.printStackTrace();
        }
        return retStr;
    }
}
