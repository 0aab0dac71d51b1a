package events;

/**
 * Ends a challenge: type 1 counts a round, 2 records the time and exits, others exit.
 */
public class StepChangeEvent {
    public int type;
    public boolean showInterstitial;

    public StepChangeEvent(int type, boolean showInterstitial) {
        this.type = type;
        this.showInterstitial = showInterstitial;
    }
}
