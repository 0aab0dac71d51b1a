/*
 * Supplies the SharedPrefsSource; each call returns a new SafeSharedPrefs.
 */
package app.storage;

public final class SharedPrefsFactory {

    public static final SharedPrefsSource create() {
        return new SafeSharedPrefs();

    }
}
