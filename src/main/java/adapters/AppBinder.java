package adapters;

import androidx.recyclerview.widget.RecyclerView;

public interface AppBinder {
    /**
     * Binds the model at adapter position pos; baseModel is untyped, so implementations must cast
     * it.
     */
    void bind(RecyclerView.Adapter adapter, int pos, Object baseModel);
}
