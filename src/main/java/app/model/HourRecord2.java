/*
 * Accumulates one hour's step count and active milliseconds, and derives calories, distance, time
 * and speed from them through UnitConverter. update adds increments and decides whether a new
 * calorie figure is accepted. The lastCostZero flag records steps that came without time, and
 * later zero updates and reload then skip recalculating. The record is persisted either as JSON
 * through getState and readJson, or as a 32-byte buffer starting with flag 1 through computeIndex
 * and fromByteBuffer.
 */
package app.model;

import android.content.Context;

import app.util.UnitConverter;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按小时储存步数等信息
 */
public class HourRecord2 implements Serializable, Cloneable {

    /**
     * -1 means not set: getState then writes an empty object, and RecordFactory treats negative
     * hours as other record kinds.
     */
    public int hour = -1;
    public int steps = 0;
    public long costMs = 0;
    public double calories = 0;
    public double distance = 0;

    /**
     * Hours of activity. getState and computeIndex do not write it, and readJson uses a stored
     * "time" only to derive costMs.
     */
    double time = 0;
    public double speed = 0;
    /**
     * Speed of the last accepted calorie value; update accepts new calories near it. It is not
     * persisted, so a reloaded record starts again at 5.
     */
    private double lastSpeed = 5;
    private boolean lastCostZero = false;

    public HourRecord2(int hour) {
        this.hour = hour;
    }

    public HourRecord2(JSONObject obj) {
        readJson(obj);
    }

