package app.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click on an item of a list: the adapter, the item's position and what was clicked (a view or
 * the item's data).
 */
public interface OnItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, int position, Object data);
}
