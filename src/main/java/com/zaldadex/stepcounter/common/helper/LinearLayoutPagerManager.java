/*
 * Makes a RecyclerView linear layout size each child to a fixed fraction of the list, so that
 * pageCount children fill the visible width or height. Every generated layout params object gets
 * that page size. checkLayoutParams rejects params whose width differs, and RecyclerView then
 * regenerates them through generateLayoutParams.
 */
package com.zaldadex.stepcounter.common.helper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutPagerManager extends LinearLayoutManager {
    private int pageCount;

    public LinearLayoutPagerManager(Context context, int orientation, boolean reverseLayout, int pageCount) {
        super(context, orientation, reverseLayout);
        this.pageCount = pageCount;
    }

    private int computePageSize() {
        int totalSize = (getOrientation() == HORIZONTAL) ? getWidth() : getHeight();
        // Divides as float and then rounds: a 1000-pixel width with pageCount 3 gives 333.33,
        // which rounds to 333.
        return Math.round((float) totalSize / pageCount);
    }

    private RecyclerView.LayoutParams applyPageSize(RecyclerView.LayoutParams params) {
        int pageSize = computePageSize();
        if (getOrientation() == HORIZONTAL) {
            // Only the dimension along the orientation axis is changed; the cross-axis size from
            // the superclass params stays as it was.
            params.width = pageSize;
        } else {
            params.height = pageSize;
        }
        return params;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
        return super.checkLayoutParams(params) && params.width == computePageSize();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyPageSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return applyPageSize(super.generateLayoutParams(params));
    }

    public int getPageCount() {
        return pageCount;
    }
}
