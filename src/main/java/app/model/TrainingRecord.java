/*
 * Represents one training day, identified by level, week and day, with a date, a cleared flag, an
 * optional ActivityRecord info, a list of tip items and per-type time totals. Records come from
 * fromJson (the stored form toJson writes, with info as a JSON string) or from fromJsonItems (an
 * items array summed by countItems). They also come from create or from obtain, which reuses one
 * weakly cached instance. updateFrom merges a better result for the same day into this record, and
 * byDate and compareTo give date and week-slot orderings.
 */
package app.model;

import android.util.Log;

import app.util.WorkoutUtils;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingRecord implements Comparable<TrainingRecord>, Cloneable {
    private static final String TAG = TrainingRecord.class.getSimpleName();

    /**
     * Orders by date in whole seconds: dates 5000 ms apart compare as 5, and dates under a second
     * apart compare as equal.
     */
    public static final Comparator<? super TrainingRecord> byDate;

    /**
     * isCompleted compares customTarget against this shared value.
     */
    public static int defaultTarget;
    public static int defaultCount;

    static {
        byDate = new Comparator<TrainingRecord>() {
            @Override
            public int compare(TrainingRecord o1, TrainingRecord o2) {
                return (int) ((o1.date - o2.date) / 1000);
            }
        };
    }

    public boolean selected;
    private int day;

    /**
     * Filled by addItem; countItems must run after changes for the type totals to match.
     */
    private ArrayList<TipItem> items;

    private long date;

    private int week;
    private int level;
    private int type1Count;

    private int type0Count;

    private int totalCount;

    private int type3Count;
    private int type2Count;
    private int customTarget;
    private boolean cleared;
    private ActivityRecord info;

    private TrainingRecord(int mLevel, int mWeek, int mDay) {
        level = mLevel;
        week = mWeek;
        day = mDay;
        items = new ArrayList<>();
    }

    public static TrainingRecord fromJson(JSONObject json) {
        try {
            long date = json.getLong("date");
            // cleared is stored as 1 or 0, and only 1 reads as true.
            int cleared = json.getInt("cleared");
            int day = json.getInt("day");
            int week = json.getInt("week");
            int level = json.getInt("level");
            // info is held as a JSON string and parsed below; any missing key or parse failure
            // returns null.
            String info = json.getString("info");
            TrainingRecord item = new TrainingRecord(level, week, day);
            item.setDate(date);
            item.parseInfo(info, false);
            item.setCleared(cleared == 1);
            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TrainingRecord fromJsonItems(JSONObject json, int mLevel, int mWeek, int mDay)
            throws JSONException {
        // No items array yields null rather than an empty record.
        JSONArray arr = json.optJSONArray("items");
        if (arr == null) {
            return null;
        }
        TrainingRecord item = TrainingRecord.create(mLevel, mWeek, mDay);

        int count = arr.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = arr.getJSONObject(i);
            item.addItem(obj.getInt("type"), obj.getInt("tip"), obj.getInt("time"));
        }
        item.countItems();
        return item;
    }

    public static int toIndex(final int week, final int day) {
        // Zero-based slot in a seven-day grid, e.g. week 2 day 3 gives 10; also the default target
        // when none is set.
        return (week - 1) * 7 + day;
    }

    // ----------------- instance creation -------------------------------------------------------

    public static TrainingRecord create(int mLevel, int mWeek, int mDay) {
        return new TrainingRecord(mLevel, mWeek, mDay);
    }

    private static WeakReference<TrainingRecord> cachedInstance = null;

    /**
     * Returns the same object while it is still reachable elsewhere, so a caller holding an
     * earlier result sees its level, week and day overwritten and its items cleared. Date, info,
     * cleared, target and the type totals carry over from the previous use.
     */
    public static TrainingRecord obtain(int mLevel, int mWeek, int mDay) {
        TrainingRecord item = cachedInstance != null ? cachedInstance.get() : null;
        if (item == null) {
            item = TrainingRecord.create(mLevel, mWeek, mDay);
            cachedInstance = new WeakReference<>(item);
        }

        item.level = mLevel;
        item.week = mWeek;
        item.day = mDay;
        item.items.clear();
        return item;
    }

    /*
     * UPDATE
     */
    public boolean updateFrom(TrainingRecord o) {
        // Only a record for the same level, week, day and date can be merged.
        if (this.getLevel() != o.getLevel()
                || this.getWeek() != o.getWeek()
                || this.getDate() != o.getDate()
                || this.getDay() != o.getDay()) {
            return false;
        }

        // Score is info.time. With 120 here and 150 in o, result is -30, so o's cleared flag and
        // info are taken; equal scores take them only when the note texts differ.
        float result = this.getScore() - o.getScore();

        if (result < 0 || (result == 0f && !Intrinsics.areEqual(this.getInfoText(), o.getInfoText()))) {
            this.setCleared(o.isCleared());
            // Takes o's ActivityRecord object itself, so both records then share it.
            this.setInfo(o.getInfo());
            return true;
        }
        return false;
    }

    // ----------------- Getters & Setters -------------------------------------------------------

    public void setCustomTarget(int customTarget) {
        this.customTarget = customTarget;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setInfoText(String note) {
        if (this.info == null) {
            // Creates an empty info on demand so a note can be set before any result exists.
            this.info = new ActivityRecord();
        }

        this.info.note = note;
    }

    public void setInfo(ActivityRecord info) {
        this.info = info;
    }

    public void parseInfo(String json, boolean flag) throws JSONException {
        // Replaces any existing info, including a note set earlier.
        this.info = ActivityRecord.fromJson(json, flag);
    }

    // ----------------- Serialization -------------------------------------------------------

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("date", this.date);
            json.put("cleared", this.cleared ? 1 : 0);
            json.put("day", this.day);
            json.put("week", this.week);
            json.put("level", this.level);
            if (this.info != null) {
                // info.toJson returns a string, so info is nested as text, matching fromJson's
                // getString.
                json.put("info", this.info.toJson());
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ----------------- Public methods ----------------------------------------------------------

    public void countItems() {
        // One slot per type 0 to 3, and addItem rejects other types. Sums time, not item counts:
        // type 1 items with times 30 and 20 plus a type 2 item with 10 give type1Count 50,
        // type2Count 10, totalCount 60.
        int[] counts = new int[4];

        for (TipItem item : this.items) {
            counts[item.type] += item.time;
        }

        final int count1 = counts[1];
        this.type1Count = count1;

        final int count2 = counts[2];
        this.type2Count = count2;

        final int count3 = counts[3];
        this.type3Count = count3;

        final int count0 = counts[0];
        this.type0Count = count0;

        this.totalCount = count0 + count1 + count2 + count3;
    }

    public void addItem(int type, int tip, int time) {
        // When canShowGuide returns true the lowest accepted type is 1, so type 0 items are
        // dropped; types 4 and up are always dropped.
        int index = WorkoutUtils.canShowGuide(null, false) ? 1 : 0;
        if (type >= index && type < 4) {
            this.items.add(new TipItem(type, tip, time));
        }
    }

    @Override
    public TrainingRecord clone() {
        try {
            // super.clone copies fields shallowly; a new list keeps the item lists independent
            // while the TipItem objects, whose fields are final, are shared, and info gets its own
            // clone.
            TrainingRecord copy = (TrainingRecord) super.clone();
            copy.items = new ArrayList<>(this.items);
            if (this.info != null) {
                copy.info = this.info.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ----------------- Inherited methods -------------------------------------------------------

    @Override
    public int compareTo(TrainingRecord o) {
        // Orders by week-and-day slot only, ignoring level and date; week 1 day 7 and week 2 day 0
        // both give 14 and compare as equal.
        return this.week * 7 + this.day - o.week * 7 - o.day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TrainingRecord)) {
            return false;
        }
        TrainingRecord record1 = (TrainingRecord) o;

        // Date and items take no part, so records from different dates with the same slot, flag
        // and info are equal.
        return this.getLevel() == record1.getLevel()
                && this.getWeek() == record1.getWeek()
                && this.getDay() == record1.getDay()
                && this.isCleared() == record1.isCleared()
                && Intrinsics.areEqual(this.getInfo(), record1.getInfo());
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal records hash alike.
        return ((this.level * 31 + this.week) * 31 + this.day) * 31 + (this.cleared ? 1 : 0);
    }

    // --------------- Getters and setters -------------------------------------------------------

    public int getTarget() {
        // A customTarget of 0 means unset.
        return this.customTarget == 0 ? toIndex(this.week, this.day) : this.customTarget;
    }

    public int getType3Count() {
        return type3Count;
    }

    public ArrayList<TipItem> getItems() {
        return items;
    }

    public long getDate() {
        return this.date;
    }

    public int getDay() {
        return this.day;
    }

    public float getRating() {
        return info != null ? info.dist : 0f;
    }

    public int getType2Count() {
        return type2Count;
    }

    public float getAverage() {
        return info != null ? info.kCal : 0f;
    }

    public int getWeek() {
        return this.week;
    }

    public int getLevel() {
        return this.level;
    }

    public int getType1Count() {
        return type1Count;
    }

    public int getType0Count() {
        return type0Count;
    }

    public ActivityRecord getInfo() {
        return info;
    }

    public String getInfoString() {
        if (this.info != null) {
            try {
                return this.info.toJson();
            } catch (JSONException e) {
                Log.e(TAG, "getWorkOutInfoString json error");
                e.printStackTrace();
            }
        }
        // Both a missing info and a serialization failure give "{}".
        return "{}";
    }

    public String getInfoText() {
        return this.info != null ? this.info.note : "";
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String toKey() {
        // Fields joined by "|", e.g. date 1000, level 2, week 3, day 4 gives "1000|2|3|4".
        return date + "|" + level + "|" + week + "|" + day;
    }

    public float getScore() {
        return info != null ? info.time : 0f;
    }

    public boolean isCleared() {
        return this.cleared;
    }

    public boolean isCompleted() {
        // True whenever customTarget equals the static defaultTarget, including when both are 0.
        return defaultTarget == this.customTarget;
    }

    // ----------------- Static helper classes ---------------------------------------------------

    public static class TipItem {
        public final int type;
        public final int tip;
        public final int time;

        public TipItem(int mType, int mTip, int mTime) {
            type = mType;
            tip = mTip;
            time = mTime;
        }

        public static float getScale(int type) {
            // Type 2 scales by 7.5; type 0 scales by 0 when canShowGuide returns true, otherwise
            // by 6.5 like every other type.
            switch (type) {
                case 2:
                    return 7.5f;
                case 0:
                    if (WorkoutUtils.canShowGuide(null, false)) {
                        return 0f;
                    }
                    return 6.5f;
                default:
                    return 6.5f;
            }
        }

    }

}
