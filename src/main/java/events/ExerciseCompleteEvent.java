package events;

/**
 * Posted when an action is complete and the next one should be introduced.
 */
public class ExerciseCompleteEvent extends BaseEvent {
}
