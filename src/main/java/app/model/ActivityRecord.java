/*
 * Holds one activity's totals, note, feel, done flag, step count, per-split arrays and route, and
 * converts them to and from JSON. fromJson reads the fields and, for versions 2 and 3, the split
 * arrays, whose sums then replace the totals. It stores the route as raw text, which decodeRoute
 * parses into GeoPoints and a bounding rectangle, either at once or later when lazy is set. create
 * builds a record from values by the same split rule. toJson writes version 3 form with the route
 * as polyline text.
 */
package app.model;

import android.graphics.Path;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;
import app.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动历史信息
 */
@SuppressWarnings("WeakerAccess")
public class ActivityRecord implements Cloneable {

    /**
     * Totals; when any split array sums to non-zero, computeTotals overwrites all three with the
     * split sums.
     */
    public float dist;
    public int time;
    public float kCal;

    public String note;
    public List<GeoPoint> route;
    public int feel;
    public boolean done;

    /**
     * Raw route text left by fromJson until decodeRoute parses it into route and clears it; its
     * format depends on version.
     */
    public String routeJson;
    public int stepCount;
    /**
     * Four zeroed entries by default, so a record without splits sums to zero and keeps its parsed
     * or given totals.
     */
    public float[] distSplits = new float[4];
    public float[] kCalSplits = new float[4];
    public float[] timeSplits = new float[4];
    public boolean hasSplits = false;

    public int routeMode;
    /**
     * The "ver" value read by fromJson. decodeRoute picks the route format from it: 1 and 2 are
     * JSON arrays of pairs, 3 is an encoded polyline, and any other value is objects with lat and
     * lon.
     */
    public int version;
    public int sportType;

    public float[] pathX, pathY;
    /**
     * Bounding box of the decoded route, fed longitude then latitude; it is final, so clone shares
     * this same instance with its source.
     */
    public final GeoRect routeBuilder = new GeoRect();
    public Path path;

    /**
     * Package-private; instances come from fromJson, create or clone.
     */
    ActivityRecord() {
    }

    public static ActivityRecord fromJson(String data, boolean lazy) throws JSONException {
        JSONObject obj;
        try {
            // On OutOfMemoryError the parse is retried once after requesting collection and
            // finalization; a second failure propagates.
            obj = new JSONObject(data);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
            System.runFinalization();
            obj = new JSONObject(data);
        }
        ActivityRecord record = new ActivityRecord();
        // dist, time and kCal are required and throw JSONException when missing; the remaining
        // fields fall back to defaults.
        record.dist = (float) obj.getDouble("dist");
        record.time = obj.getInt("time");
        record.kCal = (float) obj.getDouble("kCal");
        record.note = obj.optString("note", "");
        record.feel = obj.optInt("feel", 0);
        record.done = obj.optBoolean("done", false);
        record.stepCount = obj.optInt("steps", 0);

        int ver = obj.optInt("ver", 0);
        record.version = ver;
        // Versions 2 and 3 read splits and recompute totals; version 3 keeps its route in
        // route_txt, every other version in route.
        switch (ver) {
            case 3:
                record.routeJson = obj.optString("route_txt");
                readSplits(record, obj, "kCalA");
                readSplits(record, obj, "distA");
                readSplits(record, obj, "timeA");
                record.computeTotals();
                break;
            case 2:
                readSplits(record, obj, "kCalA");
                readSplits(record, obj, "distA");
                readSplits(record, obj, "timeA");
                record.computeTotals();
                //ver 2 keeps its route in "route", do not break here
            default:
                record.routeJson = obj.optString("route");
                break;
        }

        // With lazy set, route stays null and routeJson keeps the text until decodeRoute is
        // called.
        if (!lazy) {
            record.decodeRoute();
        }

        return record;
    }

    /**
     * Split arrays are stored by reference, not copied; a null one keeps the zeroed default. The
     * totals given here are replaced by the split sums when any of them is non-zero.
     */
    public static ActivityRecord create(
            float dist, int time, float kCal, float[] splits_dist, float[] splits_time,
            float[] splits_kCal, String note, int feel, boolean Done, int stepCount, ArrayList<GeoPoint> route) {

        ActivityRecord record = new ActivityRecord();
        record.dist = dist;
        record.time = time;
        record.kCal = kCal;

        if (splits_dist != null)
            record.distSplits = splits_dist;

        if (splits_time != null)
            record.timeSplits = splits_time;

        if (splits_kCal != null)
            record.kCalSplits = splits_kCal;

        record.note = note;
        record.route = route;
        record.feel = feel;
        record.done = Done;
        record.stepCount = stepCount;

        record.computeTotals();

        return record;
    }

    private static void readSplits(ActivityRecord record, JSONObject jsonObject, String key) throws JSONException {
        JSONArray jSplits;
        float[] io;
        jSplits = jsonObject.optJSONArray(key);
        // A missing or empty array leaves the existing array untouched; otherwise a new array
        // sized to the JSON length, not fixed at four, replaces it. Keys other than the three
        // known ones are ignored.
        if (jSplits != null && jSplits.length() != 0) {
            io = null;
            int len = jSplits.length();
            float[] splits = null;
            if ("distA".equals(key)) {
                splits = new float[len];
                io = splits;
                record.distSplits = splits;
            } else if ("kCalA".equals(key)) {
                splits = new float[len];
                io = splits;
                record.kCalSplits = splits;
            } else if ("timeA".equals(key)) {
                splits = new float[len];
                io = splits;
                record.timeSplits = splits;
            }

            if (io != null) {
                for (int i = 0; i < len; i++) {
                    io[i] = (float) jSplits.getDouble(i);
                }
            }
        }
    }

