package com.zaldadex.workout.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import session.AdListFactory;

import com.zaldadex.workout.data.model.Workout;

import ug.a_2;
import ug.g_2;

import vg.c_2;

/**
 * DAO for table "WORKOUT".
 */
public class WorkoutDao extends a_2<Workout, Long> {

    /**
     * Maps Workout to WORKOUT keyed by endTime in column _id; workoutId is a plain NOT NULL
     * column, so many rows can share one workout id.
     */
    public static final String TABLENAME = "WORKOUT";

    /**
     * Properties of entity Workout.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static g_2 WorkoutId = new g_2(0, long.class, "workoutId", false, "WORKOUT_ID");
        public final static g_2 Day = new g_2(1, int.class, "day", false, "DAY");
        public final static g_2 StartTime = new g_2(2, long.class, "startTime", false, "START_TIME");
        /**
         * endTime is the primary key column _id; two workouts ending at the same millisecond
         * collide on the key.
         */
        public final static g_2 EndTime = new g_2(3, long.class, "endTime", true, "_id");
        public final static g_2 Date = new g_2(4, long.class, "date", false, "DATE");
        public final static g_2 ExerciseTime = new g_2(5, int.class, "exerciseTime", false, "EXERCISE_TIME");
        public final static g_2 RestTime = new g_2(6, int.class, "restTime", false, "REST_TIME");
        public final static g_2 CurActionIndex = new g_2(7, int.class, "curActionIndex", false, "CUR_ACTION_INDEX");
        public final static g_2 TotalActionCount = new g_2(8, int.class, "totalActionCount", false, "TOTAL_ACTION_COUNT");
        public final static g_2 Calories = new g_2(9, double.class, "calories", false, "CALORIES");
        public final static g_2 UpdateTime = new g_2(10, long.class, "updateTime", false, "UPDATE_TIME");
        public final static g_2 IsDeleted = new g_2(11, boolean.class, "isDeleted", false, "IS_DELETED");
    }

    public WorkoutDao(xg.a_2 config, AdListFactory daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(vg.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.i("CREATE TABLE " + constraint + "\"WORKOUT\" (" +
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
    public static void dropTable(vg.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORKOUT\"";
        db.i(sql);
    }

    @Override
    protected final void d(SQLiteStatement stmt, Workout entity) {
        // Every column is NOT NULL and every field is primitive, so all twelve slots are always
        // bound.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getWorkoutId());
        stmt.bindLong(2, entity.getDay());
        stmt.bindLong(3, entity.getStartTime());
        // Slot 4 carries endTime into _id; the slot order follows the column order in createTable,
        // not key first.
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
    protected final void e(c_2 stmt, Workout entity) {
        stmt.n();
        stmt.d(1, entity.getWorkoutId());
        stmt.d(2, entity.getDay());
        stmt.d(3, entity.getStartTime());
        stmt.d(4, entity.getEndTime());
        stmt.d(5, entity.getDate());
        stmt.d(6, entity.getExerciseTime());
        stmt.d(7, entity.getRestTime());
        stmt.d(8, entity.getCurActionIndex());
        stmt.d(9, entity.getTotalActionCount());
        stmt.c(10, entity.getCalories());
        stmt.d(11, entity.getUpdateTime());
        stmt.d(12, entity.getIsDeleted() ? 1L : 0L);
    }

    @Override
    public Long j(Workout entity) {
        if (entity != null) {
            // The entity key is endTime, matching the _id column.
            return entity.getEndTime();
        } else {
            return null;
        }
    }

    @Override
    public Workout A(Cursor cursor, int offset) {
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
    public Long B(Cursor cursor, int offset) {
        // Key is read from offset 3 because _id is the fourth column in the table.
        return cursor.getLong(offset + 3);
    }

    @Override
    protected final Long F(Workout entity, long rowId) {
        // A rowid assigned on insert replaces endTime, since endTime is the key column.
        entity.setEndTime(rowId);
        return rowId;
    }

    @Override
    protected final boolean q() {
        return true;
    }
}
