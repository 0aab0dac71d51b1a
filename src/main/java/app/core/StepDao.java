/*
 * Stores one row per day bucket through a content provider: an integer "date" key and the day's
 * usage serialized as a JSON array in the "info" column. Reads rebuild UsageProfile objects from
 * each row, and treat info that is null, empty or the text "null" as no data. recordSteps ties
 * reading and writing together: it loads or creates the day's profile, adds an hourly delta, then
 * saves with an update-or-insert. Each method catches its own exceptions and returns false, -1, 0,
 * null or an empty list instead of throwing. A static timestamp shared by all calls limits how
 * often disk-full failures are reported.
 */
package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

import app.model.UsageProfile;

import app.util.ErrorLogger;
import app.util.StorageInfo;
import app.util.UnitConverter;

import java.util.ArrayList;

import org.json.JSONArray;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;

public class StepDao {

    private static final Uri CONTENT_URI = PedometerProvider.contentUri;
    /**
     * Time of the last disk-full report, shared across calls; the starting value of 0 lets the
     * first such failure be reported.
     */
    private static long lastDiskFullReportMillis = 0;

    public static boolean saveStepInfo(Context context, UsageProfile profile) {
        boolean addRst = false;
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues vs = new ContentValues();
            vs.put("date", profile.dayBucket);
            String jsonString = profile.toJson();
            if (jsonString == null) {
                return false;
            }
            vs.put("info", jsonString);
            // The numeric bucket is concatenated into the selection, so it matches the "date"
            // column exactly.
            String whereClause = "date=" + profile.dayBucket;
            int updateResult = cr.update(CONTENT_URI, vs, whereClause, null);
            // If several rows already had this date, the update wrote to all of them, so they are
            // all deleted and the insert below leaves a single row; for example, 2 duplicates give
            // updateResult 2, both are deleted and one row is inserted.
            if (updateResult > 1) {
                cr.delete(CONTENT_URI, whereClause, null);
            }
            // Reached when no row existed (0) or after the duplicates were cleared; success then
            // depends on insert returning a non-null Uri.
            if (updateResult != 1) {
                Uri insertRow = cr.insert(CONTENT_URI, vs);
                addRst = (insertRow != null);
            } else {
                addRst = true;
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg != null && msg.contains("database or disk is full")) {
                long reportTime = System.currentTimeMillis();
                // Reports at most once an hour: with the last report at time T, a failure before T
                // + 3,600,000 ms goes only to the general exception report below.
                if (reportTime > lastDiskFullReportMillis + 3600 * 1000) {
                    int availableStorage = (int) new StorageInfo().getFreeStorageMb();
                    ErrorLogger.trackEventWithLabel(context, "空间不足",
                        Build.MANUFACTURER + "|" + Build.DEVICE + "|" + Build.MODEL,
                        "," + Build.VERSION.SDK_INT + "," + availableStorage);
                    lastDiskFullReportMillis = reportTime;
                }
            }
            // Every exception, disk-full or not, is reported here, and the method then returns
            // false.
            ErrorLogger.reportException(context, "addStepInfo", e, false);
        }

