/*
 * Listener contract for a reset event and for reporting a laid-out width and height.
 */
package app.ui.dialog;

public interface ProgressCallback {
    void onReset();

    void onLayout(int wid, int height);
}
