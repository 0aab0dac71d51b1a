package app.daily.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.course.TrainingGroup;

import java.util.List;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

/**
 * Categories order adapter.
 * <p/>
 */
public class DragOrderAdapter extends RecyclerView.Adapter<DragOrderAdapter.DragViewHolder> implements DraggableItemAdapter<DragOrderAdapter.DragViewHolder> {
    private List<TrainingGroup> items;

    /**
     * Initialization.
     *
     * @param items data items.
     */
    public DragOrderAdapter(List<TrainingGroup> items) {
        // The list is held by reference and reordered in place by moveItem, so the caller sees the
        // new order.
        this.items = items;
        // use item's id as item's stable id
        setHasStableIds(true);
    }

    /**
     * Calculates if the event leads to this view.
     *
     * @param itemView a view
     * @param x        the event on position x
     * @param y        the event on position y
     * @return if test successfully
     */
    private boolean hitTest(View itemView, int x, int y) {
        // Translation is rounded to the nearest pixel so that a view shifted during a drag is hit
        // where it is drawn. For example, a translation of 12.6 becomes 13.
        int tx = (int) (itemView.getTranslationX() + 0.5f);
        int ty = (int) (itemView.getTranslationY() + 0.5f);
        final int left = itemView.getLeft() + tx;
        final int right = itemView.getRight() + tx;
        final int top = itemView.getTop() + ty;
        final int bottom = itemView.getBottom() + ty;
        // All four edges are inclusive.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Moves the item at {@code from} to the index {@code to} in the list.
     *
     * @param from index
     * @param to   index
     */
    private void moveItem(int from, int to) {
        // Moving an item onto itself leaves the list untouched.
        if (from == to) {
            return;
        }
        try {
            // The item is removed first, so `to` is an index in the shortened list. For example,
            // [A,B,C] moved from 0 to 2 becomes [B,C,A].
            TrainingGroup item = items.remove(from);
            items.add(to, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCheckCanDrop(int position, int target) {
        return true;
    }

    @Override
    public void onBindViewHolder(DragViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }
        String name = items.get(position).getDisplayName(context);
        holder.nameView.setText(name);
    }

    @Override
    public boolean onCheckCanStartDrag(DragViewHolder target, int position, int x, int y) {
        // A drag counts only when the touch lands on the handle icon, not anywhere on the row.
        return hitTest(target.handleView, x, y);
    }

    // Create new views (invoked by the app layout manager)
    @Override
    public DragViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();
        if (context == null) {
            return null;
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_drag_order, parent, false);
        return new DragViewHolder(itemView);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(DragViewHolder target, int position) {
        // Every position from the first to the last is a valid drag target.
        return new ItemDraggableRange(0, items.size() - 1);
    }

    @Override
    public void onItemDragStarted(int position) {
        // Selection and change both rebind the whole list instead of single rows.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int from, int to, boolean missed) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getIndex();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        moveItem(fromPosition, toPosition);
    }

    static class DragViewHolder extends AbstractDraggableItemViewHolder {
        ImageView handleView;
        TextView nameView;

        public DragViewHolder(View itemView) {
            super(itemView);
            handleView = (ImageView) itemView.findViewById(R.id.iv_drag);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
