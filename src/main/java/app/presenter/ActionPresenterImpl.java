package app.presenter;

import workout.WorkoutData;

/**
 * The voice coach of the action page, as ActionPresenter makes it.
 */
public class ActionPresenterImpl extends ActionPresenter {
    public ActionPresenterImpl(WorkoutData workoutData) {
        super(workoutData);
    }
}
