/*
 * Tracks one day's usage as per-hour records keyed by hour of day, plus an optional reset stamp
 * and a body weight with its update stamp. Every change to the hours is followed by recomputeAll,
 * which rebuilds the cached totals and the distance-per-hour ratio from the records. Profiles
 * persist either as a CRC32-checked Base64 blob of 32-byte records or as a JSON array; in both,
 * the reset stamp and weight travel as extra records and are pulled out of the hour map when
 * loaded. Two profiles of the same day combine through addCounts, which sums hours, or mergeFrom,
 * which keeps the larger hour and newer weight and records a log read through takeLog.
 */
package app.model;

import android.content.Context;
import android.util.Base64;

import app.chart.RandomHelper;
import app.core.DateUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageProfile implements Serializable, Cloneable {
	/**
	 * Keyed by hour of day; after loading, it holds only hour records, because reset and weight
	 * records are moved into their own fields.
	 */
	public HashMap<Integer, HourRecord2> hourlyStats = new HashMap<>();
    public ArrayList<Integer> hourKeys = new ArrayList<>();
	/**
	 * -1 unless a constructor is given an id.
	 */
	public long id = -1;
	public long dayBucket;
	public float multiplier;
	public boolean dirty;
	/**
	 * 0 means no reset stamp, and encode and toJson then write no reset record.
	 */
	private long resetTime;
	private String pendingLog;
    private String mergeLog;
	private double totalPrimary, totalSecondary, ratio;
    private int totalCount, totalSeconds;
	/**
	 * Counts as present only when positive; encode and toJson skip a weight of 0 or less.
	 */
	private float weight;
    private long updateTime; //timestamp of the last weight update
	
    /**
     * Produces a sample profile with every hour filled at random, then derives the totals from it.
     */
    public UsageProfile(Context context, long minId, long time58LocalMs) {
        this.id = minId;
        this.dayBucket = time58LocalMs;
        fillRandomHours(context);
        recomputeAll();
    }

    /**
     * Starts with no hours; dateKey is reduced to its day key, so any time within a day gives the
     * same bucket.
     */
    public UsageProfile(Context context, long dateKey) {
        this.id = -1;
        this.dayBucket = DateUtils.dateKeyOf(dateKey);
        recomputeAll();
    }

    public UsageProfile(Context context, long minId, long time58LocalMs, JSONArray jarray) {
        this.id = minId;
        this.dayBucket = time58LocalMs;
        loadFromJson(jarray);
        recomputeAll();
    }


    /**
     * The decoded map may still contain reset and weight records, so they are extracted before the
     * totals are computed from the remaining hours.
     */
    private UsageProfile(Context context, long time58LocalMs, HashMap<Integer, HourRecord2> hourlyUsage) {
        this.id = -1;
        this.dayBucket = time58LocalMs;
        this.hourlyStats = hourlyUsage;
        extractSpecialEntries();
        recomputeAll();
	}

	private void recomputeRatio() {
        long totalCost = 0;
        double totalDistance = 0;
        for (int time :hourlyStats.keySet()) {
            totalDistance += hourlyStats.get(time).distance;
            totalCost += hourlyStats.get(time).costMs;
        }
        // Converts summed milliseconds to hours: 1,800,000 ms is 0.5 h, so a summed distance of
        // 2.0 gives a ratio of 4.0. No recorded time gives 0 instead of dividing by zero.
        float totalHours = (float)totalCost / 3600000f;
        if (totalHours == 0) {
            ratio = 0.0f;
        } else {
            ratio = totalDistance / (double)totalHours;
        }
	}

	private void recomputeTotalPrimary() {
        totalPrimary = 0.0;
        for (int time :hourlyStats.keySet()) {
            totalPrimary += hourlyStats.get(time).calories;
        }
	}
	
	private void recomputeTotalSecondary() {
        totalSecondary = 0.0;
        for (int time :hourlyStats.keySet()) {
            totalSecondary += hourlyStats.get(time).distance;
        }
	}

    private void recomputeTotalSeconds() {
        totalSeconds = 0;
        for (int time :hourlyStats.keySet()) {
            // Each hour is truncated to whole seconds before summing, so two hours of 1,500 ms add
            // 2 seconds, not 3.
            totalSeconds += hourlyStats.get(time).costMs / 1000;
        }
    }
	private void recomputeTotalCount() {
        totalCount = 0;
        for (int time :hourlyStats.keySet()) {
            totalCount += hourlyStats.get(time).steps;
        }
	}
	
	/**
	 * Fills every hour of the day with random sample usage and sets a random weight.
	 * 
	 * @param context
	 */
	private void fillRandomHours(Context context) {
        hourlyStats.clear();
        RandomHelper r = RandomHelper.getInstance();
        HourRecord2 record;
        for (int i = 0; i < 24; i ++) {
            // step picks a power of two that divides both random bounds, and s scales them; with
            // step 2 and s 3 the distance bound is 360 / 4 * 3 = 270 and the time bound 500 / 4 *
            // 3 = 375.
            float step = r.nextInt(8);
            int s = r.nextInt(10) + 1;
            record = new HourRecord2(i);
            int dist = r.nextInt(360 / (1 << (int)step) * s);
            int millis = r.nextInt(500 / (1 << (int)step) * s);
            // Keeps millis * 0.8 between dist * 0.4 and dist * 2.5 by lowering whichever value
            // exceeds its limit.
            if (millis * 0.8f > dist * 2.5f) {
                millis = (int)(dist * 2.5f / 0.8f);
            } else if (millis * 0.8f < dist * 0.4f) {
                dist = (int)(millis * 0.8f / 0.4f);
            }
            record.update(context, millis, dist * 1000);
            hourlyStats.put(i, record);
        }
        weight = 65 + r.nextInt(11);
	}
	
    /**
     * Each total is rebuilt from hourlyStats alone, so this order carries no dependency; any value
     * set through the setTotal or setRatio setters is overwritten here.
     */
    private void recomputeAll() {
        recomputeTotalCount();
        recomputeTotalSeconds();
        recomputeTotalPrimary();
        recomputeTotalSecondary();
        recomputeRatio();
	}
	
	/**
	 * Decodes an encoded string and fills a new instance with information retrieved from it
	 * 
     * @param context
	 * @param encoded Base64 string with a CRC32 header followed by 32-byte records
	 * @return the decoded profile or null if the data is invalid
	 */
	public static UsageProfile decode(Context context, String encoded, long dayMs) {
        byte[] raw;
        try {
            raw = Base64.decode(encoded, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
        // The first 8 bytes hold the checksum, so anything shorter cannot be valid.
        if (raw == null || raw.length < 8) {
            return null;
        }
		
        ByteBuffer byteBuffer = ByteBuffer.wrap(raw);
        // ByteBuffer reads big-endian by default, matching the putLong in encode.
        long checksumInBuffer = byteBuffer.getLong();
        Checksum checkSum = new CRC32();
        checkSum.update(raw, 8, raw.length - 8);
        if (checksumInBuffer != checkSum.getValue()) {
            return null;
		}

        // A trailing piece shorter than 32 bytes is not read as a record; 8 + 70 bytes gives two
        // records, with the 6 extra bytes still covered by the checksum.
        int indexCount = (raw.length - 8) / 32;
        HourRecord2 record;
        HashMap<Integer, HourRecord2> hourlyStats = new HashMap<>(indexCount);
        int i;
        for (i = 0; i < indexCount; i++) {
            record = RecordFactory.fromBuffer(byteBuffer);
            if (record == null) {
                break;
            }
            // Records that share an hour key overwrite each other, keeping the last one read.
            hourlyStats.put(record.hour, record);
        }

        // Any record the factory rejects makes the whole profile invalid.
        if (i != indexCount) {
            return null;
        }
		return new UsageProfile(context, dayMs, hourlyStats);
	}

    private void loadFromJson(JSONArray jarray) {
        if (jarray == null) {
            return;
        }
        try {
            JSONObject jitem;
            HourRecord2 item;
            for (int i = 0; i < jarray.length(); i++) {
                jitem = jarray.getJSONObject(i);
                item = RecordFactory.fromJson(jitem);
                // Entries the factory cannot read are skipped, while a JSONException stops the
                // loop and keeps the entries already loaded.
                if (item == null) {
                    continue;
                }
                // Only entries with a negative hour are treated as reset or weight records;
                // entries of any other type with a negative hour are dropped.
                if (item.hour >= 0) {
                    hourlyStats.put(item.hour, item);
                } else if (item instanceof HourRecord) {
                    resetTime = ((HourRecord)item).stamp;
                } else if (item instanceof WeightRecord2) {
                    weight = ((WeightRecord2)item).weight;
                    updateTime = ((WeightRecord2)item).stamp;
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    private void extractSpecialEntries() {
        // Removal goes through the iterator so the map can be changed while it is walked without a
        // ConcurrentModificationException; plain hour records stay in the map.
        Iterator<HashMap.Entry<Integer, HourRecord2>> iter = hourlyStats.entrySet().iterator();
        HourRecord2 item;
        while (iter.hasNext()) {
            item = iter.next().getValue();
            if (item instanceof HourRecord) {
                resetTime = ((HourRecord)item).stamp;
            } else if (item instanceof WeightRecord2) {
                weight = ((WeightRecord2)item).weight;
                updateTime = ((WeightRecord2)item).stamp;
            } else {
                continue;
            }
            iter.remove();
        }
    }

	public void refresh(Context context) {
        HourRecord2 hour;
        for (int idx :hourlyStats.keySet()) {
            hour = hourlyStats.get(idx);
            // Each hour record reloads with the context before the totals are rebuilt from the
            // reloaded values.
            hour.reload(context);
        }
		recomputeAll();
	}
	
	/**
	 * Overwritten by the next recomputeAll.
	 */
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	
    /**
     * A new value is set over a previous one
     * 
     * @param context
     * @param hourOfDay
     * @param amount step
     */
    public void addHourUsage(Context context, int hourOfDay, int amount) {
        HourRecord2 hour = hourlyStats.get(hourOfDay);
		if (hour == null) {
            hour = new HourRecord2(hourOfDay);
            hourlyStats.put(hourOfDay, hour);
		}
        // Replaces the hour instead of adding to it, with a cost of 600 ms per unit: an amount of
        // 100 gives 60,000 ms.
        hour.reset(context, amount, amount * 600);
		recomputeAll();
	}
	
    public void setWeight(float weight, long time) { //MS!
    	this.updateTime = time;
    	 this.weight = weight;
	}
	
	/**
	 * With test set the stamp becomes the current time, so mergeFrom will prefer this weight over
	 * one with an older stamp; otherwise the previous stamp is kept.
	 */
	public void setWeightTouched(float bodyMass, boolean test) {
		long updateTime = this.updateTime;
		if (test) {
			updateTime = System.currentTimeMillis();
		}
        setWeight(bodyMass, updateTime);
	}
	

	
	public void setResetTime(long time) {
		this.resetTime = time;
	}
	
	public void setTotalPrimary(double total) {
		this.totalPrimary = total;
	}
	
	public void setTotalSecondary(double total) {
		this.totalSecondary = total;
	}
	
	public void setTotalSeconds(int seconds) {
		this.totalSeconds = seconds;
	}

	public void setTotalCount(int count) {
		this.totalCount = count;
	}
	
	/**
	 * Encodes hours, reset stamp and weight as 32-byte records behind a CRC32 header.
	 * @return Base64 string or null if a record could not be encoded
	 */
    public String encode() {
		int itemCount;
        HourRecord2 item;
        int length;
        // One record per hour, plus one for a reset stamp and one for a positive weight: 3 hours
        // with both extras give 5 records and 8 + 5 * 32 = 168 bytes.
        itemCount = hourlyStats.keySet().size();
        if (resetTime != 0L) {
            itemCount ++;
        }
        if (weight > 0.0f) {
            itemCount ++;
        }
        length = itemCount * 32 + 8;

        byte[] buffer = new byte[length];
        byte[] piece;
        int offset = 0;

        for (int hr :hourlyStats.keySet()) {
            item = hourlyStats.get(hr);
            piece = item.computeIndex();
            // A piece of the wrong size is skipped, which leaves offset short of itemCount and
            // makes the method return null.
            if (piece == null || piece.length !=32) {
                continue;
            }
            System.arraycopy(piece, 0, buffer, 8 + offset * 32, 32);
            offset ++;
        }
        if (resetTime != 0L) {
            item = new HourRecord(resetTime);
            piece = item.computeIndex();
            if (piece != null && piece.length == 32) {
                System.arraycopy(piece, 0, buffer, 8 + offset * 32, 32);
                offset ++;
            }
        }
        if (weight > 0.0f) {
            item = new WeightRecord2(weight, updateTime);
            piece = item.computeIndex();
            if (piece != null && piece.length == 32) {
                System.arraycopy(piece, 0, buffer, 8 + offset * 32, 32);
                offset ++;
            }
        }
        if (offset != itemCount) {
            return null;
        }

        //CRC
        Checksum checkSum = new CRC32();
        // The checksum covers everything after the 8-byte header and is then written into that
        // header, the layout decode checks.
        checkSum.update(buffer, 8, buffer.length - 8);
        long sum = checkSum.getValue();
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.putLong(sum);
        return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

    /**
     * Serializes hours, reset stamp and weight as a JSON array.
     */
    public String toJson() {
        // The reset and weight records follow the hours so that loadFromJson can recognise them by
        // their negative hour.
        JSONArray jarray = new JSONArray();
        HourRecord2 hour;
        JSONObject stat;
        for (int hourOfDay :hourlyStats.keySet()) {
            hour = hourlyStats.get(hourOfDay);
            stat = hour.getState();
            jarray.put(stat);
        }
        if (resetTime != 0L) {
            HourRecord record = new HourRecord(resetTime);
            stat = record.getState();
            jarray.put(stat);
        }
        if (weight > 0.0f) {
            WeightRecord2 wr = new WeightRecord2(weight, updateTime);
            stat = wr.getState();
            jarray.put(stat);
        }
        return jarray.toString();
    }

    public String toDebugString() {
        StringBuilder s = new StringBuilder(192);
        HourRecord2 hourly;
        for (int hour :hourlyStats.keySet()) {
            hourly = hourlyStats.get(hour);
            // Hours with neither steps nor cost are left out; hour 9 with 1,200 steps and 600,000
            // ms appears as 9:1200,600;.
            if (hourly.steps == 0 && hourly.costMs == 0) {
                continue;
            }
            s.append(hour);
            s.append(":");
            s.append(hourly.steps);
            s.append(",");
            s.append((int)(hourly.costMs / 1000L));
            s.append(";");
        }
        if (resetTime != 0L) {
            s.append("reset at ").append(resetTime);
        }
        if (weight != 0.0f) {
            s.append(", weight ").append(weight);
        }
        if (updateTime != 0L) {
            s.append(", update at ").append(updateTime);
        }
        if (s.length() == 0) {
            s.append("empty");
        }
        return s.toString();
    }

    /**
     * Updates number of steps for a single day
     *
     * @param context
     * @param dateKey time in milliseconds
     * @param steps
     * @param costMs
     * @return false if the time does not belong to this profile's day
     */
    public boolean recordUsage(Context context, long dateKey, int steps, int costMs) {
        // A time from another day changes nothing and returns false, so ProfileStore can tell
        // whether a profile took the sample.
        long time58LocalMs = DateUtils.dateKeyOf(dateKey);
        if (time58LocalMs != dayBucket) {
            return false;
        }
        int hourOfDay = DateUtils.hourOfDay(dateKey);
        HourRecord2 hour = hourlyStats.get(hourOfDay);
        if (hour == null) {
            hour = new HourRecord2(hourOfDay);
            hourlyStats.put(hourOfDay, hour);
        }
        // The hour's update result is kept until takePendingLog reads it, and each later call
        // replaces it.
        pendingLog = hour.update(context, steps, costMs);
        recomputeAll();
        return true;
    }

    public void clearHours() {
        // The reset stamp and weight are kept; only the hours and the totals derived from them go
        // to zero.
        hourlyStats.clear();
        recomputeAll();
    }

	@Override
	public UsageProfile clone() {
        UsageProfile copyOfMe;
        try {
            // The shallow copy would share the hour map, so a new map is filled with clones of
            // each record.
            copyOfMe = (UsageProfile)super.clone();
            copyOfMe.hourlyStats = new HashMap<Integer, HourRecord2>(hourlyStats.size());
            HourRecord2 hourly;
            for (int hour :hourlyStats.keySet()) {
                hourly = hourlyStats.get(hour);
                if (hourly == null) {
                    continue;
                }
                copyOfMe.hourlyStats.put(hour, hourly.clone());
            }
            copyOfMe.recomputeAll();
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback starts from an empty profile of the same day with id -1 and copies
            // hours, reset stamp and weight through mergeFrom.
            copyOfMe = new UsageProfile(null, -1, dayBucket, null);
            copyOfMe.mergeFrom(this);
        }
        return copyOfMe;
    }
	
	/**
	 * Returns the distance per hour of usage time
	 */
	public double getRatio() {
		return ratio;
	}

    @Override
    public boolean equals(Object target) {
        if (!(target instanceof UsageProfile)) {
            return false;
        }
        if (target == this) {
            return true;
        }
        UsageProfile another = (UsageProfile)target;
        // dayBucket, id, cost and distance are not compared; only the totals, stamps, weight and
        // per-hour steps decide equality.
        if (this.totalCount != another.totalCount
                || this.resetTime != another.resetTime
                || this.weight != another.weight
                || this.updateTime != another.updateTime) {
            return false;
        }

        HashSet<Integer> keys = new HashSet<>(this.hourlyStats.keySet());
        keys.addAll(another.hourlyStats.keySet());

        HourRecord2 mine, theirs;
        for (int hourOfDay :keys) {
            mine = this.hourlyStats.get(hourOfDay);
            theirs = another.hourlyStats.get(hourOfDay);
            if (mine != null && theirs != null) {
                if (mine.steps != theirs.steps) {
                    return false;
                }
            } else if (mine != null) {
                if (mine.steps != 0) {
                    return false;
                }
            } else if (theirs != null) {
                if (theirs.steps != 0) {
                    return false;
                }
            }
        }
        return true;
    }
	
	public String takePendingLog() {
        return takeLog(0);
	}

    public String takeLog(int which) {
        String result = null;
        // 0 selects the pending update log and any other value the merge log; each read clears the
        // log, so a second call returns null.
        switch(which) {
            case 0:
                result = pendingLog;
                pendingLog = null;
            break;
            default:
                result = mergeLog;
                mergeLog = null;
            break;
        }
        return result;
    }
	
	public float getWeight() {
		return weight;
	}
	
	public long getResetTime() {
		return resetTime;
	}
	
	public double getTotalPrimary() {
		return totalPrimary;
	}
	
	public double getTotalSecondary() {
		return totalSecondary;
	}

	public float getTotalPrimaryRounded() {
		// new BigDecimal(double) uses the exact binary value, so 12.36 rounds to 12.4, but 0.15,
		// stored just below 0.15, rounds down to 0.1.
		return new BigDecimal(getTotalPrimary()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

    public int getTotalSeconds() {
        return totalSeconds;
    }
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}

    public boolean hasUsage() {
        // A day counts as used when it has steps, a reset stamp or a positive weight.
        return totalCount > 0 || resetTime != 0L || weight > 0.0f;
    }

    /**
     * Adds all counts of another profile to this.
     *
     * @param another
     */
    public boolean addCounts(Context context, UsageProfile another) {
        // Profiles of different days are left untouched and false is returned.
        if (this.dayBucket != another.dayBucket) {
            return false;
        }
        HourRecord2 hourlyIncoming, hourlyUsage;
        for (int hour :another.hourlyStats.keySet()) {
            hourlyIncoming = another.hourlyStats.get(hour);
            hourlyUsage = this.hourlyStats.get(hour);

            if (hourlyUsage == null) {
                hourlyUsage = new HourRecord2(hour);
                this.hourlyStats.put(hour, hourlyUsage);
            }

            // Steps and cost are summed per hour: 100 steps and 60,000 ms plus 50 steps and 30,000
            // ms become 150 and 90,000. The reset stamp and weight are not touched.
            hourlyUsage.reset(context, hourlyUsage.steps + hourlyIncoming.steps, (int)(hourlyUsage.costMs + hourlyIncoming.costMs));
        }
        recomputeAll();
        return true;
    }

    /**
     * Merges another profile of the same day into this one, keeping the bigger step count per hour
     * and the newer weight.
     *
     * @param another
     */
    synchronized public boolean mergeFrom(UsageProfile another) {
        // Synchronized on this profile only; the other profile is read without its lock.
        if (another == null || this.dayBucket != another.dayBucket) {
            return false;
        }
        StringBuilder message = new StringBuilder();
        message.append("(");
        boolean updated = false;
        // A newer reset stamp on the other profile discards this profile's hours, so only hours
        // recorded since that reset survive.
        if (this.resetTime < another.resetTime) {
            this.hourlyStats.clear();
            this.resetTime = another.resetTime;
            message.append("TS, ");
            updated = true;
        }

        HourRecord2 another_hourly, me_hourly;
        // If this profile's reset stamp is newer, the other's hours predate it and are ignored;
        // otherwise each missing hour, or each hour with fewer steps, takes a clone of the other's
        // record.
        if (this.resetTime == another.resetTime) {
            message.append("[");
            for (int hourOfDay:another.hourlyStats.keySet()) {
                another_hourly = another.hourlyStats.get(hourOfDay);
                if (another_hourly == null) {
                    continue;
                }
                me_hourly = this.hourlyStats.get(hourOfDay);
                if (me_hourly == null) {
                    this.hourlyStats.put(hourOfDay, another_hourly.clone());
                    updated = true;
                    message.append("N");
                    message.append(hourOfDay);
                    message.append(",");
                } else if (me_hourly.steps < another_hourly.steps) {
                    this.hourlyStats.put(hourOfDay, another_hourly.clone());
                    updated = true;
                    message.append("+");
                    message.append(hourOfDay);
                    message.append(",");
                }
            }
            message.append("], ");
        }
        // Totals are rebuilt only when hours changed, since the weight handled below does not
        // enter them.
        if (updated) {
            this.recomputeAll();
        }

        if (this.updateTime < another.updateTime) {
            this.weight = another.weight;
            this.updateTime = another.updateTime;
            message.append("+TS");
            updated = true;
        } else if (this.updateTime == another.updateTime && this.weight == 0.0f) {
            this.weight = another.weight;
            message.append("+W");
            updated = true;
        }
        // The log shows each step taken, such as (TS, [N9,+10,], +TS) for a newer reset, hour 9
        // added, hour 10 raised and a newer weight, and replaces any log not yet read.
        mergeLog = message.append(")").toString();

        return updated;
    }
}
