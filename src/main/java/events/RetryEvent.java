package events;

/**
 * Restarts the action page on the next or the previous action.
 */
public class RetryEvent extends BaseEvent {
    public static final int NEXT = 1;
    public static final int PREVIOUS = 2;
    public int type;

    public RetryEvent(int type) {
        this.type = type;
    }
}
