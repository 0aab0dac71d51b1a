/*
 * Stores a weight with a timestamp and an hour value, converting them to and from JSON and a
 * 32-byte buffer like HourRecord but with its own version marker. JSON must carry exactly 513
 * (flag bit 512 plus format 1), while the buffer reader accepts 1 or 513. Construction passes -11
 * to the parent, and getState writes fields only while hour is -11. Readers return null on a wrong
 * version or a read error.
 */
package app.model;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightRecord2 extends HourRecord2 {
    public long stamp;

    public float weight;

    private WeightRecord2() {
        super(-11);
    }

    public WeightRecord2(float mWeight, long mStamp) {
        this();
        this.stamp = mStamp;
        this.weight = mWeight;
    }

    public static WeightRecord2 fromJson(JSONObject json) {
        try {
            int version = json.getInt("version");
            // Bit 512 must be set and clearing it must leave 1, so only 513 passes.
            if ((version & 512) != 0) {
                version &= -513;
                if (version == 1) {
                    int mHour = json.getInt("hour");
                    long mStamp = json.getLong("stamp");
                    double mWeight = json.getDouble("weight");

                    WeightRecord2 item = new WeightRecord2();
                    item.hour = mHour;
                    item.stamp = mStamp;
                    // JSON numbers are read as double and narrowed to float, which can round the
                    // stored value.
                    item.weight = (float) mWeight;
                    return item;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static WeightRecord2 fromBuffer(ByteBuffer buffer) {
        try {
            int ver = buffer.getInt();
            // Accepts 1 and 513; HourRecord's 257 fails because its 256 bit survives the mask.
            if ((ver & -513) == 1) {
                final int mHour = buffer.getInt();
                final long mStamp = buffer.getLong();
                // Layout matches computeIndex: version, hour, stamp, weight, then three unused
                // ints.
                final float mWeight = buffer.getFloat();
                buffer.getInt();
                buffer.getInt();
                buffer.getInt();
                WeightRecord2 item = new WeightRecord2();
                item.hour = mHour;
                item.stamp = mStamp;
                item.weight = mWeight;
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
            // 4 (version) + 4 (hour) + 8 (stamp) + 4 (weight) + 12 (three zero ints) fill exactly
            // 32 bytes.
            int blockSize = 32;
            ByteBuffer buffer = ByteBuffer.allocate(blockSize);
            // 257 + 256 equals 513, the value fromBuffer and fromJson accept.
            buffer.putInt(257 + 256);
            buffer.putInt(this.hour);
            buffer.putLong(this.stamp);
            buffer.putFloat(this.weight);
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
        if (this.hour == -11) {
            try {
                obj.put("hour", this.hour);
                obj.put("version", 512 + 1);
                obj.put("stamp", this.stamp);
                obj.put("weight", this.weight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
