/*
 * Binds a list of DualValue entries to rows holding a title and a status image. It also forwards
 * row taps to an AppBinder set through setItemClickListener. The list is held by reference, so the
 * owner's later edits to it take effect only after the owner notifies the adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.DualValue;

import com.kaixin.zouzou.R;

import java.util.ArrayList;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {


    /**
     * An inner (non-static) class, so onClick can read the adapter's listener field when the tap
     * happens. A listener set after rows were created is still used.
     */
    class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView; // 标题
        private ImageView statusView;

        public DayViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            statusView = itemView.findViewById(R.id.iv_status);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition is read at click time, so the reported position reflects any
                // later moves. The clicked view itself is passed as the third argument.
                listener.bind(DayAdapter.this, getAdapterPosition(), v);
            }
        }

    }

    private AppBinder listener;
    private ArrayList<DualValue> days;
    private Context context;

    public DayAdapter(Context context, ArrayList<DualValue> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        final DualValue item = days.get(position);
        holder.titleView.setText(item.name);
        // getValue() is used directly as a drawable resource id.
        holder.statusView.setImageResource(item.getValue());
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context, not the parent's.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_days, parent, false);
        return new DayViewHolder(inflate);
    }

    public void setItemClickListener(AppBinder listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so onBindViewHolder is never reached with a null list.
        if (days == null) return 0;
        return days.size();
    }


}
