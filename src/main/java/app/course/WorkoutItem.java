package app.course;

import com.zaldadex.workout.data.model.Workout;

/**
 * A workout record as a row of the history list; dayIndex tells the row's place (3 for the last
 * row, 1 for the others).
 */
public class WorkoutItem extends Workout {
    private int dayIndex;

    public void setDayIndex(int dayIndex) {
        this.dayIndex = dayIndex;
    }
}
