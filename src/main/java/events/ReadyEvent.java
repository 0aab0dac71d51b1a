package events;

/**
 * Closes the info page laid over the screen and shows the page under it again.
 */
public class ReadyEvent extends BaseEvent {
}
