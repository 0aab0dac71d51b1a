/*
 * Ordered, chainable list of adapter and data pairs; each add wraps them in a new AdapterItem and
 * returns this same list.
 */
package alnolio;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AdapterList {
    private final List<AdapterItem> items = new ArrayList<>();

    public AdapterList add(RecyclerView.Adapter adapter, Object data) {
        return addItem(new AdapterItem(adapter, data));
    }

    public AdapterList addItem(AdapterItem item) {
        items.add(item);
        return this;
    }

    public AdapterList addPending(PendingItem pending) {
        return add(pending.adapter, pending.data);
    }

    public AdapterList clear() {
        items.clear();
        return this;
    }

    /**
     * Returns null rather than throwing when the list is empty.
     */
    public AdapterItem last() {
        return items.isEmpty()
                ? null
                : items.get(items.size() - 1);
    }

    /**
     * Returns the backing list itself, so edits made by callers change this object.
     */
    public List<AdapterItem> getItems() {
        return items;
    }
}
