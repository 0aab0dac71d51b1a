/*
 * Reusable slot for an adapter, data and position, -1 meaning unset; it is valid once adapter and
 * position are set, whatever the data.
 */
package alnolio;

import androidx.recyclerview.widget.RecyclerView;

public class PendingItem {
    public RecyclerView.Adapter adapter;
    public Object data;
    public int position = -1;

    public void clear() {
        this.adapter = null;
        this.data = null;
        this.position = -1;
    }

    public boolean isValid() {
        return this.adapter != null
                && this.position != -1;
    }
}
