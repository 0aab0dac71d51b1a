/*
 * Each Kotlin Pair is handed to put, which picks the typed Bundle setter from the value's runtime
 * class. A key that appears twice keeps the later value, because each pair is written straight
 * into the same bundle.
 */
package bundle;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.Pair;

/**
 * Builds a Bundle from key/value pairs, each value stored under its own type.
 */
public final class BundleUtils {
    private BundleUtils() {
    }

    @SafeVarargs
    public static Bundle of(Pair<String, ?>... pairs) {
        Bundle bundle = new Bundle();
        for (Pair<String, ?> pair : pairs) {
            put(bundle, pair.getFirst(), pair.getSecond());
        }
        return bundle;
    }

    /**
     * The checks run in order, so a String or boxed number reaches its own setter before the
     * Parcelable and Serializable fallbacks, which it could also match. A null value is stored as
     * a null String, and a value that fits none of the cases throws IllegalArgumentException
     * naming the key and the class.
     */
    static void put(Bundle bundle, String key, Object value) {
        if (value == null) {
            bundle.putString(key, null);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Unsupported extra " + key + ": " + value.getClass().getName());
        }
    }
}
