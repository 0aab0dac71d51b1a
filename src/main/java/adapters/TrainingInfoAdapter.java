/*
 * Lists the steps of a training session as rows with an icon, a title and a formatted time or
 * repetition count, from a fixed list of WorkoutStats. The context is held weakly and used only to
 * inflate rows. The list is kept by reference, so changes the caller makes to it show after the
 * next bind.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.model.WorkoutStats;

import app.util.WorkoutUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class TrainingInfoAdapter extends RecyclerView.Adapter<TrainingInfoAdapter.TrainingInfoViewHolder> {
    WeakReference<Context> contextRef;
    List<WorkoutStats> items;

    public static class TrainingInfoViewHolder extends RecyclerView.ViewHolder {
        public View bottomLine;
        public ImageView icon;
        public TextView timeText;
        public TextView titleText;

        public TrainingInfoViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.iv_icon);
            this.titleText = (TextView) view.findViewById(R.id.tv_title);
            this.timeText = (TextView) view.findViewById(R.id.tv_time);
            this.bottomLine = view.findViewById(R.id.v_bottom_line);
        }
    }

    public TrainingInfoAdapter(Context context, List<WorkoutStats> items) {
        this.contextRef = new WeakReference<>(context);
        this.items = items;

    }

    /**
     * getCalories is used as the drawable id for the icon, and getDuration is passed straight to
     * setText for the title.
     */
    public void onBindViewHolder(TrainingInfoViewHolder holder, int position) {
        WorkoutStats item = this.items.get(position);
        holder.icon.setImageResource(item.getCalories());
        holder.titleText.setText(item.getDuration());

        // The reps value goes through formatTimeOrReps with the flag set to true before it is
        // displayed.
        String second = WorkoutUtils.formatTimeOrReps(item.getReps(), true);
        holder.timeText.setText(second);
        // INVISIBLE, rather than GONE, keeps the row height the same whether or not the bottom
        // line is shown.
        holder.bottomLine.setVisibility(item.isCompleted() ? View.VISIBLE : View.INVISIBLE);
    }

    public TrainingInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the weakly held context, not from the parent, so it requires
        // that context to still be alive while rows are created.
        View itemView = LayoutInflater.from(this.contextRef.get()).inflate(R.layout.item_training_info, parent, false);
        return new TrainingInfoViewHolder(itemView);
    }

    public int getItemCount() {
        return this.items.size();
    }
}
