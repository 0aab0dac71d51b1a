/*
 * Opens the SQLite database holding workout_records rows, each with a level, week and day plus a
 * date and a text record, and creates the table on first open.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutRecordDbHelper extends SQLiteOpenHelper {

    private final String createSql = "CREATE TABLE workout_records (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,workout_level INTEGER,workout_week INTEGER,workout_day INTEGER,date INTEGER,record TEXT,temp1 TEXT,temp2 TEXT,temp3 TEXT)";
    private final Context context;

    public WorkoutRecordDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 creates the table; upgrades from any other version leave
        // the schema unchanged.
        switch (oldVersion) {
            case 1:
                db.execSQL(createSql);
                break;
        }
    }
}
