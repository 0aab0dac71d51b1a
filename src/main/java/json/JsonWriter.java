/*
 * Wraps the platform JsonWriter and emits a JSONObject tree recursively, choosing the JSON type
 * from each value's class.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * Streams org.json values to a writer, so a large object is not built up as one string first.
 */
public class JsonWriter {

    private final android.util.JsonWriter writer;

    public JsonWriter(Writer out) {
        writer = new android.util.JsonWriter(out);
    }

    public void write(JSONObject object) throws IOException, JSONException {
        writeValue(object);
        // Flushing pushes buffered output to the underlying Writer; the Writer is not closed, so
        // the caller still owns it.
        writer.flush();
    }

    private void writeValue(Object value) throws IOException, JSONException {
        // Java null and JSONObject.NULL both become JSON null.
        if (value == null || value == JSONObject.NULL) {
            writer.nullValue();
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            writer.beginObject();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                writer.name(key);
                writeValue(object.get(key));
            }
            writer.endObject();
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            writer.beginArray();
            for (int i = 0; i < array.length(); i++) {
                writeValue(array.get(i));
            }
            writer.endArray();
        } else if (value instanceof Boolean) {
            writer.value((Boolean) value);
        } else if (value instanceof Number) {
            // Numbers are written as JSON numbers; the platform writer rejects NaN and infinities
            // unless it is lenient.
            writer.value((Number) value);
        } else {
            // Any other value, such as a String, is written as a string of its toString text.
            writer.value(value.toString());
        }
    }
}
