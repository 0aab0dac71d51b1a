/*
 * Per-position view holder contract: whether a handler takes a position, plus its bind, unbind and
 * recycle steps.
 */
package alnolio;

import androidx.recyclerview.widget.RecyclerView;

public interface AdapterCallbacks<VH extends RecyclerView.ViewHolder> {

    boolean canHandle(VH holder, int position);

    void bindItem(VH holder, int position);

    void unbindItem(VH holder, int position);

    void recycleItem(VH holder, int position);
}
