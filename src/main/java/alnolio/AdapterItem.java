/*
 * Immutable pairing of an adapter with an arbitrary data object; both fields are final and may be
 * null.
 */
package alnolio;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterItem {
    public final RecyclerView.Adapter adapter;
    public final Object data;

    public AdapterItem(RecyclerView.Adapter adapter, Object data) {
        this.adapter = adapter;
        this.data = data;
    }
}
