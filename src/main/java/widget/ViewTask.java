package widget;

import android.view.View;

/**
 * A task posted to a view's queue. Action 0 stops the view's running animation.
 */
public class ViewTask implements Runnable {
    private final View view;
    private final int action;

    public ViewTask(View view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            view.clearAnimation();
        }
    }
}
