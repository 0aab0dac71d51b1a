/*
 * Extends the per-position callbacks with refreshing, applying a pending item at an adapter index,
 * mapping an item's relative index and replacing the adapter list.
 */
package alnolio;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface AdapterHook<VH extends RecyclerView.ViewHolder> extends AdapterCallbacks<VH> {

    void refresh();

    void apply(PendingItem pendingItem, int _adapterIndex);

    int resolveIndex(AdapterItem adapterItem, int relativeIndex);

    void setAdapters(List<RecyclerView.Adapter> adapters);
}
