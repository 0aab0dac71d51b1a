package events;

/**
 * The answer of the exit dialog; earlyExit is true when the user leaves before the end.
 */
public class FeedbackEvent {
    public boolean earlyExit;

    public FeedbackEvent(boolean earlyExit) {
        this.earlyExit = earlyExit;
    }
}
