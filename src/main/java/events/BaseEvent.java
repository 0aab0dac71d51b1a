package events;

/**
 * Base of the events that ask the exercise screen to switch its page.
 */
public class BaseEvent {
}
