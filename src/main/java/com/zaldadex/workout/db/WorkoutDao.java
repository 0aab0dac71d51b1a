/*
 * Maps Workout objects to the WORKOUT table through greenDAO's AbstractDao. endTime is the _id
 * primary key, while workoutId is an ordinary NOT NULL column. Every column is NOT NULL and every
 * field is a primitive, so values are bound and read without null checks. Column position is
 * shared by the Properties index, the CREATE TABLE order, the 1-based bind slots and the 0-based
 * cursor offsets. That is why the key is read at offset + 3 rather than 0.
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

import com.zaldadex.workout.data.model.Workout;


/**
 * DAO for table "WORKOUT".
 */
public class WorkoutDao extends AbstractDao<Workout, Long> {

    public static final String TABLENAME = "WORKOUT";

    /**
     * Properties of entity Workout.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * workoutId sits at position 0 but is not the key; the true flag is on EndTime.
         */
        public final static Property WorkoutId = new Property(0, long.class, "workoutId", false, "WORKOUT_ID");
        public final static Property Day = new Property(1, int.class, "day", false, "DAY");
        public final static Property StartTime = new Property(2, long.class, "startTime", false, "START_TIME");
        /**
         * endTime is stored under _id, so two workouts with the same end time collide on the
         * primary key.
         */
        public final static Property EndTime = new Property(3, long.class, "endTime", true, "_id");
        public final static Property Date = new Property(4, long.class, "date", false, "DATE");
        public final static Property ExerciseTime = new Property(5, int.class, "exerciseTime", false, "EXERCISE_TIME");
        public final static Property RestTime = new Property(6, int.class, "restTime", false, "REST_TIME");
        public final static Property CurActionIndex = new Property(7, int.class, "curActionIndex", false, "CUR_ACTION_INDEX");
        public final static Property TotalActionCount = new Property(8, int.class, "totalActionCount", false, "TOTAL_ACTION_COUNT");
        public final static Property Calories = new Property(9, double.class, "calories", false, "CALORIES");
        public final static Property UpdateTime = new Property(10, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property IsDeleted = new Property(11, boolean.class, "isDeleted", false, "IS_DELETED");
    }

    public WorkoutDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses the bound end time as the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"WORKOUT\" (" +
                "\"WORKOUT_ID\" INTEGER NOT NULL ," + // 0: workoutId
                "\"DAY\" INTEGER NOT NULL ," + // 1: day
                "\"START_TIME\" INTEGER NOT NULL ," + // 2: startTime
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 3: endTime
                "\"DATE\" INTEGER NOT NULL ," + // 4: date
                "\"EXERCISE_TIME\" INTEGER NOT NULL ," + // 5: exerciseTime
                "\"REST_TIME\" INTEGER NOT NULL ," + // 6: restTime
                "\"CUR_ACTION_INDEX\" INTEGER NOT NULL ," + // 7: curActionIndex
                "\"TOTAL_ACTION_COUNT\" INTEGER NOT NULL ," + // 8: totalActionCount
                "\"CALORIES\" REAL NOT NULL ," + // 9: calories
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 10: updateTime
                "\"IS_DELETED\" INTEGER NOT NULL );"); // 11: isDeleted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORKOUT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Workout entity) {
        // Clears leftovers from the reused statement before binding all 12 slots; slot 4 carries
        // endTime, the key.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getWorkoutId());
        stmt.bindLong(2, entity.getDay());
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
        stmt.bindLong(5, entity.getDate());
        stmt.bindLong(6, entity.getExerciseTime());
        stmt.bindLong(7, entity.getRestTime());
        stmt.bindLong(8, entity.getCurActionIndex());
        stmt.bindLong(9, entity.getTotalActionCount());
        // calories is the only REAL column.
        stmt.bindDouble(10, entity.getCalories());
        stmt.bindLong(11, entity.getUpdateTime());
        // Boolean stored as 1 or 0.
        stmt.bindLong(12, entity.getIsDeleted() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Workout entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getWorkoutId());
        stmt.bindLong(2, entity.getDay());
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
        stmt.bindLong(5, entity.getDate());
        stmt.bindLong(6, entity.getExerciseTime());
        stmt.bindLong(7, entity.getRestTime());
        stmt.bindLong(8, entity.getCurActionIndex());
        stmt.bindLong(9, entity.getTotalActionCount());
        stmt.bindDouble(10, entity.getCalories());
        stmt.bindLong(11, entity.getUpdateTime());
        stmt.bindLong(12, entity.getIsDeleted() ? 1L : 0L);
    }

    @Override
    public Long getKey(Workout entity) {
        if (entity != null) {
            // Returns endTime autoboxed as the key; only a null entity gives null.
            return entity.getEndTime();
        } else {
            return null;
        }
    }

    @Override
    public Workout readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its Properties index, so endTime comes from offset + 3
        // even though it is the key.
        Workout entity = new Workout(
                cursor.getLong(offset + 0), // workoutId
                cursor.getInt(offset + 1), // day
                cursor.getLong(offset + 2), // startTime
                cursor.getLong(offset + 3), // endTime
                cursor.getLong(offset + 4), // date
                cursor.getInt(offset + 5), // exerciseTime
                cursor.getInt(offset + 6), // restTime
                cursor.getInt(offset + 7), // curActionIndex
                cursor.getInt(offset + 8), // totalActionCount
                cursor.getDouble(offset + 9), // calories
                cursor.getLong(offset + 10), // updateTime
                cursor.getShort(offset + 11) != 0 // isDeleted
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Workout entity, int offset) {
        // In-place form of the same mapping, used to refresh an existing object.
        entity.setWorkoutId(cursor.getLong(offset + 0));
        entity.setDay(cursor.getInt(offset + 1));
        entity.setStartTime(cursor.getLong(offset + 2));
        entity.setEndTime(cursor.getLong(offset + 3));
        entity.setDate(cursor.getLong(offset + 4));
        entity.setExerciseTime(cursor.getInt(offset + 5));
        entity.setRestTime(cursor.getInt(offset + 6));
        entity.setCurActionIndex(cursor.getInt(offset + 7));
        entity.setTotalActionCount(cursor.getInt(offset + 8));
        entity.setCalories(cursor.getDouble(offset + 9));
        entity.setUpdateTime(cursor.getLong(offset + 10));
        // Any nonzero stored value reads as deleted.
        entity.setIsDeleted(cursor.getShort(offset + 11) != 0);
    }

    @Override
    public boolean hasKey(Workout entity) {
        // A primitive long key always holds a value, so this method throws an exception instead of
        // giving an answer.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 3 is the _id column, the fourth in table order.
        return cursor.getLong(offset + 3);
    }

    @Override
    protected final Long updateKeyAfterInsert(Workout entity, long rowId) {
        // rowId is the inserted _id, which was bound from endTime, so for example endTime 5000
        // gives rowId 5000 and the field keeps its value.
        entity.setEndTime(rowId);
        return rowId;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
