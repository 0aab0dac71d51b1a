/*
 * Lazily created single instance whose getConfig returns the language that
 * ExerciseStore.ExerciseMapLoader reports for the given context; it keeps no state of its own.
 */
package app.download;

import android.content.Context;

import exercise.ExerciseStore;

public class ConfigProvider {

    private static ConfigProvider instance;

    private ConfigProvider() {
    }

    public static ConfigProvider getInstance() {

        if (instance == null) {
            instance = new ConfigProvider();
        }
        return instance;
    }

    public String getConfig(Context context) {

        return ExerciseStore.ExerciseMapLoader.getLanguage(context);
    }
}
