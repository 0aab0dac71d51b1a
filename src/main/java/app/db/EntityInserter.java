/*
 * Base class for Room insert helpers that reuse one shared compiled statement. Subclasses fill in
 * the statement's parameters from an entity in bind, and insert runs it.
 */
package app.db;

import androidx.room.RoomDatabase;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityInserter<T> extends SharedSQLiteStatement {
    protected abstract void bind(SupportSQLiteStatement statementt, T entity);


    public EntityInserter(RoomDatabase database) {
        super(database);
    }

    public final void insert(T entity) {
        // acquire hands out the shared statement, so bind must set every parameter the insert
        // uses.
        SupportSQLiteStatement stmt = this.acquire();
        try {
            this.bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            // Releasing in finally returns the statement even when bind or executeInsert throws.
            this.release(stmt);
        }
    }
}
