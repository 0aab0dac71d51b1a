/*
 * Caches parsed workout day lists per workout id. addPaths registers an asset path for each id,
 * hasDay tells whether one is registered, and loadDays parses that asset once and then serves the
 * stored list.
 */
package app.workout;

import android.content.Context;
import android.os.Handler;

import com.cylalor.workouthelper.vo.DayVo;

import assets.AssetReader;

import app.workout3.WorkoutUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DayVoCache {
    private static Map<Long, String> pathsById = new ConcurrentHashMap();
    private static Map<Long, ArrayList<DayVo>> cachedDays = new ConcurrentHashMap();
    private static Handler handler = new Handler();

    public static boolean hasDay(long workoutId) {
        Map<Long, String> map = pathsById;
        return map != null && map.containsKey(Long.valueOf(workoutId));
    }

    /**
     * The cached list itself is returned, so a caller that changes it changes the cache; the flag
     * only shapes the first parse, because the cache key is the id alone.
     */
    public static ArrayList<DayVo> loadDays(Context context, long workoutId, boolean flag) {
        ArrayList<DayVo> days = new ArrayList();
        if (context == null) {
            return days;
        }
        if (cachedDays.containsKey(Long.valueOf(workoutId))) {
            return cachedDays.get(Long.valueOf(workoutId));
        }
        if (!(pathsById == null || !pathsById.containsKey(Long.valueOf(workoutId)))) {
            try {
                days = WorkoutUtils.parseDayList(AssetReader.readAsset(context.getAssets(), pathsById.get(Long.valueOf(workoutId))), flag);
                cachedDays.put(workoutId, days);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return days;
    }

    public static void addPaths(Map<Long, String> map) {
        pathsById.putAll(map);
    }

}
