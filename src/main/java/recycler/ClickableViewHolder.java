package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of a ClickableAdapter; set it as click listener of the views that report clicks. */
public class ClickableViewHolder<VH extends ClickableViewHolder<VH>> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final ClickableAdapter<VH, ?> adapter;

    public ClickableViewHolder(View itemView, ClickableAdapter<VH, ?> adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        adapter.onItemClick((VH) this, v);
    }
}
