package events;

/**
 * Posted when a rest ends, so the next action starts.
 */
public class StartExerciseEvent extends BaseEvent {
}
