/*
 * Positions rows from an anchor, the adapter position of the row covering the top edge plus that
 * row's offset, which both layout and scrolling move before the rows are rebuilt. Each pass scraps
 * the attached views, lays rows from the anchor down to the bottom edge or the last item, then
 * draws the current section's header over them at the top. When rows end above the bottom edge,
 * the anchor is moved down by the gap and normalized again, so the list rests on the bottom
 * without passing the first row's top.
 */
package steptracker.stepcounter.pedometer.view.stickyheaders;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays the rows of a StickyHeaderAdapter out top to bottom and keeps the header of the section at
 * the top stuck there while its items scroll under it; the next section's header pushes it out.
 * A stuck header gets the sticky background, a header in its own place the header background (a
 * drawable when one is given, else the colour).
 */
public class StickyHeaderLayoutManager extends RecyclerView.LayoutManager {
    private final int stickyColor;
    private final int headerColor;
    private final Drawable stickyDrawable;
    private final Drawable headerDrawable;
    /**
     * Set from the RecyclerView on attach and on each adapter change; the cast throws
     * ClassCastException for any adapter that is not a StickyHeaderAdapter. While null, rows get
     * no header backgrounds and nothing sticks.
     */
    private StickyHeaderAdapter adapter;
    /** The adapter position of the row at the top, and that row's top relative to the padding (<= 0). */
    private int firstPosition;
    private int firstTop;

    public StickyHeaderLayoutManager(int stickyColor, int headerColor) {
        this(stickyColor, headerColor, null, null);
    }

    public StickyHeaderLayoutManager(int stickyColor, int headerColor, Drawable stickyDrawable, Drawable headerDrawable) {
        this.stickyColor = stickyColor;
        this.headerColor = headerColor;
        this.stickyDrawable = stickyDrawable;
        this.headerDrawable = headerDrawable;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        adapter = (StickyHeaderAdapter) view.getAdapter();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        adapter = (StickyHeaderAdapter) newAdapter;
        // A new adapter starts at its first row, since the old anchor may not exist in it.
        firstPosition = 0;
        firstTop = 0;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        // The position is put flush at the top; onLayoutChildren clamps one past the end to the
        // last row, and near the end its gap handling pulls the rows back down.
        firstPosition = position;
        firstTop = 0;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            firstPosition = 0;
            firstTop = 0;
            return;
        }
        if (firstPosition >= count) {
            firstPosition = count - 1;
            firstTop = 0;
        }
        normalize(recycler, count);
        // Moving the anchor down by the gap and normalizing again fills the space from earlier
        // rows, e.g. gap 120 with firstTop -50 gives 70, and a previous row of height 100 makes
        // normalize step back to it at -30.
        int gap = fill(recycler, state);
        if (gap > 0) {
            firstTop += gap;
            normalize(recycler, count);
            fill(recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (getChildCount() == 0 || dy == 0 || count == 0) {
            return 0;
        }
        firstTop -= dy;
        // normalize returns how far an upward scroll overshot the first row's top, which shrinks
        // the consumed distance: dy -50 with firstTop -20 at position 0 leaves firstTop 30, over
        // 30, consumed -20.
        int consumed = dy + normalize(recycler, count);
        int gap = fill(recycler, state);
        if (gap > 0 && dy > 0) {
            // the last row came above the bottom: move back, but not past the first row's top
            firstTop += gap;
            // Giving back the gap less any new overshoot makes a downward scroll of 40 that leaves
            // a 15 gap report 25 consumed, so RecyclerView learns where the list stopped.
            consumed -= gap - normalize(recycler, count);
            fill(recycler, state);
        }
        return consumed;
    }

    private int rowHeight(RecyclerView.Recycler recycler, int position) {
        // A row still attached from the last pass keeps its measured height; otherwise the row is
        // fetched and measured only to read its height, then handed back.
        View view = findViewByPosition(position);
        if (view != null) {
            return getDecoratedMeasuredHeight(view);
        }
        view = recycler.getViewForPosition(position);
        measureChildWithMargins(view, 0, 0);
        int height = getDecoratedMeasuredHeight(view);
        recycler.recycleView(view);
        return height;
    }

    /**
     * Moves the anchor to the row that covers the top edge. Returns how far the rows had been moved
     * below the first row's top (that much is taken back).
     */
    private int normalize(RecyclerView.Recycler recycler, int count) {
        // Skips rows lying wholly above the top edge, including one ending exactly on it (firstTop
        // + height == 0). The last item is never skipped, so the anchor stays a valid position.
        while (firstTop < 0 && firstPosition < count - 1) {
            int height = rowHeight(recycler, firstPosition);
            if (firstTop + height > 0) {
                break;
            }
            firstTop += height;
            firstPosition++;
        }
        while (firstTop > 0 && firstPosition > 0) {
            firstPosition--;
            firstTop -= rowHeight(recycler, firstPosition);
        }
        int over = 0;
        // Only at position 0 can firstTop stay positive; that excess is clamped away and returned.
        if (firstTop > 0) {
            over = firstTop;
            firstTop = 0;
        }
        return over;
    }

    /** Lays out the rows from the anchor down; returns the empty space left below the last row. */
    private int fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All children go to scrap so getViewForPosition can reuse them; those not reused are
        // recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int top = getPaddingTop() + firstTop;
        int position = firstPosition;
        for (; position < count && top < bottom; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int height = getDecoratedMeasuredHeight(view);
            layoutDecoratedWithMargins(view, left, top, right, top + height);
            if (adapter != null && adapter.isHeaderPosition(position)) {
                setBackground(view, false);
            }
            top += height;
        }
        stickHeader(recycler, left, right);
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        // A gap is reported only when the last item was laid out and its bottom lies above the
        // bottom edge.
        return position == count && top < bottom ? bottom - top : 0;
    }

