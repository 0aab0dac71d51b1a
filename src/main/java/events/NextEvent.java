package events;

/**
 * Posted when the current action is over, so the screen moves on to its end or info page.
 */
public class NextEvent extends BaseEvent {
}
