/*
 * Stores an hour value and a timestamp and converts them to and from JSON and a fixed 32-byte
 * buffer. The version word marks the format: JSON must carry exactly 257 (flag bit 256 plus format
 * 1), while the buffer reader accepts 1 or 257. Both readers return null on any other version or
 * on a read error. Construction passes -10 to the parent, and getState writes fields only while
 * hour is still -10.
 */
package app.model;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HourRecord extends HourRecord2 {
    public long stamp;

    private HourRecord() {
        super(-10);
    }

    public HourRecord(long mStamp) {
        this();
        this.stamp = mStamp;
    }

    public static HourRecord fromJson(JSONObject json) {
        try {
            int version = json.getInt("version");
            // Bit 256 must be set and clearing it must leave 1, so only 257 passes.
            if ((version & 256) != 0) {
                version &= -257;
                if (version == 1) {
                    int mHour = json.getInt("hour");
                    long mStamp = json.getLong("stamp");

                    HourRecord item = new HourRecord();
                    item.hour = mHour;
                    item.stamp = mStamp;
                    return item;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the layout computeIndex writes: version, hour, stamp, then four unused ints, in
     * ByteBuffer's default big-endian order.
     */
    protected static HourRecord fromBuffer(ByteBuffer buffer) {
        try {
            int ver = buffer.getInt();
            // Clearing bit 256 and comparing with 1 accepts 1 and 257; 513, the weight format's
            // word, fails because its 512 bit survives the mask.
            if ((ver & -257) == 1) {
                final int mHour = buffer.getInt();
                final long mStamp = buffer.getLong();
                buffer.getInt();
                buffer.getInt();
                buffer.getInt();
                buffer.getInt();

                HourRecord item = new HourRecord();
                item.hour = mHour;
                item.stamp = mStamp;
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] computeIndex() {
        try {
            // 4 (version) + 4 (hour) + 8 (stamp) + 16 (four zero ints) fill exactly 32 bytes.
            int blockSize = 32;
            ByteBuffer buffer = ByteBuffer.allocate(blockSize);
            buffer.putInt(257);
            buffer.putInt(this.hour);
            buffer.putLong(this.stamp);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);

            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getState() {
        JSONObject obj = new JSONObject();
        // Any other hour yields an empty object.
        if (this.hour == -10) {
            try {
                obj.put("hour", this.hour);
                obj.put("version", 256 + 1);
                obj.put("stamp", this.stamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
