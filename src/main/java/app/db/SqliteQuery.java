/*
 * Pools reusable query objects keyed by their argument capacity, so query building avoids
 * reallocating its arrays. acquire takes the smallest pooled object whose capacity is at least the
 * request, or else makes a new one. The bind methods store each value with a type tag at its
 * 1-based index. bindTo replays those values into another program, and release returns the object
 * to the pool.
 */
package app.db;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public class SqliteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Type tags kept in argTypes; bindTo uses them to pick which value array to read for each
     * index.
     */
    private static final int TYPE_NULL = 1;
    private static final int TYPE_LONG = 2;
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_BLOB = 5;

    private static final int DESIRED_POOL_SIZE = 10;

    /**
     * Keyed by capacity, so releasing two objects of equal capacity keeps only the later one;
     * every access synchronizes on this map.
     */
    static final TreeMap<Integer, SqliteQuery> queryPool = new TreeMap<>();
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;
    private final int[] argTypes;
    final int capacity;
    private volatile String sql;
    int argCount;

    private SqliteQuery(int capacity) {
        this.capacity = capacity;
        // One extra slot is needed because SQLite bind indices start at 1. For example, capacity 3
        // gives arrays of length 4, and indices 1 to 3 are used.
        int rounded = capacity + 1;
        this.argTypes = new int[rounded];
        this.longArgs = new long[rounded];
        this.doubleArgs = new double[rounded];
        this.stringArgs = new String[rounded];
        this.blobArgs = new byte[rounded][];
    }

    private static void trimPool() {
        // Trimming starts only above 15 entries and then cuts the pool to 10. It drops the largest
        // capacities first: with 16 entries, the 6 largest keys are removed.
        if (queryPool.size() > DESIRED_POOL_SIZE + 5) {
            int removeCount = queryPool.size() - DESIRED_POOL_SIZE;
            Iterator<Integer> iterator = queryPool.descendingKeySet().iterator();
            while (removeCount-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    public static SqliteQuery acquire(String sql, int minCapacity) {
        synchronized (queryPool) {
            // ceilingEntry gives the smallest capacity not below the request; with pooled
            // capacities 2, 5 and 9 and minCapacity 4, the object with capacity 5 is used.
            Map.Entry<Integer, SqliteQuery> found = queryPool.ceilingEntry(minCapacity);
            if (found != null) {
                // The entry is removed while the lock is held, so no two callers receive the same
                // object.
                queryPool.remove(found.getKey());
                SqliteQuery query = found.getValue();
                // argCount becomes minCapacity, not the pooled capacity, so bindTo replays only
                // the requested indices.
                query.init(sql, minCapacity);
                return query;
            }
        }

        // When nothing fits, a new object is built outside the lock; it joins the pool only on
        // release.
        SqliteQuery newQuery = new SqliteQuery(minCapacity);
        newQuery.init(sql, minCapacity);
        return newQuery;
    }

    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.argTypes[index] = TYPE_BLOB;
        this.blobArgs[index] = value;
    }

    @Override
    public void bindNull(int index) {
        this.argTypes[index] = TYPE_NULL;
    }

    /**
     * Bindings stay in place after release; clearBindings is what resets them.
     */
    public void release() {
        synchronized (queryPool) {
            queryPool.put(this.capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindString(int index, String value) {
        this.argTypes[index] = TYPE_STRING;
        this.stringArgs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.argTypes[index] = TYPE_DOUBLE;
        this.doubleArgs[index] = value;
    }

    @Override
    public void close() {
    }

    @Override
    public void bindLong(int index, long value) {
        this.argTypes[index] = TYPE_LONG;
        this.longArgs[index] = value;
    }

    @Override
    public void bindTo(SupportSQLiteProgram binder) {
        // Each index from 1 to argCount is bound by its tag. A fresh array holds tag 0, which
        // matches no branch, so an index never bound is skipped.
        for (int i = 1; i <= this.argCount; ++i) {
            int type = this.argTypes[i];
            if (type == TYPE_LONG) {
                binder.bindLong(i, this.longArgs[i]);
            } else if (type == TYPE_DOUBLE) {
                binder.bindDouble(i, this.doubleArgs[i]);
            } else if (type == TYPE_NULL) {
                binder.bindNull(i);
            } else if (type == TYPE_STRING) {
                binder.bindString(i, this.stringArgs[i]);
            } else if (type == TYPE_BLOB) {
                binder.bindBlob(i, this.blobArgs[i]);
            }
        }
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return this.argCount;
    }

    @Override
    public void clearBindings() {
        // Every tag becomes TYPE_NULL, so bindTo then binds null everywhere. Long and double
        // values are left in place but are never read under that tag.
        java.util.Arrays.fill(this.argTypes, TYPE_NULL);
        java.util.Arrays.fill(this.stringArgs, null);
        java.util.Arrays.fill(this.blobArgs, null);
    }
}
