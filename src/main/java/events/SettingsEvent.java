package events;

/**
 * Opens the info page of the current action over the screen; watching opens it on the video.
 */
public class SettingsEvent extends BaseEvent {
    public boolean watching;

    public SettingsEvent() {
        this(false);
    }

    public SettingsEvent(boolean watching) {
        this.watching = watching;
    }
}
