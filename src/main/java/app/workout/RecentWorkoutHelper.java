package app.workout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.DateUtils;

import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;
import com.zaldadex.workout.db.DaoSession;
import com.zaldadex.workout.db.RecentWorkoutDao;
import com.zaldadex.workout.db.WorkoutDao;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * The store of recent daily workouts and the workout history. init gives it the application
 * context its data is kept under.
 */
public class RecentWorkoutHelper {
    private static Context context;
    private static DaoSession session;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private static synchronized DaoSession getSession() {
        if (session == null) {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "workout.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    StandardDatabase database = new StandardDatabase(db);
                    WorkoutDao.createTable(database, true);
                    RecentWorkoutDao.createTable(database, true);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            session = new DaoSession(new StandardDatabase(helper.getWritableDatabase()));
        }
        return session;
    }

    /**
     * Recent workouts not deleted, the last done first.
     */
    public static List<RecentWorkout> getRecentWorkouts() {
        return getSession().getRecentWorkoutDao().queryBuilder()
                .where(RecentWorkoutDao.Properties.IsDeleted.eq(false))
                .orderDesc(RecentWorkoutDao.Properties.LastTime).list();
    }

    /**
     * Recent workouts last done from start (inclusive) to end (exclusive).
     */
    public static List<RecentWorkout> getRecentWorkouts(long start, long end) {
        return getSession().getRecentWorkoutDao().queryBuilder()
                .where(RecentWorkoutDao.Properties.IsDeleted.eq(false),
                        RecentWorkoutDao.Properties.LastTime.ge(start),
                        RecentWorkoutDao.Properties.LastTime.lt(end))
                .orderDesc(RecentWorkoutDao.Properties.LastTime).list();
    }

    /**
     * The workout record that ended last, or null when there is none.
     */
    public static Workout getRecentWorkout() {
        List<Workout> workouts = getWorkouts(false);
        return workouts.isEmpty() ? null : workouts.get(0);
    }

    /**
     * Every workout record, deleted ones too (for the backup).
     */
    public static List<Workout> getWorkoutHistory() {
        return getWorkouts(true);
    }

    /**
     * Workout records, the one that ended last first.
     */
    public static List<Workout> getWorkouts(boolean withDeleted) {
        QueryBuilder<Workout> builder = getSession().getWorkoutDao().queryBuilder();
        if (!withDeleted) {
            builder.where(WorkoutDao.Properties.IsDeleted.eq(false));
        }
        return builder.orderDesc(WorkoutDao.Properties.EndTime).list();
    }

    /**
     * Workout records of the day that holds dayMillis.
     */
    public static List<Workout> getWorkoutsOfDay(long dayMillis, boolean withDeleted) {
        QueryBuilder<Workout> builder = getSession().getWorkoutDao().queryBuilder()
                .where(WorkoutDao.Properties.Date.eq(DateUtils.startOfDay(dayMillis)));
        if (!withDeleted) {
            builder.where(WorkoutDao.Properties.IsDeleted.eq(false));
        }
        return builder.orderDesc(WorkoutDao.Properties.EndTime).list();
    }

    /**
     * Adds a finished workout to the history and makes it the most recent of its workout id.
     */
    public static void saveWorkout(Workout workout) {
        getSession().getWorkoutDao().insertOrReplace(workout);
        RecentWorkoutDao dao = getSession().getRecentWorkoutDao();
        RecentWorkout recent = dao.load(workout.getWorkoutId());
        if (recent == null) {
            recent = new RecentWorkout(workout.getWorkoutId(), workout.getDay(), workout.getEndTime(), 100f, 0);
        } else {
            recent.setWorkedCount(recent.getWorkedCount() + 1);
            recent.setDay(workout.getDay());
            recent.setLastTime(workout.getEndTime());
            recent.setIsDeleted(false);
        }
        dao.insertOrReplace(recent);
    }

    /**
     * Replaces the stored recent workouts with the given list.
     */
    public static void saveRecentWorkouts(List<RecentWorkout> workouts) {
        RecentWorkoutDao dao = getSession().getRecentWorkoutDao();
        dao.deleteAll();
        dao.insertOrReplaceInTx(workouts);
    }

    /**
     * Replaces the stored workout history with the given list.
     */
    public static void saveWorkoutHistory(List<Workout> workouts) {
        WorkoutDao dao = getSession().getWorkoutDao();
        dao.deleteAll();
        dao.insertOrReplaceInTx(workouts);
    }
}