        return addRst;
    }

    /**
     * The selection "_id >= 0" matches every row with a non-negative id; returns the number of
     * deleted rows, or -1 if the provider throws.
     */
    public static int deleteAll(Context context) {
        try {
            return context.getContentResolver().delete(CONTENT_URI,
                BaseColumns._ID + " >= 0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static double getValueByDate(Context context, long timeMs) {
        // Converts the timestamp to the same day key that rows store as their date before the
        // lookup.
        long dayKey = DateUtils.dateKeyOf(timeMs);
        UsageProfile profile = queryByDate(context, dayKey);
        // A day with no stored row gives 0 instead of a converted weight; rows hold kg, this gives lb.
        return profile != null ? UnitConverter.kgToLb(profile.getWeight()) : 0;
    }

    public static int countRecords(Context ct) {
        Cursor c = null;
        try {
            ContentResolver cr = ct.getContentResolver();
            // Requests an aggregate column, so the cursor holds one row whose first column is the
            // count of non-null dates; 0 is returned when there is no cursor or the query fails.
            String[] projection = new String[]{"count (date)"};
            c = cr.query(CONTENT_URI, projection, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    public static ArrayList<UsageProfile> queryAllOrdered(Context ct, boolean isDescending) {
        Cursor c = null;
        ArrayList<UsageProfile> profileList = new ArrayList<>();
        try {
            ContentResolver cr = ct.getContentResolver();
            c = cr.query(CONTENT_URI, null, null, null,
                "date " + (isDescending ? "desc" : "asc"));
            if (c != null && c.moveToFirst()) {
                int idIndex = c.getColumnIndex(BaseColumns._ID);
                int dateIndex = c.getColumnIndex("date");
                int infoIndex = c.getColumnIndex("info");
                do {
                    int id = c.getInt(idIndex);
                    long dateValue = c.getLong(dateIndex);
                    String info = c.getString(infoIndex);
                    // Null, empty or "null" info becomes a null array rather than a parse error;
                    // any other malformed text throws, which ends the loop and returns the rows
                    // collected so far.
                    JSONArray infoArray = (info == null || info.equals("") || info.equals("null")) ? null : new JSONArray(info);
                    UsageProfile stepInfo = new UsageProfile(ct, id, dateValue, infoArray);
                    // Rows without usage are dropped, so the list can hold fewer entries than the
                    // cursor has rows.
                    if (stepInfo.hasUsage()) {
                        profileList.add(stepInfo);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return profileList;
    }

    /**
     * Both bounds are inclusive and rows come newest first; returns null, not an empty array, when
     * nothing matches or the query fails, and unlike queryAllOrdered it keeps rows without usage.
     */
    public static UsageProfile[] queryRange(Context ct, long startDate, long endDate) {
        Cursor c = null;
        UsageProfile[] profiles = null;
        try {
            ContentResolver cr = ct.getContentResolver();
            String selection = "date >= " + startDate + " and date <= " + endDate;
            c = cr.query(CONTENT_URI, null, selection, null, "date desc");
            if (c != null && c.moveToFirst()) {
                // The array is sized from the cursor count, so each row has a slot; if parsing
                // throws partway through, the array is returned with its later slots still null.
                profiles = new UsageProfile[c.getCount()];
                int index = 0;
                int idIndex = c.getColumnIndex(BaseColumns._ID);
                int dateIndex = c.getColumnIndex("date");
                int infoIndex = c.getColumnIndex("info");
                while (true) {
                    int id = c.getInt(idIndex);
                    long dateValue = c.getLong(dateIndex);
                    String info = c.getString(infoIndex);
                    JSONArray infoArray = (info == null || info.equals("") || info.equals("null")) ? null : new JSONArray(info);
                    UsageProfile stepInfo = new UsageProfile(ct, id, dateValue, infoArray);
                    profiles[index++] = stepInfo;
                    if (!c.moveToNext()) break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return profiles;
    }

    public static UsageProfile queryByDate(Context ct, long dateValue) {
        return queryByDateWithLog(ct, dateValue, null);
    }

    /**
     * When logSb is given, the queried date, the raw info and any error message are appended to it
     * as comma-prefixed fields; only the first matching row is used.
     */
    public static UsageProfile queryByDateWithLog(Context context, long dateValue, StringBuilder logSb) {
        Cursor c = null;
        UsageProfile stepInfo = null;
        try {
            if (logSb != null) {
                logSb.append(",query date:");
                logSb.append(dateValue);
            }
            ContentResolver cr = context.getContentResolver();
            String selection = "date = " + dateValue;
            c = cr.query(CONTENT_URI, null, selection, null, null);
            if (c != null && c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
                String info = c.getString(c.getColumnIndex("info"));
                if (logSb != null) {
                    logSb.append(",info:");
                    logSb.append(info);
                }
                JSONArray jsonArray = (info == null || info.equals("") || info.equals("null")) ? null : new JSONArray(info);
                // Passes the requested dateValue instead of reading the column, since the
                // selection makes the two equal.
                stepInfo = new UsageProfile(context, id, dateValue, jsonArray);
            }
        } catch (Exception e) {
            if (logSb != null) {
                logSb.append(",error:");
                logSb.append(e.getMessage());
            }
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return stepInfo;
    }

    /**
     * Loads the day's profile, or starts a new one with id -1 and no data, adds delta to the given
     * hour, then saves it; returns the updated profile, or null when the save fails.
     */
    public static UsageProfile recordSteps(Context context, long dateKey, int hour, int delta) {
        UsageProfile dayProfile = StepDao.queryByDate(context, dateKey);
        if (dayProfile == null) {
            dayProfile = new UsageProfile(context, -1, dateKey, null);
        }
        dayProfile.addHourUsage(context, hour, delta);
        boolean success = saveStepInfo(context, dayProfile);
        return success ? dayProfile : null;
    }
}
