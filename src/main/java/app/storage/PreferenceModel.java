package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.functional.ValueFunction;
import app.store.KeyedStore;

/**
 * Base of a model whose properties live in one SharedPreferences file named by getSpName. Null
 * providers take the app-wide context holder and the safe preferences source.
 */
public abstract class PreferenceModel {
    private final ContextProvider contextProvider;
    private final SharedPrefsSource prefsSource;

    public PreferenceModel(ContextProvider contextProvider, SharedPrefsSource prefsSource, int defaultsMask, Object marker) {
        this.contextProvider = contextProvider != null ? contextProvider : AppContextHolder.instance;
        this.prefsSource = prefsSource != null ? prefsSource : SharedPrefsFactory.create();
    }

    public abstract String getSpName();

    public Context getContext() {
        return contextProvider.getContext();
    }

    public SharedPreferences getPreferences() {
        return prefsSource.openPrefs(getContext(), getSpName(), Context.MODE_PRIVATE);
    }

    /**
     * A string property stored under key; commit writes synchronously, otherwise apply is used.
     */
    public static KeyedStore<PreferenceModel, String> stringPref(PreferenceModel model, final String defaultValue, final String key, final boolean commit, boolean encrypted, int defaultsMask, Object marker) {
        return new KeyedStore<PreferenceModel, String>() {
            @Override
            public String load(PreferenceModel owner, ValueFunction<?> fn) {
                return owner.getPreferences().getString(key, defaultValue);
            }

            @Override
            public void save(PreferenceModel owner, ValueFunction<?> fn, String value) {
                SharedPreferences.Editor editor = owner.getPreferences().edit().putString(key, value);
                if (commit) {
                    editor.commit();
                } else {
                    editor.apply();
                }
            }
        };
    }
}