    private void computeTotals() {
        float nd = 0;
        float nt = 0;
        float nk = 0;

        float[] dsA = distSplits;
        if (dsA != null) {
            for (float f : dsA) {
                nd += f;
            }
        }

        float[] tsA = timeSplits;
        if (tsA != null) {
            for (float f : tsA) {
                nt += f;
            }
        }

        float[] ksA = kCalSplits;
        if (ksA != null) {
            float[] arr1 = ksA;
            for (float f : arr1) {
                nk += f;
            }
        }

        // All three totals are replaced together, so a kind whose splits sum to zero becomes zero.
        // Example: dist splits 1.2 and 0.8, time splits 300.7 and 299.9, no calorie splits give
        // dist 2.0, time 600 (600.6 truncated) and kCal 0.
        if (nd != 0 || nt != 0 || nk != 0) {
            dist = nd;
            time = (int) nt;
            kCal = nk;
            hasSplits = true;
        }
    }

    private void writeSplits(JSONObject obj, String key) throws JSONException {

        float[] arr = null;

        if ("distA".equals(key)) {
            arr = distSplits;
        } else if ("kCalA".equals(key)) {
            arr = kCalSplits;
        } else if ("timeA".equals(key)) {
            arr = timeSplits;
        }

        if (arr != null) {
            JSONArray jSplits = new JSONArray();
            for (int i = 0; i < arr.length; i++) {
                // Truncates toward zero to three decimals: 1.23456 becomes 1234 / 1000f = 1.234,
                // and -0.0009 becomes 0.
                jSplits.put( (int) (arr[i] * 1000) / 1000f);
            }
            obj.put(key, jSplits);
        }

    }

    @Override
    public ActivityRecord clone() {
        try {
            // Object.clone copies fields shallowly. The route list and split arrays are then
            // duplicated so edits don't reach the source, but the GeoPoint elements, path arrays
            // and routeBuilder stay shared.
            ActivityRecord record = (ActivityRecord) super.clone();
            record.route = route == null ? null : new ArrayList<>(route);
            record.timeSplits = timeSplits.clone();
            record.distSplits = distSplits.clone();
            record.kCalSplits = kCalSplits.clone();
            return record;
        } catch (CloneNotSupportedException ie) {
            ie.printStackTrace();
        }
        return null;
    }

    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("dist", dist);
        obj.put("time", time);
        obj.put("kCal", kCal);
        obj.put("note", note);
        obj.put("feel", feel);
        obj.put("done", done);
        obj.put("steps", stepCount);

        // Only a decoded route is written; a record read lazily must go through decodeRoute first
        // for its route to be saved.
        if (route != null) {
            obj.put("route_txt", GeoUtils.encodePolyline(route));
        }

        // Output is always version 3, so a record read in an older format is written back with
        // route_txt polyline text.
        obj.put("ver", 3);
        writeSplits(obj, "kCalA");
        writeSplits(obj, "timeA");
        writeSplits(obj, "distA");

        return obj.toString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if (obj instanceof ActivityRecord) {
            ActivityRecord record = (ActivityRecord) obj;
            // Route, splits and version are not compared, and floats are compared with ==. The
            // note comparison handles null on either side.
            if (dist == record.dist &&
                    time == record.time &&
                    kCal == record.kCal &&
                    feel == record.feel &&
                    done == record.done &&
                    stepCount == record.stepCount &&
                    Intrinsics.areEqual(note, record.note))
                flag = true;
        }
        return flag;
    }

    public void decodeRoute() throws JSONException {
        JSONArray arr;
        // Null or empty text returns before the bounds are touched; because routeJson is cleared
        // below, a second call also ends here.
        if (TextUtils.isEmpty(routeJson)) {
            return;
        } else {
            switch (this.version) {
                case 1:
                case 2: {
                    arr = new JSONArray(routeJson);
                    int count = arr.length();
                    route = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        JSONArray point = arr.getJSONArray(i);
                        // Element 0 and element 1 of each pair are passed to GeoPoint in that
                        // order.
                        GeoPoint gp = new GeoPoint(point.getDouble(0), point.getDouble(1));
                        route.add(gp);
                    }
                }
                break;

                case 3: {
                    // Half the text length is only an initial capacity; the decoder appends into
                    // the list.
                    ArrayList<GeoPoint> decoded = new ArrayList<>(routeJson.length() / 2);
                    route = decoded;
                    GeoUtils.decodePolylineInto(routeJson, decoded);
                }
                break;

                default: {
                    arr = new JSONArray(routeJson);
                    int count = arr.length();
                    route = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        JSONObject point = arr.getJSONObject(i);
                        GeoPoint gp = new GeoPoint(point.getDouble("lat"), point.getDouble("lon"));
                        route.add(gp);
                    }
                }
            }
        }

        // Cleared so a later call returns early instead of decoding again.
        routeJson = null;
        if (route != null) {
            int count = route.size();
            if (count > 0) {
                GeoPoint point = route.get(0);
                // The first point seeds the rectangle and each later one widens it; snapToGrid
                // then runs even when the route is empty.
                routeBuilder.setToPoint(point.longitude, point.latitude);
            }

            for (int i = 1; i < count; i++) {
                GeoPoint point = route.get(i);
                routeBuilder.expandToInclude(point.longitude, point.latitude);
            }
            routeBuilder.snapToGrid();

        }
    }
}
