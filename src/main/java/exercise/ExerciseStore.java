package exercise;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util.LanguageUtils;

/**
 * The exercise library of the built-in workouts, kept in the assets as one file per language.
 */
public class ExerciseStore {
    private static final String ASSET_DIR = "file:///android_asset/exercise";

    public static class ExerciseMapLoader {
        private static final Map<String, Map<Integer, ExerciseVo>> cache = new ConcurrentHashMap<>();

        /** The language the exercise texts are loaded in: the app's language. */
        public static String getLanguage(Context context) {
            return LanguageUtils.getLanguageCode(context);
        }

        /**
         * The library in the language, or in English when there is none for it; read once and
         * shared, so callers copy an exercise before changing it. Null when neither can be read.
         */
        public static Map<Integer, ExerciseVo> loadMap(Context context, String language) {
            Map<Integer, ExerciseVo> map = cache.get(language);
            if (map == null) {
                map = ExerciseFileLoader.loadFromDir(context, ASSET_DIR, language);
                if (map == null && !"en".equals(language)) {
                    map = ExerciseFileLoader.loadFromDir(context, ASSET_DIR, "en");
                }
                if (map != null) {
                    cache.put(language, map);
                }
            }
            return map;
        }
    }
}
