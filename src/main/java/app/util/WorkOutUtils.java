/*
 * Stores and reads training records through a content provider whose rows hold a level, week, day,
 * date, a JSON record string and a temp1 flag, where "1" marks a record as cleared.
 * getWorkOutListAsync starts a background thread that fills a list through getAllWorkOutList,
 * decodes and upgrades each record, and sends local broadcasts so listeners can re-read the list
 * while it grows. Static state shared across calls (a weakly held list, a weakly held single
 * record, the current level and the loader thread) is reset by deletes and by saveWorkOut. A
 * running loader compares itself with loadThread and stops once another thread or null replaces
 * it. Writes update the row matching level, week, day and date, and insert a new row when exactly
 * one row was not updated.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.util.TimingLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.today.ListHelper;
import app.model.ActivityRecord;
import app.model.GeoPoint;
import app.model.TrainingRecord;

import steptracker.stepcounter.pedometer.provider.WorkOutProvider;

public class WorkOutUtils {
    /**
     * Every query, update, insert and delete in this class targets this single provider URI.
     */
    private static final Uri contentUri = WorkOutProvider.contentUri;
    private static JSONObject cachedJson = null;
    /**
     * Holds at most one record, keyed by its date, for loadWorkOutByDate. Being weak, it can be
     * collected at any time, so a hit is never guaranteed.
     */
    private static WeakReference<TrainingRecord> cachedWorkOut = null;
    /**
     * Identity of the loader that is allowed to keep working. Setting it to null or to a newer
     * thread makes the running loader stop at its next check.
     */
    private static Thread loadThread = null;

    /**
     * Starts at -1, so the first getWorkOutListAsync call always counts as a level change and
     * resets the cache.
     */
    private static int currentLevel = -1;
    /**
     * Zero-length array used only as a monitor. It guards adds to the loading list, the assignment
     * and clearing of loadThread, and the copy handed to callers while a load runs.
     */
    private static final byte[] lock = new byte[0];

    /**
     * The list being filled or last filled by the loader. It is weak, so once no caller holds it,
     * the next getWorkOutListAsync call finds null and starts a new load.
     */
    private static WeakReference<ArrayList<TrainingRecord>> cachedList = null;

    /**
     * Decodes the route inside the record's info in place and writes nothing to the provider. A
     * JSONException is appended to the crash log with its message and is not rethrown.
     */
    public static void saveRecord(Context con, TrainingRecord cr) {
        try {
            cr.getInfo().decodeRoute();
        } catch (JSONException e) {
            CrashLogger.getInstance().appendCrash(con, e.getMessage() + "\n");
            e.printStackTrace();
        }
    }

    /**
     * Unlike getAllWorkOutList, this covers every level and also reads the temp1 status. Rows
     * whose record fails to parse are skipped, and any other failure returns the rows collected so
     * far.
     */
    public static ArrayList<TrainingRecord> loadAllWorkouts(Context context) {
        ArrayList<TrainingRecord> re = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The filter date > 0 drops rows without a real date, and rows come back newest first.
            cursor = resolver.query(contentUri, null, "date > 0", null, "date desc");
            if (cursor != null) {
                re.ensureCapacity(cursor.getCount());
                if (cursor.moveToFirst()) {
                    int weekIndex = cursor.getColumnIndex("workout_week");
                    int dayIndex = cursor.getColumnIndex("workout_day");
                    int dateIndex = cursor.getColumnIndex("date");
                    int recordIndex = cursor.getColumnIndex("record");
                    int levelIndex = cursor.getColumnIndex("workout_level");
                    int statusIndex = cursor.getColumnIndex("temp1");
                    do {
                        int week = cursor.getInt(weekIndex);
                        int day = cursor.getInt(dayIndex);
                        long date = cursor.getLong(dateIndex);
                        String record = cursor.getString(recordIndex);
                        int level = cursor.getInt(levelIndex);
                        String status = null;
                        // temp1 may be NULL in rows written by saveWorkOut, so status stays null
                        // and the record counts as not cleared.
                        if (!cursor.isNull(statusIndex)) {
                            status = cursor.getString(statusIndex);
                        }
                        try {
                            TrainingRecord cr = TrainingRecord.create(level, week, day);
                            cr.setDate(date);
                            cr.parseInfo(record, false);
                            cr.setCleared("1".equals(status));
                            re.add(cr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return re;
    }

    /**
     * Delegates entirely to ListHelper.getEList() and returns its result.
     */
    public static ArrayList createWorkOutList(Context con, int level, Set set, int[] c) {
        return ListHelper.getEList();
    }

    /**
     * Clears re and then appends records for one level, newest first. Each add is made under lock
     * because getWorkOutListAsync publishes re through cachedList and copies it under the same
     * lock while this loop runs. Only the thread stored in loadThread reads past the first row, so
     * a call from any other thread ends after at most one record.
     */
    public static void getAllWorkOutList(Context con, int level, ArrayList<TrainingRecord> re) {
        re.clear();
        TimingLogger timings = new TimingLogger("Timing", "getAllWorkOutList");
        Cursor cursor = null;
        try {
            ContentResolver resolver = con.getContentResolver();
            String[] columns = {"workout_week", "workout_day", "date", "record"};
            // The level is bound as a selection argument, and date > 0 again excludes undated
            // rows.
            cursor = resolver.query(contentUri, columns, "workout_level=? and date > 0",
                    new String[]{String.valueOf(level)}, "date desc");
            if (cursor != null) {
                timings.addSplit("query got " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    int weekIndex = cursor.getColumnIndex("workout_week");
                    int dayIndex = cursor.getColumnIndex("workout_day");
                    int dateIndex = cursor.getColumnIndex("date");
                    int recordIndex = cursor.getColumnIndex("record");
                    do {
                        int week = cursor.getInt(weekIndex);
                        int day = cursor.getInt(dayIndex);
                        long date = cursor.getLong(dateIndex);
                        String record = cursor.getString(recordIndex);

                        try {
                            TrainingRecord cr = TrainingRecord.create(level, week, day);
                            cr.setDate(date);
                            cr.parseInfo(record, true);
                            timings.addSplit("parse json");
                            synchronized (lock) {
                                re.add(cr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // a newer load request has replaced this thread
                        if (Thread.currentThread() != loadThread) {
                            break;
                        }

                    } while (cursor.moveToNext());

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        timings.dumpToLog();
    }

    /**
     * Never returns null. When no row matches, the query throws, or the JSON fails to parse, it
     * returns a record with the same keys and an empty ActivityRecord with zero values and an
     * empty route.
     */
    public static TrainingRecord loadWorkOut(Context con, int level, int week, int day, long date) {
        Cursor cursor = null;
        TrainingRecord r = null;
        try {
            ContentResolver cr = con.getContentResolver();
            String[] columns = {"record"};
            String[] selectionArgs = {String.valueOf(level), String.valueOf(week),
                    String.valueOf(day), String.valueOf(date)};
            cursor = cr.query(contentUri, columns,
                    "workout_level=? and workout_week=? and workout_day=? and date=?",
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int recordIndex = cursor.getColumnIndex("record");
                String record = cursor.getString(recordIndex);

                try {
                    r = TrainingRecord.create(level, week, day);
                    r.setDate(date);
                    r.parseInfo(record, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("WorkOutUtils", String.format(Locale.getDefault(), "load workout error %d,%d,%d,%d", level, week, day, date));
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // r is still null both when no row matched and when parseInfo threw, because create's
        // result is assigned to r before parsing. The second case assumes create itself did not
        // throw first.
        if (r == null) {
            r = TrainingRecord.create(level, week, day);
            r.setDate(date);
            r.setInfo(ActivityRecord.create(0, 0, 0, null, null,
                    null, null, 0, false, 0, new ArrayList<>()));
        }

        return r;
    }

    /**
     * Returns null when no row has this date. Only the first matching row is read, and its level,
     * week and day come from the row rather than from the caller.
     */
    public static TrainingRecord loadWorkOutByDate(Context con, long date) {
        // A cached record with a different date is dropped, so the cache holds only the date asked
        // for most recently.
        if (cachedWorkOut != null) {
            TrainingRecord cachedRecord = cachedWorkOut.get();
            if (cachedRecord != null) {
                if (cachedRecord.getDate() == date) {
                    return cachedRecord;
                } else {
                    cachedWorkOut = null;
                }
            }
        }

        Cursor cursor = null;
        TrainingRecord r = null;
        try {
            ContentResolver cr = con.getContentResolver();
            String[] columns = {"workout_level", "workout_week",
                    "workout_day", "record"};
            String[] selectionArgs = {String.valueOf(date)};
            cursor = cr.query(contentUri, columns,
                    "date=?",
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int levelIndex = cursor.getColumnIndex("workout_level");
                int weekIndex = cursor.getColumnIndex("workout_week");
                int dayIndex = cursor.getColumnIndex("workout_day");
                int recordIndex = cursor.getColumnIndex("record");
                int level = cursor.getInt(levelIndex);
                int week = cursor.getInt(weekIndex);
                int day = cursor.getInt(dayIndex);
                String record = cursor.getString(recordIndex);

                // The record is built before parsing, so a JSON failure still returns a record
                // with its keys and date. The failure and the raw text go to the crash log.
                r = TrainingRecord.create(level, week, day);
                r.setDate(date);
                try {
                    r.parseInfo(record, false);
                } catch (JSONException e) {
                    CrashLogger.getInstance().appendCrash(con, e.getMessage() + "\n" + record);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("WorkOutUtils", String.format(Locale.getDefault(), "load workout error %d", date));
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Only a found record is cached. A miss leaves the cache empty, so the same date is
        // queried again next time.
        if (r != null) {
            cachedWorkOut = new WeakReference<>(r);
        }

        return r;
    }

    /**
     * Sets temp1 to "1" for every dated row of the level, which countWorkOuts then leaves out.
     * Listeners receive the reset broadcast only when the update did not throw.
     */
    public static boolean resetWorkOutStatus(Context con, int level) {
        try {
            ContentResolver cr = con.getContentResolver();
            ContentValues value = new ContentValues();
            value.put("temp1", "1");
            String[] selectionArgs = {String.valueOf(level)};
            cr.update(contentUri, value, "workout_level=? and date > 0", selectionArgs);

            LocalBroadcastManager.getInstance(con).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_RESET"));
        } catch (Exception e) {
            ErrorLogger.reportException(con, "updateWorkoutStatus", e, false);
            return false;
        }
        return true;
    }

    // Brings records older than version 3 up to date and thins long routes in memory
    private static void upgradeWorkOut(Context ctx, TrainingRecord tr) {
        // For a version 2 record with 1000 route points, the route is simplified with tolerance 1
        // and persisted. If it still has more than 400 points and dist is above 100, it is
        // simplified again with tolerance 2, and that pass is never written.
        ActivityRecord ar = tr.getInfo();
        boolean needUpdate = false;
        if (ar.version < 3) {
            needUpdate = true;
        }

        // This first pass runs before the write below, so the stored record carries the route
        // simplified at tolerance 1.
        if (ar.route != null && ar.version < 3) {
            List<GeoPoint> simplified = GeoUtils.simplifyPolyline(ar.route, 1, ar.routeBuilder);
            ar.route = simplified;
            needUpdate = true;
        }

        // The version field itself is not changed here, so whether the rewritten row counts as
        // version 3 depends on getInfoString.
        if (needUpdate) {
            String data = tr.getInfoString();
            ContentValues value = new ContentValues();
            value.put("record", data);
            String[] selectionArgs = {String.valueOf(tr.getLevel()), String.valueOf(tr.getWeek()),
                    String.valueOf(tr.getDay()), String.valueOf(tr.getDate())};
            ctx.getContentResolver().update(contentUri, value,
                    "workout_level=? and workout_week=? and workout_day=? and date=?",
                    selectionArgs);
        }

        // A second simplification that yields 3 or fewer points is discarded, so a route never
        // collapses to a couple of points.
        if (ar.route != null && ar.route.size() > 400 && ar.dist > 100) {
            List<GeoPoint> simplified = GeoUtils.simplifyPolyline(ar.route, 2, ar.routeBuilder);
            if (simplified.size() > 3) {
                ar.route = simplified;
            }
        }
    }

    /**
     * Clearing loadThread makes any running loader stop at its next check. Clearing cachedList
     * makes the next getWorkOutListAsync call start a fresh load.
     */
    public static boolean deleteWorkOut(Context con, int level, int week, int day, long date) {
        cachedWorkOut = null;
        cachedList = null;
        loadThread = null;
        try {
            ContentResolver cr = con.getContentResolver();
            String[] selectionArgs = {String.valueOf(level), String.valueOf(week),
                    String.valueOf(day), String.valueOf(date)};
            cr.delete(contentUri, "workout_level=? and workout_week=? and workout_day=?" +
                            " and date=?",
                    selectionArgs);
        } catch (Exception e) {
            ErrorLogger.reportException(con, "updateWorkoutStatus", e, false);
            return false;
        }
        return true;
    }


    /**
     * Counts rows of a level whose temp1 is not "1". Rows with NULL temp1 are counted through the
     * explicit is null test, because SQL != yields no match on NULL. Returns 0 when the query
     * fails or returns nothing.
     */
    public static int countWorkOuts(Context con, int level, Long exclude) {
        Cursor cursor = null;
        try {
            ContentResolver cr = con.getContentResolver();
            String filter;
            String[] selectionArgs;
            if (exclude == null) {
                filter = "workout_level=? and date > 0 and (temp1 != ? or temp1 is null)";
                selectionArgs = new String[]{String.valueOf(level), "1"};
            } else {
                // With exclude set, the date > 0 test is replaced by date != exclude, so rows with
                // date 0 can be counted in this branch.
                filter = "workout_level=? and date!=? and (temp1 != ? or temp1 is null)";
                selectionArgs = new String[]{String.valueOf(level), String.valueOf(exclude), "1"};
            }

            // The aggregate is computed by the provider as a single column, read below by position
            // 0.
            String[] columns = {"count (date)"};
            cursor = cr.query(contentUri, columns,
                    filter, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns at once, and never null. It returns the finished list itself when no load is
     * running, a snapshot copy while a load is filling it, or an empty list before anything has
     * been published.
     */
    public static ArrayList<TrainingRecord> getWorkOutListAsync(Context ctx, int level, boolean reload) {
        // A level change or a reload drops the old list and orphans any running loader, which then
        // stops because loadThread no longer refers to it.
        if (level != currentLevel || reload) {
            currentLevel = level;
            loadThread = null;
            cachedList = null;
        }
        ArrayList<TrainingRecord> record = null;
        if (cachedList != null) {
            record = cachedList.get();
        }

        if (loadThread == null && record == null) {
            // The thread keeps only the application context and holds it weakly. If that reference
            // has been cleared when the thread runs, the thread exits without loading.
            final WeakReference ref = new WeakReference<>(ctx.getApplicationContext());
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Context con = (Context) ref.get();
                    if (con == null) {
                        return;
                    }
                    long lastNotify = 0;
                    final ArrayList<TrainingRecord> ls = new ArrayList<>();
                    // The empty list is published before it is filled, so calls made during the
                    // load receive growing copies of it.
                    cachedList = new WeakReference<>(ls);
                    // currentLevel is read when the thread runs rather than captured when it was
                    // created.
                    getAllWorkOutList(con, currentLevel, ls);
                    // A loader replaced during the query skips decoding, upgrading and all
                    // broadcasts.
                    if (Thread.currentThread() != loadThread) {
                        return;
                    }
                    int index = 0;
                    for (TrainingRecord cr : ls) {
                        saveRecord(con, cr);
                        upgradeWorkOut(con, cr);
                        index++;
                        // Broadcasts at most every 8 records and at least one second apart. For 16
                        // records processed within a second, the broadcast after record 8 goes out
                        // and the one after record 16 is skipped.
                        if (index % 8 == 0 && SystemClock.elapsedRealtime() > lastNotify + 1000) {
                            LocalBroadcastManager.getInstance(con).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED"));
                            lastNotify = SystemClock.elapsedRealtime();
                        }
                    }
                    // Sends the final update unless the count is a multiple of 8 and the last
                    // broadcast happened in this same millisecond, so listeners normally see the
                    // finished list.
                    if (index % 8 != 0 || lastNotify != SystemClock.elapsedRealtime()) {
                        LocalBroadcastManager.getInstance(con).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED"));
                    }
                    // Checked and cleared under the lock that guards a new loader's start, so a
                    // newer loader's reference is not cleared.
                    synchronized (lock) {
                        if (loadThread == Thread.currentThread()) {
                            loadThread = null;
                        }
                    }
                    CrashLogger.getInstance().appendCrash(con, "\n reqAllWorkoutList size ="+ls.size());
                }
            });
            // Assigned under the lock before start, so the thread's own identity checks already
            // see itself as the current loader.
            synchronized (lock) {
                loadThread = thread;
            }
            thread.start();
        }

        // The copy is taken under lock so that no add from getAllWorkOutList can run while the
        // list is being copied.
        if (record != null) {
            synchronized (lock) {
                if (loadThread == null) {
                    return record;
                } else {
                    return new ArrayList<>(record);
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Upserts one record under the key of level, week, day and date, and also stores the cleared
     * flag in temp1 as "1" or an empty string. Caches are left as they are. Returns false when the
     * provider throws or the insert yields no URI.
     */
    public static boolean addWorkout(Context con, TrainingRecord cr) {
        boolean e = false;
        try {
            int level = cr.getLevel();
            int week = cr.getWeek();
            int day = cr.getDay();
            long date = cr.getDate();
            String result = cr.getInfoString();
            String status = "";
            if (cr.isCleared()) {
                status = "1";
            }
            ContentResolver cr_ = con.getContentResolver();
            ContentValues value = new ContentValues();
            value.put("record", result);
            value.put("temp1", status);
            String[] selectionArgs = {String.valueOf(level), String.valueOf(week),
                    String.valueOf(day), String.valueOf(date)};
            int updated = cr_.update(contentUri, value,
                    "workout_level=? and workout_week=? and workout_day=?" +
                            " and date=?",
                    selectionArgs);
            // When duplicates exist, every matching row is deleted. updated is then neither 0 nor
            // 1, so the insert below writes a single row. For example, two duplicates give updated
            // = 2, both are deleted, and one row is inserted.
            if (updated > 1) {
                cr_.delete(contentUri,
                        "workout_level=? and workout_week=? and workout_day=?" +
                                " and date=?",
                        selectionArgs);
            }
            // The key columns are added only for the insert, because the update matched on them
            // through the selection arguments instead.
            if (updated != 1) {
                value.put("workout_level", level);
                value.put("workout_week", week);
                value.put("workout_day", day);
                value.put("date", date);
                Uri result_ = cr_.insert(contentUri, value);
                if (result_ != null) {
                    e = true;
                }
            } else {
                e = true;
            }

        } catch (Exception e_) {
            ErrorLogger.reportException(con, "addWorkout", e_, false);
        }

        return e;
    }

    /**
     * Same upsert as addWorkout but writes only the record JSON. An inserted row gets no temp1
     * value and so counts as not cleared. It also clears every cache and orphans any running
     * loader before writing.
     */
    public static boolean saveWorkOut(Context ctx, int level, int week, int day, long date, String data) {
        boolean e = false;
        cachedWorkOut = null;
        cachedList = null;
        loadThread = null;
        try {
            ContentResolver cr = ctx.getContentResolver();
            ContentValues value = new ContentValues();
            value.put("record", data);
            String[] selectionArgs = {String.valueOf(level), String.valueOf(week),
                    String.valueOf(day), String.valueOf(date)};
            int updated = cr.update(contentUri, value,
                    "workout_level=? and workout_week=? and workout_day=?" +
                            " and date=?",
                    selectionArgs);
            if (updated > 1) {
                cr.delete(contentUri,
                        "workout_level=? and workout_week=? and workout_day=?" +
                                " and date=?",
                        selectionArgs);
            }
            if (updated != 1) {
                value.put("workout_level", level);
                value.put("workout_week", week);
                value.put("workout_day", day);
                value.put("date", date);
                Uri result_ = cr.insert(contentUri, value);
                if (result_ != null) {
                    e = true;
                }
            } else {
                e = true;
            }

        } catch (Exception e_) {
            ErrorLogger.reportException(ctx, "updateWorkoutStatus", e_, false);
        }

        return e;
    }

    /**
     * Delegates to loadWorkOutByDate, so it shares its single-record cache and returns null when
     * no row has this date.
     */
    public static TrainingRecord getWorkoutByDate(Context context, long date) {
        return loadWorkOutByDate(context, date);
    }
}
