package app.db;

import androidx.room.RoomDatabase;

import sqlite.SqlStatement;

public abstract class EntityInserter<T> extends AdItem {
    protected abstract void bind(SqlStatement statementt, T entity);


    public EntityInserter(RoomDatabase database) {
        super(database);
    }

    /**
     * The statement is always handed back through release, even when bind or executeInsert throws.
     */
    public final void insert(T entity) {
        SqlStatement stmt = this.acquire();
        try {
            this.bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            this.release(stmt);
        }
    }
}
