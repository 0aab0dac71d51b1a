/*
 * Serves the process's default shared preferences through URIs of the form authority/key/type.
 * onCreate must run first: it builds the static UriMatcher and contentUri that query, insert and
 * delete rely on. query returns a one-column cursor of at most one row, typed by the URI's type
 * segment. insert writes a batch of ContentValues through one editor; delete clears every
 * preference; update is not supported.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.tencent.shadow.core.runtime.UriConverter;

import java.util.List;
import java.util.Map;

/**
 * A ContentProvider that exposes the default shared preferences to other processes.
 */
public class MultiprocessPreferences extends ContentProvider {

    public static String authority = "com.kaixin.zouzou.PREFFERENCE_AUTHORITY";

    // content://com.kaixin.zouzou.PREFFERENCE_AUTHORITY/key/type
    public static Uri contentUri;

    /**
     * Static, so every instance in the process shares it; null until the first onCreate.
     */
    private static UriMatcher matcher;
    private static final int SINGLE = 65536;

    private static void initMatcher(final Context context) {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The pattern matches exactly two path segments, key then type, e.g.
        // authority/goal/integer.
        matcher.addURI(authority, "*/*", SINGLE);
        contentUri = UriConverter.parse("content://" + authority);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != SINGLE) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        // Any matching URI clears the whole preference file, not just the named key, and 0 is
        // returned however many entries were removed.
        PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit().clear().apply();
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + authority + ".item";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != SINGLE) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                getContext().getApplicationContext()).edit();
        // A null value removes the key. An unsupported type throws before the editor is applied,
        // so none of that batch's changes are written.
        for (Map.Entry<String,Object> entry : values.valueSet()) {
            Object obj = entry.getValue();
            String key = entry.getKey();
            if (obj == null) {
                editor.remove(key);
            } else if (obj instanceof  String) {
                editor.putString(key, (String)obj);
            } else if (obj instanceof Boolean) {
                editor.putBoolean(key, (Boolean) obj);
            } else if (obj instanceof Long) {
                editor.putLong(key, (Long)obj);
            } else if (obj instanceof Integer) {
                editor.putInt(key, (Integer)obj);
            } else if (obj instanceof Float) {
                editor.putFloat(key, (Float)obj);
            } else {
                throw new IllegalArgumentException("Unsupported type " + uri);
            }
        }
        // apply, available above Froyo, writes to disk asynchronously; older releases use the
        // blocking commit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
            editor.apply();
        else
            editor.commit();

        // No row URI is produced; callers get null.
        return null;
    }

    @Override
    public boolean onCreate() {
        // The guard lets a later provider instance in the process reuse the existing matcher.
        if (matcher == null) {
            initMatcher(getContext());
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (matcher.match(uri) != SINGLE) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        List<String> pathSegments = uri.getPathSegments();
        String key = pathSegments.get(0);
        String type = uri.getPathSegments().get(1);
        // The single column is named after the key; an absent key yields this cursor with no rows.
        MatrixCursor cursor = new MatrixCursor(new String[] { key });

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                    getContext().getApplicationContext());
            if (!preferences.contains(key))
                return cursor;

            MatrixCursor.RowBuilder builder = cursor.newRow();
            if ("string".equals(type)) {
                builder.add(preferences.getString(key, null));
            } else if ("boolean".equals(type)) {
                // Booleans travel as 1 or 0, since cursor rows hold no boolean type.
                builder.add(preferences.getBoolean(key, false) ? 1 : 0);
            } else if ("long".equals(type)) {
                builder.add(preferences.getLong(key,  0));
            } else if ("integer".equals(type)) {
                builder.add(preferences.getInt(key, 0));
            } else if ("float".equals(type)) {
                builder.add(preferences.getFloat(key, 0));
            } else {
                throw new IllegalArgumentException("Unsupported type " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Unsupported type " + uri, e);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes go through insert instead.
        throw new UnsupportedOperationException();
    }
}
