/*
 * Walks a JsonReader recursively from its current token, building nested JSONObject and JSONArray
 * values. The reader is left just past the value it consumed.
 */
package json;

import android.util.JsonReader;
import android.util.JsonToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads one JSON value from a stream into org.json objects: JSONObject, JSONArray, String,
 * Boolean, a Long or Double number, or JSONObject.NULL.
 */
public class JsonParser {

    public static Object parse(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT: {
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // JSONObject.put replaces an existing name, so for duplicate names the last
                    // value wins.
                    object.put(name, parse(reader));
                }
                reader.endObject();
                return object;
            }
            case BEGIN_ARRAY: {
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.put(parse(reader));
                }
                reader.endArray();
                return array;
            }
            case STRING:
                return reader.nextString();
            case NUMBER: {
                // The number is read as text so integers keep full precision: "42" becomes Long
                // 42, while "4.2", "1e3" or a value beyond the long range fails Long.parseLong and
                // becomes a Double.
                String number = reader.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(number);
                }
            }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            // Reached for tokens that do not begin a value, such as END_OBJECT or END_DOCUMENT,
            // for example when parse is called on an exhausted reader.
            default:
                throw new IOException("Unexpected JSON token " + token);
        }
    }
}
