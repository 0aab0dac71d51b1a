package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import log.Logger;

/**
 * SQLite helper for the step-tracker persistence layer.
 */
public class StepDatabaseHelper extends SQLiteOpenHelper {

    private final String createTableSql;

    /**
     * Creates a database helper backed by {@link SQLiteOpenHelper}.
     *
     * @param ct context hosting the database
     * @param name database file name
     * @param factory optional cursor factory
     * @param version current schema version
     */
    public StepDatabaseHelper(
        final Context ct,
        final String name,
        final SQLiteDatabase.CursorFactory factory,
        final int version
    ) {
        super(ct, name, factory, version);
        // The date column holds the day key that StepDao matches rows on, and info holds the
        // profile JSON; the temp columns are never read by StepDao.
        this.createTableSql = "CREATE TABLE pedometer (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,date INTEGER,info TEXT,temp1 TEXT,temp2 TEXT,temp3 TEXT)";
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.log("Database", "onCreate req by" + db);
        // Runs only the first time the database file is created for this helper.
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(
        final SQLiteDatabase db,
        final int oldVersion,
        final int newVersion
    ) {
        // Only logs, so the existing table and rows are left unchanged across version changes.
        Logger.log("Database", "onUpgrade from " + oldVersion + " to " + newVersion + "req by " + db);
    }
}
