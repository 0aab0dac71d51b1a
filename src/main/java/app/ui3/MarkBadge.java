package app.ui3;

import android.view.View;

/**
 * Watches the bottom container of the main screen and keeps its height, so that a page can keep
 * its content clear of it.
 */
public class MarkBadge implements View.OnLayoutChangeListener {
    private int offset;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        offset = bottom - top;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Pads the bottom of the page by the given offset in pixels.
     */
    public static void apply(View root, int offset) {
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), offset);
    }
}
