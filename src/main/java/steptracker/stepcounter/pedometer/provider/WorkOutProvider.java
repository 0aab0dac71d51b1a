/*
 * Exposes the workout_records table of walk_plan.db through insert, bulk insert, query, update and
 * delete on one collection URI. onCreate opens the database through WorkoutRecordDbHelper at
 * version 2, in device-protected storage on Android N and later after calling moveDatabaseFrom.
 * Row-id URIs match their own code but are handled like unknown URIs: query, update and delete
 * throw, insert throws SQLException, and bulkInsert returns 0.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.tencent.shadow.core.runtime.UriConverter;

import app.core.WorkoutRecordDbHelper;

public class WorkOutProvider extends ContentProvider {
    private SQLiteDatabase database;
    // used for the UriMacher
    private static final int workOut = 3;
    /**
     * Code for URIs ending in a numeric row id; no operation here accepts it, so such URIs fail
     * like unmatched ones.
     */
    private static final int workOut_id = 4;

    /**
     * Collection URI for callers; its authority and path match the first uriMatcher entry.
     */
    public static final Uri
            contentUri = UriConverter.parse("content://com.kaixin.zouzou.workout.PROVIDER/workout_records");
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.kaixin.zouzou.workout.PROVIDER", "workout_records", workOut);
        uriMatcher.addURI("com.kaixin.zouzou.workout.PROVIDER", "workout_records/#", workOut_id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // One transaction for the whole batch: rejected rows are not counted and the rest commit,
        // while an exception before setTransactionSuccessful rolls all of them back.
        if (uriMatcher.match(uri) == workOut) {
            int count = 0;
            database.beginTransaction();
            try {
                for (ContentValues v : values) {
                    long id = database.insert("workout_records", null, v);
                    if (id >= 0) count++;
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return count;
        }
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) != workOut) {
            throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return database.delete("workout_records", selection,
                selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        int matchType = uriMatcher.match(uri);
        // The collection URI gets a fixed custom type string; every other URI gets an empty
        // string.
        switch (matchType) {
            case workOut:
                return "vnd.android.cursor.item.workout.records";
        }
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        switch (uriMatcher.match(uri)) {
            case workOut: {
                id = database.insert("workout_records", null, values);
                break;
            }
        }
        // A non-matching URI leaves id at -1, so it is reported as a failed insertion.
        if (id < 0) {
            throw new SQLException("Insertion Failed for URI :" + uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public boolean onCreate() {
        Context context = this.getContext();
        if (context != null) {
            Context dpContext = context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dpContext = context.createDeviceProtectedStorageContext();
                // A failed move is only logged; the database is then opened in device-protected
                // storage either way.
                if(!dpContext.moveDatabaseFrom(context, "walk_plan.db")){
                    Log.w("WorkOutProvider", "Failed to migrate shared preferences.");
                }
            }
            // The handle opened here is shared by every operation for the provider's lifetime.
            this.database = new WorkoutRecordDbHelper(dpContext,
                    "walk_plan.db", null,
                    2).getWritableDatabase();
            return true;
        } else {
            // No context means no database, and false marks the provider as not started.
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection,
                        String[] selectionArguments, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case workOut:
                // Grouping and having are not used; the caller's selection and sort order go
                // straight to SQLite.
                Cursor cursor = database.query("workout_records", columns,
                        selection, selectionArguments, null, null, sortOrder);
                return cursor;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArguments) {
        // Update and delete accept only the collection URI, so rows are chosen through selection
        // alone.
        if (uriMatcher.match(uri) != workOut) {
            throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return database.update("workout_records", values, selection,
                selectionArguments);
    }
}
