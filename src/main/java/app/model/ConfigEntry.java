/*
 * Represents one named setting with a typed value and a timestamp, converts it to and from JSON,
 * and merges a remote copy into a local one. The type travels as the enum ordinal, so typeOf and
 * toJson together fix the stored format. For keys found in StepUtils.sortedKeys mergeFrom keeps
 * the larger number; for other keys the newer stamp wins.
 */
package app.model;

import app.util.StepUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigEntry {
    /**
     * Declaration order is persisted through ordinal(); reordering or inserting before the end
     * changes how stored entries decode.
     */
    public enum ValueType {
        EMPTY_T,
        LONG_T,
        INT_T,
        STR_T,
        BOOL_T,
        FLOAT_T,
    }

    public String key;
    public ValueType type;
    public Object value;
    public long stamp;
    private static ValueType[] typeValues;

    public ConfigEntry(String key, ValueType type, Object value, long stamp) {

        this.key = key;
        this.type = type;
        this.value = value;
        this.stamp = stamp;
    }

    /**
     * Returns null when key, stamp or type is missing or unconvertible, or when the code maps to
     * EMPTY_T, because no switch branch then sets a value.
     */
    public static ConfigEntry fromJson(JSONObject json) {
        ConfigEntry ret = null;

        try {
            String key = json.getString("key");
            long stamp = json.getLong("stamp");
            ValueType type = typeOf(json.getInt("type"));
            Object value = null;

            switch (type) {
                case INT_T:
                    value = json.getInt("value");
                    break;
                case LONG_T:
                    value = json.getLong("value");
                    break;
                case FLOAT_T:
                    value = (float)json.getDouble("value");
                    break;
                case BOOL_T:
                    value = json.getBoolean("value");
                    break;
                case STR_T:
                    value = json.getString("value");
                    break;
            }

            if (value != null) {
                ret =  new ConfigEntry(key, type, value, stamp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Caches values() on first use; codes outside 0..5 become EMPTY_T, so 3 gives STR_T and 9
     * gives EMPTY_T.
     */
    public static ValueType typeOf(int code) {
        if (typeValues == null) {
            typeValues = ValueType.values();
        }
        if (code < 0 || code >= typeValues.length) {
            return ValueType.EMPTY_T;
        }
        return typeValues[code];
    }

    private boolean isSyncedKey(String key) {
        // Arrays.binarySearch needs sortedKeys in ascending order, otherwise present keys can be
        // missed.
        return Arrays.binarySearch(StepUtils.sortedKeys, key) >= 0;
    }

    public boolean mergeFrom(ConfigEntry remote) {
        boolean changed = false;

        // the same name and same type
        if (isSameEntry(remote)) {
            // Synced keys: the larger number wins, stamp becomes the later of the two, and the
            // merge counts as changed even if nothing moved. Local 5@100 with remote 8@50 gives
            // 8@100. String and boolean values are never replaced here.
            if (isSyncedKey(key)) {
                boolean doOverwrite = false;

                if (value instanceof Number && remote.value instanceof Number) {
                    try {
                        switch (type) {
                            case INT_T:
                                doOverwrite = (int) remote.value > (int) value;
                                break;
                            case LONG_T:
                                doOverwrite = (long) remote.value > (long) value;
                                break;
                            case FLOAT_T:
                                doOverwrite = (float) remote.value > (float) value;
                                break;
                        }
                    } catch (Throwable ignored) {
                    }
                }

                if (doOverwrite) {
                    value = remote.value;
                }
                stamp = Math.max(stamp, remote.stamp);
                changed = true;
            } else if (stamp < remote.stamp) {
                // overwrite with remote
                value = remote.value;
                stamp = remote.stamp;
                changed = true;
            }
        }

        return changed;
    }

    public boolean isSameEntry(ConfigEntry entry) {
        // EMPTY_T entries never match, so they are never merged.
        return key.equals(entry.key) && type == entry.type && type != ValueType.EMPTY_T;
    }

    /**
     * Returns null if the JSON cannot be built.
     */
    public JSONObject toJson() {
        try {
            var json = new JSONObject();
            json.put("key", key);
            json.put("stamp", stamp);
            json.put("type", type.ordinal());
            json.put("value", value);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
