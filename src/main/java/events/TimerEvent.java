package events;

/**
 * Posted once a second by the exercise timer; tick counts the seconds since it started.
 */
public class TimerEvent {
    public int tick;

    public TimerEvent(int tick) {
        this.tick = tick;
    }
}