    private void stickHeader(RecyclerView.Recycler recycler, int left, int right) {
        if (adapter == null) {
            return;
        }
        int section = adapter.getSectionForAdapterPosition(firstPosition);
        if (section < 0 || !adapter.hasSectionHeader(section) || !adapter.isSectionSticky(section)) {
            return;
        }
        int headerPosition = adapter.getAdapterPositionForSectionHeader(section);
        // The header is the top row and fully in its own place, so it needs no sticking.
        if (headerPosition == firstPosition && firstTop >= 0) {
            return;
        }
        View header;
        if (headerPosition == firstPosition) {
            // drawn last, over the rows
            header = getChildAt(0);
            detachView(header);
            attachView(header);
        } else {
            header = recycler.getViewForPosition(headerPosition);
            addView(header);
            measureChildWithMargins(header, 0, 0);
        }
        int height = getDecoratedMeasuredHeight(header);
        int top = getPaddingTop();
        // A laid-out header of the next section pushes this one up: with padding top 0 and height
        // 40, a next header at 60 leaves top at 0, one at 25 gives -15.
        if (section + 1 < adapter.getSectionCount() && adapter.hasSectionHeader(section + 1)) {
            View next = findViewByPosition(adapter.getAdapterPositionForSectionHeader(section + 1));
            if (next != null) {
                top = Math.min(top, getDecoratedTop(next) - height);
            }
        }
        layoutDecoratedWithMargins(header, left, top, right, top + height);
        setBackground(header, true);
    }

    private void setBackground(View header, boolean stuck) {
        Drawable drawable = stuck ? stickyDrawable : headerDrawable;
        if (drawable == null) {
            header.setBackgroundColor(stuck ? stickyColor : headerColor);
        } else {
            Drawable.ConstantState state = drawable.getConstantState();
            // Each header gets its own mutated drawable from the constant state, so bounds and
            // state are not shared between headers; without a constant state the given drawable
            // itself is used.
            header.setBackground(state != null ? state.newDrawable().mutate() : drawable);
        }
    }
}
