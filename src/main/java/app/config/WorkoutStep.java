package app.config;

import com.cylalor.workouthelper.vo.WorkoutVo;

/**
 * An item with an id and a related workout.
 */
public abstract class WorkoutStep {

    public abstract int getId();

    public abstract WorkoutVo getWorkout();

    /**
     * Defaults to unlocked; subclasses override to lock an item.
     */
    public boolean isLocked() {
        return false;
    }
}
