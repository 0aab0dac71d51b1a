/*
 * Relays every RecyclerView data-change callback to a ChangeListener, adding the adapter being
 * observed and the data object given at construction, so one listener can watch several adapters
 * and tell them apart. The listener and adapter are held only weakly, so this observer does not
 * keep them alive; once either has been collected, each callback returns without doing anything.
 */
package alnolio;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class AdapterObserver extends RecyclerView.AdapterDataObserver {

    /**
     * Receives the same arguments as the observer callbacks, preceded by the observed adapter and
     * its data object.
     */
    public interface ChangeListener {
        void onItemRangeRemoved(RecyclerView.Adapter adapter, Object data, int positionStart, int itemCount);

        void onItemRangeChangedPayload(RecyclerView.Adapter adapter, Object data, int positionStart, int itemCount, Object payload);

        void onChanged(RecyclerView.Adapter adapter, Object data);

        void onItemRangeMoved(RecyclerView.Adapter adapter, Object data, int fromPosition, int toPosition, int itemCount);

        void onItemRangeInserted(RecyclerView.Adapter adapter, Object data, int positionStart, int itemCount);

        void onItemRangeChanged(RecyclerView.Adapter adapter, Object data, int positionStart, int itemCount);
    }

    private final Object data;
    /**
     * Weak so that registering this observer does not keep the listener reachable; it is checked
     * on every callback.
     */
    private final WeakReference<ChangeListener> ownerRef;
    /**
     * Weak for the same reason; the adapter is handed back to the listener, so a collected adapter
     * turns the callback into a no-op.
     */
    private final WeakReference<RecyclerView.Adapter> adapterRef;

    public AdapterObserver(ChangeListener owner, RecyclerView.Adapter adapter, Object data) {
        this.ownerRef = new WeakReference<>(owner);
        this.adapterRef = new WeakReference<>(adapter);
        this.data = data;
    }

    @Override
    public void onChanged() {
        // Both references are read into locals once, so they cannot be cleared between the null
        // check and the call.
        final ChangeListener owner = ownerRef.get();
        final RecyclerView.Adapter adapter = adapterRef.get();
        if (owner == null || adapter == null) {
            return;
        }
        owner.onChanged(adapter, data);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        final ChangeListener owner = ownerRef.get();
        final RecyclerView.Adapter adapter = adapterRef.get();
        if (owner == null || adapter == null) {
            return;
        }
        owner.onItemRangeChanged(adapter, data, positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        final ChangeListener owner = ownerRef.get();
        final RecyclerView.Adapter adapter = adapterRef.get();
        if (owner == null || adapter == null) {
            return;
        }
        owner.onItemRangeInserted(adapter, data, positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        final ChangeListener owner = ownerRef.get();
        final RecyclerView.Adapter adapter = adapterRef.get();
        if (owner == null || adapter == null) {
            return;
        }
        owner.onItemRangeRemoved(adapter, data, positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        final ChangeListener owner = ownerRef.get();
        final RecyclerView.Adapter adapter = adapterRef.get();
        if (owner == null || adapter == null) {
            return;
        }
        owner.onItemRangeMoved(adapter, data, fromPosition, toPosition, itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        final ChangeListener owner = ownerRef.get();
        final RecyclerView.Adapter adapter = adapterRef.get();
        if (owner == null || adapter == null) {
            return;
        }
        // The payload form goes to a separately named listener method, so listeners can tell it
        // apart from the plain range change.
        owner.onItemRangeChangedPayload(adapter, data, positionStart, itemCount, payload);
    }
}
