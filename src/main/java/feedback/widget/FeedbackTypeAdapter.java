/*
 * Shows each FeedbackType's text in the style's ticked or unticked colours and background. A tap
 * flips the ticked flag in the shared array, redraws that chip and tells the listener its
 * position. The state lives in the array entries, so the caller reads the ticked reasons from the
 * same array.
 */
package feedback.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

/**
 * The reason chips of the feedback form; a tap ticks or unticks a reason and tells the listener.
 */
public class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackTypeAdapter.Holder> {

    public interface Listener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.feedback_reason);
        }
    }

    private final FeedbackType[] items;
    private final Listener listener;
    private final FeedbackStyle style;

    public FeedbackTypeAdapter(FeedbackType[] items, Listener listener, FeedbackStyle style) {
        this.items = items;
        this.listener = listener;
        this.style = style;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_item_reason, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        FeedbackType item = items[position];
        holder.text.setText(item.getText());
        int background = item.isChecked() ? style.checkedBackground : style.normalBackground;
        // Zero means no drawable, so setBackgroundResource is skipped and the view keeps the
        // background it already has.
        if (background != 0) {
            holder.text.setBackgroundResource(background);
        }
        holder.text.setTextColor(item.isChecked() ? style.checkedTextColor : style.normalTextColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // The flag flips before notifyItemChanged so the rebind draws the new state, and
                // before the listener call so the listener sees it too.
                items[index].setChecked(!items[index].isChecked());
                notifyItemChanged(index);
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list.
        return items == null ? 0 : items.length;
    }
}
