/*
 * Checks that the helper for the daily workout history creates a workout_records table. The table
 * has a workout_day integer column and a record text column. This holds both on a fresh version 2
 * database and when an empty version 1 database is upgraded.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The workout records table that the daily exercise history is kept in. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutRecordDbHelperTest {

    @Test
    public void createsTheWorkoutRecordsTableThatKeepsARecord() {
        Application app = RuntimeEnvironment.getApplication();
        // Opening a writable database runs the helper's creation path on a new file.
        SQLiteDatabase db = new WorkoutRecordDbHelper(app, "workout.db", null, 2).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("workout_day", 3);
        values.put("record", "{\"steps\":12}");
        // The record is stored as JSON text and read back unchanged along with its day.
        db.insert("workout_records", null, values);
        try (Cursor cursor = db.rawQuery("SELECT workout_day, record FROM workout_records", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(3, cursor.getInt(0));
            assertEquals("{\"steps\":12}", cursor.getString(1));
        }
    }

    @Test
    public void upgradeFromVersionOneCreatesTheTable() {
        Application app = RuntimeEnvironment.getApplication();
        // SQLiteDatabase.create(null) gives an empty in-memory database, standing for a version 1
        // database without the table.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new WorkoutRecordDbHelper(app, null, null, 2).onUpgrade(db, 1, 2);
        // The count query fails if the table does not exist, so a result of 0 proves onUpgrade
        // created it.
        try (Cursor cursor = db.rawQuery("SELECT count(*) FROM workout_records", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }
    }
}
