package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.OnItemClickListener;

/**
 * An adapter whose rows report clicks to one listener: the adapter, the row's position and the
 * clicked view.
 */
public abstract class ClickableAdapter<VH extends ClickableViewHolder<VH>, L extends OnItemClickListener> extends RecyclerView.Adapter<VH> {
    protected L listener;

    public void setOnItemClickListener(L listener) {
        this.listener = listener;
    }

    void onItemClick(VH holder, View view) {
        if (listener != null) {
            listener.onItemClick(this, holder.getAdapterPosition(), view);
        }
    }
}
