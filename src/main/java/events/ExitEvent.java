package events;

/**
 * Posted on the event bus when the user quits a daily workout from the exit screen, so the
 * screens of that workout close.
 */
public class ExitEvent {
    /** True when the user chose to be reminded later instead of quitting for good. */
    public boolean snooze;

    public ExitEvent() {
    }

    public ExitEvent(boolean snooze) {
        this.snooze = snooze;
    }
}
