package events;

/**
 * Asks the exercise screen to show the exercise page once the ready countdown ends.
 */
public class ExerciseEvent extends BaseEvent {
}
