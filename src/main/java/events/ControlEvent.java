package events;

/**
 * Moves the exercise to the next action (forward) or back to the previous one, through a rest
 * page.
 */
public class ControlEvent extends BaseEvent {
    public boolean finish;
    public boolean forward;

    public ControlEvent() {
        this(false, true);
    }

    public ControlEvent(boolean finish, boolean forward) {
        this.finish = finish;
        this.forward = forward;
    }
}
