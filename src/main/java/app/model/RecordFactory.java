/*
 * Picks the record reader from the stored "hour" value in JSON, or from the leading flag int of a
 * buffer. Returns null when the kind is unknown or reading fails.
 */
package app.model;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordFactory {

    public static HourRecord2 fromJson(JSONObject obj) {

        try {
            int hour = obj.getInt("hour");
            // An hour of 0 or more is an hourly record, and -10 and -11 mark other kinds; a
            // missing hour throws and returns null.
            if (hour >= 0)
                return new HourRecord2(obj);
            else if (hour == -10) {
                return HourRecord.fromJson(obj);
            } else if (hour == -11) {
                return WeightRecord2.fromJson(obj);
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HourRecord2 fromBuffer(ByteBuffer stream) {
        try {
            // mark and reset peek at the flag without consuming it, so the chosen reader parses it
            // again. 0x0100 is tested first, so a flag of 0x0300 goes to HourRecord.
            stream.mark();
            int flags = stream.getInt();
            stream.reset();
            if ((flags & 0x0100) != 0)
                return HourRecord.fromBuffer(stream);
            else if ((flags & 0x0200) != 0)
                return WeightRecord2.fromBuffer(stream);
            else
                return HourRecord2.fromByteBuffer(stream);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
