package app.presenter;

import org.greenrobot.eventbus.EventBus;

import events.ReadyEvent;

/**
 * Actions of the info page laid over the exercise screen.
 */
public class PresenterHelper {

    /** Closes the info page and returns to the page under it. */
    public static void goBack() {
        EventBus.getDefault().post(new ReadyEvent());
    }
}
