package app.course;

import com.zaldadex.workout.data.model.Workout;

/**
 * A workout record as a row of the history list; the item type tells the row's look (3 for the
 * last row, 1 for the others).
 */
public class WorkoutItem extends Workout {
    private int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
