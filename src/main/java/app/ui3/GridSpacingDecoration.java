package app.ui3;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a grid with spanCount rows (or columns): spacing pixels between cells, and
 * with includeEdge also edgeSpacing pixels before the first and after the last cell of each line.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final int edgeSpacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int edgeSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // The span (row) a cell is in, and whether it starts or ends its line of cells.
        int span = position % spanCount;
        boolean first = position < spanCount;
        boolean last = position >= count - (count - 1) % spanCount - 1;
        // Cells of a line are spaced along it; the spans share the gap between them.
        int before = first ? (includeEdge ? edgeSpacing : 0) : spacing / 2;
        int after = last ? (includeEdge ? edgeSpacing : 0) : spacing / 2;
        int top = span * spacing / spanCount;
        int bottom = spacing - (span + 1) * spacing / spanCount;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager != null && manager.canScrollHorizontally()) {
            outRect.set(before, top, after, bottom);
        } else {
            outRect.set(top, before, bottom, after);
        }
    }
}
