/*
 * Builds the greenDAO data-access objects for the workout history and the recent workouts over one
 * open database, so both tables are reached through one session. Each DAO gets its own config and
 * is registered under its entity class, so the session's generic entity calls can find it.
 */
package com.zaldadex.workout.db;

import com.zaldadex.workout.data.model.RecentWorkout;
import com.zaldadex.workout.data.model.Workout;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The DAOs of the workout database: the workout history and the recent workouts.
 */
public class DaoSession extends AbstractDaoSession {
    private final WorkoutDao workoutDao;
    private final RecentWorkoutDao recentWorkoutDao;

    public DaoSession(Database db) {
        super(db);
        DaoConfig workoutConfig = new DaoConfig(db, WorkoutDao.class);
        // No identity scope, so each query builds fresh entity objects instead of reusing cached
        // ones for the same key.
        workoutConfig.initIdentityScope(IdentityScopeType.None);
        DaoConfig recentConfig = new DaoConfig(db, RecentWorkoutDao.class);
        recentConfig.initIdentityScope(IdentityScopeType.None);
        workoutDao = new WorkoutDao(workoutConfig, this);
        recentWorkoutDao = new RecentWorkoutDao(recentConfig, this);
        registerDao(Workout.class, workoutDao);
        registerDao(RecentWorkout.class, recentWorkoutDao);
    }

    public WorkoutDao getWorkoutDao() {
        return workoutDao;
    }

    public RecentWorkoutDao getRecentWorkoutDao() {
        return recentWorkoutDao;
    }
}
