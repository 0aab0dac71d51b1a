/*
 * Exposes the pedometer table of pedometer.db through insert, bulk insert, query, update and
 * delete on the collection URI. onCreate opens the database once, in device-protected storage on
 * Android N and later after calling moveDatabaseFrom, and every operation then uses that open
 * handle. URIs with a trailing row id match their own code, which no operation handles, so they
 * are treated like unknown URIs. For those, query, update and delete throw
 * IllegalArgumentException, insert throws SQLException, bulkInsert returns 0 and getType returns
 * an empty string.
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

import app.core.StepDatabaseHelper;
import log.Logger;

public class PedometerProvider extends ContentProvider {
    private SQLiteDatabase database;
    // used for the UriMacher
    private static final int stepData = 1;
    /**
     * Code for URIs ending in a numeric row id; no operation below accepts it.
     */
    private static final int stepData_id = 2;

    /**
     * Collection URI for callers, built through UriConverter from the same authority and path that
     * uriMatcher registers.
     */
    public static final Uri
            contentUri = UriConverter.parse("content://com.kaixin.zouzou.PROVIDER/pedometer");
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.kaixin.zouzou.PROVIDER", "pedometer", stepData);
        uriMatcher.addURI("com.kaixin.zouzou.PROVIDER", "pedometer/#", stepData_id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows go in one transaction. Rows the insert rejects return -1 and are left out of
        // the count while the rest commit, so three rows with one rejected returns 2. If anything
        // throws before setTransactionSuccessful, endTransaction rolls the whole batch back.
        if (uriMatcher.match(uri) == stepData) {
            int count = 0;
            database.beginTransaction();
            try {
                for (ContentValues v : values) {
                    long id = database.insert("pedometer", null, v);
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
        if (uriMatcher.match(uri) != stepData) {
            throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return database.delete("pedometer", selection,
                selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Only the collection URI has a type; anything else gets an empty string.
        int matchType = uriMatcher.match(uri);
        switch (matchType) {
            case stepData:
                return "pedometer";
        }
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = -1;
        switch (uriMatcher.match(uri)) {
            case stepData: {
                id = database.insert("pedometer", null, values);
                break;
            }
        }
        // id stays -1 for a URI that is not the collection, so that case also throws.
        if (id < 0) {
            throw new SQLException("Insertion Failed for URI :" + uri);
        }
        // The returned URI is the request URI with the new row id appended, for example
        // …/pedometer/42.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public boolean onCreate() {
        Context context = this.getContext();
        // Stays null below Android N, where no move is tried, and is logged as such.
        Boolean move = null;
        Context dpContext = null;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dpContext = context.createDeviceProtectedStorageContext();
                // A false result is only logged; the database is still opened from the
                // device-protected context.
                move = dpContext.moveDatabaseFrom(context, "pedometer.db");
                if(!move){
                    Log.w("PedometerProvider", "Failed to migrate shared preferences.");
                }
            }else{
                dpContext = context;
            }
            Logger.log("Database", "onCreate move "+move+" con "+context+", dpCon "+dpContext);
            // Opening the writable database here means every later call uses this one handle;
            // version 1 is passed to StepDatabaseHelper.
            this.database = new StepDatabaseHelper(dpContext,
                    "pedometer.db", null,
                    1).getWritableDatabase();
            return true;
        } else {
            Logger.log("Database", "onCreate con null");
            // Without a context no database is opened, and false reports that the provider did not
            // start.
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection,
                        String[] selectionArguments, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case stepData:
                // No grouping or having clause is applied; selection, arguments and order are
                // passed straight to SQLite.
                Cursor cursor = database.query("pedometer", columns,
                        selection, selectionArguments, null, null, sortOrder);
                return cursor;
            default:
                throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArguments) {
        if (uriMatcher.match(uri) != stepData) {
            throw new IllegalArgumentException("This is an Unknown URI " + uri);
        }
        return database.update("pedometer", values, selection,
                selectionArguments);
    }
}
