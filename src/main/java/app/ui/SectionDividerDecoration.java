/*
 * Spaces and clips the rows of a RecyclerView by group, where a group is a run of adjacent items
 * whose getCount values are equal. getItemOffsets puts a small gap under rows inside a group and a
 * larger one under each group's last row, and onDraw clips the canvas to one rounded rectangle per
 * visible group so the gaps between groups fall outside it. Sizes are converted from dp once in
 * the constructor, and the item list is held by reference, so adapter positions must index this
 * same list.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.HasCount;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.List;

public final class SectionDividerDecoration extends RecyclerView.ItemDecoration {
    private              float                     cornerRadius;
    private              int                       groupSpacing;
    /**
     * Static, so each new instance overwrites the value for all instances.
     */
    private static       float                     groupSpacingDp;
    public static final  Companion                 companion     = new Companion();
    private              RectF                     rect;
    private              int                       itemSpacing;
    private              List<? extends HasCount>  items;
    private              Path                      path;

    public SectionDividerDecoration(Context context, List<? extends HasCount> list, float itemDp, float groupDp, float radiusDp) {
        super();
        this.items = list;
        rect = new RectF();
        path = new Path();
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        // Rounded to the nearest pixel: 6 dp at density 2.625 gives 15.75 + 0.5 = 16.25, cast to
        // 16.
        itemSpacing = (int) (itemDp * density + 0.5f);
        this.groupSpacing = (int) (density * groupDp + 0.5f);
        this.cornerRadius = radiusDp * density;
        groupSpacingDp = groupDp;
    }

    // Small gap between items with the same count, larger gap after the last item of a group.
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // Example with counts [3, 3, 5]: position 0 gets itemSpacing, position 1 gets groupSpacing
        // because the count changes, and position 2 gets groupSpacing as the last item.
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        // A position of -1 while an item is being removed gets the group spacing.
        rect.set(0, 0, 0, (childAdapterPosition < 0 || childAdapterPosition >= this.items.size() - 1 || this.items.get(childAdapterPosition).getCount() != this.items.get(childAdapterPosition + 1).getCount()) ? this.groupSpacing : this.itemSpacing);
    }

    // Clips the canvas to one rounded rectangle per group of adjacent visible items.
    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // Each pair holds child indexes, not adapter positions, of a group's first and last
        // visible row.
        List arrayList = new ArrayList();
        int i = 0;
        int childCount = recyclerView.getChildCount();
        int groupStart = 0;
        while (i < childCount) {
            int childAdapterPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
            if (childAdapterPosition >= 0) {
                if (childAdapterPosition < items.size() - 1) {
                    // The last visible child closes the open group even when the next item shares
                    // its count, so a group cut off at the screen edge still gets a shape.
                    if (items.get(childAdapterPosition).getCount() != items.get(childAdapterPosition + 1).getCount() || i == recyclerView.getChildCount() - 1) {
                        arrayList.add(new Pair(Integer.valueOf(groupStart), Integer.valueOf(i)));
                        groupStart = i + 1;
                    }
                } else {
                    arrayList.add(new Pair(Integer.valueOf(groupStart), Integer.valueOf(i)));
                }
            }
            i++;
        }
        if (arrayList.size() > 0) {
            path.reset();
            for (Pair pair : (List<Pair>)arrayList) {
                View firstChild = recyclerView.getChildAt(((Number) pair.getFirst()).intValue());
                View lastChild = recyclerView.getChildAt(((Number) pair.getSecond()).intValue());
                if (!(firstChild == null || lastChild == null)) {
                    rect.set(0.0f, firstChild.getTop(), recyclerView.getMeasuredWidth(), lastChild.getBottom());
                    path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
                }
            }
            // The clip is not restored here, so later drawing on this canvas stays inside the
            // group shapes; with no groups nothing is clipped.
            canvas.clipPath(path);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