    protected static HourRecord2 fromByteBuffer(ByteBuffer stream) {

        try {
            // Flag 1 marks this layout, and any other value returns null after four bytes are
            // consumed. Fields follow in the order computeIndex writes them; a short buffer throws
            // BufferUnderflowException, which is caught and gives null.
            int flag = stream.getInt();
            if (flag == 0x01) {
                int hour = stream.getInt();
                int steps = stream.getInt();
                float cal = stream.getFloat();
                float dis = stream.getFloat();
                int time = stream.getInt();
                float speed = stream.getFloat();
                int cost_zero_ch = stream.getInt();

                HourRecord2 rec = new HourRecord2(hour);
                rec.steps = steps;
                rec.calories = cal;
                rec.distance = dis;
                rec.costMs = time;
                rec.speed = speed;
                rec.lastCostZero = (cost_zero_ch == 1);
                return rec;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void readJson(JSONObject obj) {

        try {
            if (obj == null || obj.equals(""))
                return;

            hour = obj.optInt("hour", -1);
            steps = obj.optInt("steps", 0);
            calories = obj.optDouble("calories", 0);
            distance = obj.optDouble("distance", 0);
            // A missing cost_ms gives -1, so the older "time" field in hours is used instead: 0.5
            // becomes 1,800,000 ms. Negative results are clamped to 0.
            costMs = obj.optInt("cost_ms", -1);
            lastCostZero = obj.optBoolean("lastCostZero", false);

            if (costMs < 0) {
                time = obj.optDouble("time", 0);
                costMs = (long) (time * 3600000);
            }
            if (costMs < 0)
                costMs = 0;

            speed = obj.optDouble("speed", 0);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
            System.runFinalization();
        }

    }

    /**
     * Adds st steps and ct milliseconds and recalculates from the running totals. Returns an empty
     * string, or a message when an accepted speed lies outside 1 to 15 or a calculation with new
     * steps is rejected.
     */
    public String update(Context ctx, int st, int ct) {
        String error = "";
        UnitConverter.StatsRow ds;
        if (ct != 0) {
            //calculate speed for single step cost ct

            steps += st;
            costMs += ct;

            ds = UnitConverter.getInstance(ctx).calculate(steps, (int) (costMs / 1000));
            lastCostZero = false;
        } else if (st != 0) {
            //keep distance and speed when ct is zero
            //only update steps and flag lastCostZero
            steps += st;
            lastCostZero = true;
            ds = null;
        } else {
            //st and ct are both zero, recalculate unless the last cost was zero
            if (!lastCostZero)
                ds = UnitConverter.getInstance(ctx).calculate(steps, (int) (costMs / 1000));
            else
                ds = null;

        }

        if (ds != null) {
            // New calories are taken when calories already exceed 1 and the speed is within 5 of
            // lastSpeed, or when they grow and the speed is under 10. Example: calories 3,
            // lastSpeed 5 and new speed 7 is accepted and lastSpeed becomes 7; calories 0.5 with
            // new calories 0.4 is rejected and the old value kept.
            if ((calories > 1 && Math.abs(lastSpeed - ds.speed) < 5) || ds.calories > calories && ds.speed < 10) {
                calories = ds.calories;
                lastSpeed = ds.speed;

                if (lastSpeed < 1 || lastSpeed > 15)
                    error = String.format(Locale.getDefault(),
                            "speed %.2f when (%d, %d), total (%d,%d)", ds.speed, st, ct, steps, costMs);
            } else {
                if (st != 0 && steps != 0) {
                    error = String.format(Locale.getDefault(),
                            "drop speed %.2f when (%d, %d), total (%d,%d)", ds.speed, st, ct, steps, costMs);
                }
            }

            // Distance, time and speed follow the calculation whether or not the calories were
            // accepted.
            distance = ds.distance;
            time = ds.time;
            speed = ds.speed;

        }

        return error;
    }

    @Override
    public HourRecord2 clone() {
        try {
            // Every field is a primitive, so the shallow copy is complete; the fallback copies the
            // fields by hand.
            return (HourRecord2) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            HourRecord2 rec = new HourRecord2(hour);
            rec.steps = steps;
            rec.costMs = costMs;
            rec.calories = calories;
            rec.distance = distance;
            rec.time = time;
            rec.speed = speed;
            rec.lastSpeed = lastSpeed;
            rec.lastCostZero = lastCostZero;
            return rec;
        }
    }

    public void reload(Context ctx) {
        //recalculate values unless the last cost was zero and calories are known
        if (lastCostZero && calories != 0)
            return;

        // Unlike update, this overwrites calories without the speed check.
        UnitConverter.StatsRow ds = UnitConverter.getInstance(ctx).calculate(steps, (int) (costMs / 1000));
        calories = ds.calories;
        distance = ds.distance;
        time = ds.time;
        speed = ds.speed;
    }

    public void reset(Context ctx, int dseps, int dcost) {
        steps = 0;
        costMs = 0;
        calories = 0;
        // Distance, time and speed are not zeroed; they change only if this update recalculates.
        update(ctx, dseps, dcost);
    }

    public byte[] computeIndex() {
        try {
            // Eight four-byte values fill the 32 bytes exactly; doubles are narrowed to float and
            // costMs to int.
            ByteBuffer stream = ByteBuffer.allocate(32);
            // Flag 1 has neither the 0x0100 nor the 0x0200 bit that RecordFactory.fromBuffer
            // tests, so such buffers come back to fromByteBuffer.
            stream.putInt(0x01);
            stream.putInt(hour);

            //step count
            stream.putInt(steps);

            //calories total
            stream.putFloat((float) calories);

            //distance total
            stream.putFloat((float) distance);

            //cost time in Milli Seconds
            stream.putInt((int) costMs);

            //avg speed
            stream.putFloat((float) speed);
            stream.putInt((lastCostZero) ? 1 : 0);

            return stream.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getState() {

        JSONObject obj = new JSONObject();
        if (hour != -1) {
            try {
                obj.put("hour", hour);
                obj.put("steps", steps);
                obj.put("calories", calories);
                obj.put("distance", distance);
                // cost_ms is written, so readJson does not need the time fallback for records
                // saved here.
                obj.put("cost_ms", costMs);
                obj.put("speed", speed);
                obj.put("lastCostZero", lastCostZero);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }
}
