/*
 * Exercises the MultiprocessPreferences content provider through a ContentResolver, as another
 * process would. Each URI is the provider's content URI followed by a key and a type name. Inserts
 * carry the values in ContentValues. Queries return the stored value in column 0 of the first row,
 * or no row when the key is absent.
 */
package steptracker.stepcounter.pedometer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preferences that the app's other processes (widgets, services) read through a provider. */
@RunWith(RobolectricTestRunner.class)
public class MultiprocessPreferencesTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers the provider under its authority so that the resolver routes the URIs built
        // below to it.
        Robolectric.setupContentProvider(MultiprocessPreferences.class, MultiprocessPreferences.authority);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri uri(String key, String type) {
        return MultiprocessPreferences.contentUri.buildUpon().appendPath(key).appendPath(type).build();
    }

    @Test
    public void aValueWrittenByOneProcessIsReadByAnother() {
        ContentValues values = new ContentValues();
        values.put("goal", 8000);
        values.put("paused", true);
        // One insert carries two keys, and the URI's key does not limit the write: the paused
        // value is read back under its own URI.
        resolver.insert(uri("goal", "integer"), values);
        try (Cursor cursor = resolver.query(uri("goal", "integer"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(8000, cursor.getInt(0));
        }
        try (Cursor cursor = resolver.query(uri("paused", "boolean"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The boolean true comes back as the integer 1.
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void aMissingKeyGivesNoRowAndANullValueRemovesTheKey() {
        ContentValues values = new ContentValues();
        values.put("name", "walker");
        resolver.insert(uri("name", "string"), values);
        values.putNull("name");
        resolver.insert(uri("name", "string"), values);
        try (Cursor cursor = resolver.query(uri("name", "string"), null, null, null, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }

    @Test
    public void anUnsupportedValueTypeWritesNothingOfTheBatch() {
        ContentValues values = new ContentValues();
        values.put("steps", 12);
        values.put("raw", new byte[] {1});
        // The byte array makes the whole insert throw. The query below checks that steps, an
        // accepted integer, was not stored either.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri("steps", "integer"), values));
        try (Cursor cursor = resolver.query(uri("steps", "integer"), null, null, null, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }
}
