/*
 * Gives every item of a RecyclerView the same four offsets, fixed in pixels when the decoration is
 * built.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same inset, given in dp, around every item of a list.
 */
public class InsetItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public InsetItemDecoration(Context context, float leftDp, float topDp, float rightDp, float bottomDp) {
        // Converts each dp value to pixels with the screen density, rounded to the nearest pixel:
        // at density 2.75, 8 dp gives 22 px, and 3 dp gives 8.25, so 8 px.
        float density = context.getResources().getDisplayMetrics().density;
        left = Math.round(leftDp * density);
        top = Math.round(topDp * density);
        right = Math.round(rightDp * density);
        bottom = Math.round(bottomDp * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets of neighbours add up: in a vertical list the gap between two items is bottom
        // plus top.
        outRect.set(left, top, right, bottom);
    }
}
