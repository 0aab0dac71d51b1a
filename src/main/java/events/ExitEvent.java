package events;

/**
 * Posted on the event bus when the user quits a daily workout from the exit screen, so the
 * screens of that workout close.
 */
public class ExitEvent {
}
