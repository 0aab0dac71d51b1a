/*
 * Maps RecentWorkout objects to the RECENT_WORKOUT table through greenDAO's AbstractDao. Each
 * column has one fixed position shared by four places: the Properties index, the CREATE TABLE
 * order, the 1-based bind slots and the 0-based cursor offsets. Adding or moving a column means
 * changing all four together. workoutId is the nullable _id key that SQLite fills on insert;
 * lastTime and progress are the only nullable value columns.
 */
package com.zaldadex.workout.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.zaldadex.workout.data.model.RecentWorkout;


/**
 * DAO for table "RECENT_WORKOUT".
 */
public class RecentWorkoutDao extends AbstractDao<RecentWorkout, Long> {

    public static final String TABLENAME = "RECENT_WORKOUT";

    /**
     * Properties of entity RecentWorkout.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The index is the 0-based position used by readEntity; the true flag marks workoutId as
         * the primary key.
         */
        public final static Property WorkoutId = new Property(0, Long.class, "workoutId", true, "_id");
        public final static Property Day = new Property(1, int.class, "day", false, "DAY");
        public final static Property LastTime = new Property(2, Long.class, "lastTime", false, "LAST_TIME");
        public final static Property WorkedCount = new Property(3, int.class, "workedCount", false, "WORKED_COUNT");
        public final static Property Progress = new Property(4, Float.class, "progress", false, "PROGRESS");
        public final static Property LeftDayCount = new Property(5, int.class, "leftDayCount", false, "LEFT_DAY_COUNT");
        public final static Property IsDeleted = new Property(6, boolean.class, "isDeleted", false, "IS_DELETED");
    }

    public RecentWorkoutDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so an existing
        // table is left alone instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so it serves as SQLite's rowid and gets a new value when
        // inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_WORKOUT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: workoutId
                "\"DAY\" INTEGER NOT NULL ," + // 1: day
                "\"LAST_TIME\" INTEGER," + // 2: lastTime
                "\"WORKED_COUNT\" INTEGER NOT NULL ," + // 3: workedCount
                "\"PROGRESS\" REAL," + // 4: progress
                "\"LEFT_DAY_COUNT\" INTEGER NOT NULL ," + // 5: leftDayCount
                "\"IS_DELETED\" INTEGER NOT NULL );"); // 6: isDeleted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_WORKOUT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentWorkout entity) {
        // The statement is reused, so clearing first makes a skipped null field go in as NULL
        // rather than the previous entity's value.
        stmt.clearBindings();

        Long workoutId = entity.getWorkoutId();
        if (workoutId != null) {
            // A null workoutId leaves slot 1 unbound, so SQLite assigns a new row id.
            stmt.bindLong(1, workoutId);
        }
        stmt.bindLong(2, entity.getDay());

        Long lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(3, lastTime);
        }
        stmt.bindLong(4, entity.getWorkedCount());

        Float progress = entity.getProgress();
        if (progress != null) {
            // progress is widened to double for the REAL column.
            stmt.bindDouble(5, progress);
        }
        stmt.bindLong(6, entity.getLeftDayCount());
        // The boolean is stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(7, entity.getIsDeleted() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentWorkout entity) {
        stmt.clearBindings();

        Long workoutId = entity.getWorkoutId();
        if (workoutId != null) {
            stmt.bindLong(1, workoutId);
        }
        stmt.bindLong(2, entity.getDay());

        Long lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(3, lastTime);
        }
        stmt.bindLong(4, entity.getWorkedCount());

        Float progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(5, progress);
        }
        stmt.bindLong(6, entity.getLeftDayCount());
        stmt.bindLong(7, entity.getIsDeleted() ? 1L : 0L);
    }

    @Override
    public Long getKey(RecentWorkout entity) {
        if (entity != null) {
            return entity.getWorkoutId();
        } else {
            return null;
        }
    }

    @Override
    public RecentWorkout readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; nullable columns are checked
        // with isNull so they come back as null rather than 0.
        RecentWorkout entity = new RecentWorkout(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // workoutId
                cursor.getInt(offset + 1), // day
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // lastTime
                cursor.getInt(offset + 3), // workedCount
                cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // progress
                cursor.getInt(offset + 5), // leftDayCount
                cursor.getShort(offset + 6) != 0 // isDeleted
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentWorkout entity, int offset) {
        // Fills an existing object in place, using the same column mapping as the constructor
        // form.
        entity.setWorkoutId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDay(cursor.getInt(offset + 1));
        entity.setLastTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setWorkedCount(cursor.getInt(offset + 3));
        entity.setProgress(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setLeftDayCount(cursor.getInt(offset + 5));
        // Any nonzero stored value reads as deleted.
        entity.setIsDeleted(cursor.getShort(offset + 6) != 0);
    }

    @Override
    public boolean hasKey(RecentWorkout entity) {
        // An entity without an id has not been inserted yet.
        return entity.getWorkoutId() != null;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 0, matching index 0 in Properties.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(RecentWorkout entity, long rowId) {
        // Copies the SQLite row id into workoutId so the entity carries its key after insert;
        // because _id is the rowid, both are the same number.
        entity.setWorkoutId(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
