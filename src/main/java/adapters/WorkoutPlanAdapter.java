/*
 * Shows a workout plan as a flat list that mixes week-title CharSequences with TrainingRecord
 * days. The row type depends only on whether an item is a TrainingRecord. Title rows show an icon
 * only when another week follows, and day rows show a day-of-week label, up to two timed segments
 * and a status marker. Clicks go to the AppBinder given at construction. updateItems swaps the
 * whole list and redraws.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.TrainingRecord;
import app.util.WorkoutUtils;

import com.kaixin.zouzou.R;

import java.util.List;

public class WorkoutPlanAdapter extends RecyclerView.Adapter<WorkoutPlanAdapter.WorkoutPlanViewHolder> {

    List<Object> items;
    /**
     * The number of day rows that follow each week title. The title icon and the day-label
     * arithmetic both depend on it, and a value of 0 would make the modulo throw.
     */
    int daysPerWeek;
    /**
     * Resolved once in the constructor so binding does not look up colours for every row.
     */
    final int whiteColor;
    final int dark10Color;

    AppBinder listener;

    class WorkoutPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView; // 标题
        TextView walkTimeView;
        TextView fastTimeView;
        ImageView iconView;
        ImageView walkIcon;
        ImageView fastIcon;
        ImageView markerIcon;

        WorkoutPlanViewHolder(View itemView, int viewType) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            walkTimeView = itemView.findViewById(R.id.tv_walk_time_data);
            fastTimeView = itemView.findViewById(R.id.tv_fast_time_data);
            walkIcon = itemView.findViewById(R.id.iv_walk_icon);
            fastIcon = itemView.findViewById(R.id.iv_fast_icon);
            markerIcon = itemView.findViewById(R.id.iv_marker);
            iconView = itemView.findViewById(R.id.iv_icon);

            switch (viewType) {
                case 1: // week title
                    // Title rows react only to their icon, while day rows react anywhere on the
                    // row.
                    iconView.setOnClickListener(this);
                    break;
                case 0: // workout day
                    itemView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // No extra data is passed, so the listener must work from the position and the
                // item at it.
                listener.bind(WorkoutPlanAdapter.this, getAdapterPosition(), null);
            }
        }

    }

    public WorkoutPlanAdapter(Context context, List<Object> items, int daysPerWeek, AppBinder listener) {
        this.items = items;
        this.daysPerWeek = daysPerWeek;
        whiteColor = ContextCompat.getColor(context, R.color.white);
        dark10Color = ContextCompat.getColor(context, R.color.dark_10);

        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WorkoutPlanViewHolder holder, int position) {

        Context context = holder.itemView.getContext();

        final int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 1:
                // Any item that is not a TrainingRecord is cast to CharSequence, so other types
                // would throw here.
                final CharSequence charSequence = (CharSequence) items.get(position);
                holder.titleView.setText(charSequence);
                // Assumes each title is followed by exactly daysPerWeek days. With daysPerWeek 3
                // and 8 items, the title at 0 gives 4 < 7 and shows the icon, while the title at 4
                // gives 8 < 7 and hides it.
                int nextTitlePosition = position + daysPerWeek + 1;
                final int size = items.size() - 1;
                if (nextTitlePosition < size) {
                    holder.iconView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
                break;
            case 0:
                final TrainingRecord trainingItem = (TrainingRecord) items.get(position);
                // Maps a running day number into 1..daysPerWeek. For example, target 5 with 3 days
                // per week gives (4 % 3) + 1 = 2.
                final int value = (trainingItem.getTarget() - 1) % daysPerWeek + 1;
                String dayText = context.getString(R.string.day_index, String.valueOf(value));
                holder.titleView.setText(dayText);

                holder.walkIcon.setImageResource(R.drawable.ic_wp_walk_normal);
                final int type1Count = trainingItem.getType1Count();
                String timeText = WorkoutUtils.formatTimeOrReps(type1Count, true);
                holder.walkTimeView.setText(timeText);

                // Visibility is reset first because a recycled holder may have been hidden by an
                // earlier bind.
                holder.fastIcon.setVisibility(View.VISIBLE);
                holder.fastTimeView.setVisibility(View.VISIBLE);
                final int type2Count = trainingItem.getType2Count();
                // Fast walking takes priority for the second slot. Cool-down is shown only when
                // there is no fast time.
                if (type2Count > 0) {
                    holder.fastIcon.setImageResource(R.drawable.ic_wp_walk_fast);
                    String timeText1 = WorkoutUtils.formatTimeOrReps(type2Count, true);
                    holder.fastTimeView.setText(timeText1);
                } else {
                    final int type3Count = trainingItem.getType3Count();
                    if (type3Count > 0) {
                        holder.fastIcon.setImageResource(R.drawable.ic_wp_cool_down);
                        String timeText1 = WorkoutUtils.formatTimeOrReps(type3Count, true);
                        holder.fastTimeView.setText(timeText1);
                    } else {
                        // INVISIBLE rather than GONE keeps the row's layout width the same when
                        // there is no second segment.
                        holder.fastIcon.setVisibility(View.INVISIBLE);
                        holder.fastTimeView.setVisibility(View.INVISIBLE);
                    }
                }

                // Reset to the unselected background first, so recycled holders don't keep a
                // previous row's state.
                holder.markerIcon.setBackgroundResource(R.drawable.shape_workout_bg_unselect);
                if (trainingItem.selected) {
                    holder.markerIcon.setImageResource(R.drawable.ic_workout_status_check);
                    holder.markerIcon.setBackgroundResource(R.drawable.shape_workout_bg_select);
                } else {
                    holder.markerIcon.setImageResource(R.drawable.ic_workout_status_arrow);
                }
                // A completed day always gets the selected marker background, whether or not it is
                // selected.
                if (trainingItem.isCompleted()) {
                    holder.itemView.setBackgroundResource(R.drawable.plan_workout_bg1);
                    holder.markerIcon.setBackgroundResource(R.drawable.shape_workout_bg_select);
                    holder.titleView.setTextColor(dark10Color);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.plan_workout_bg0);
                    holder.titleView.setTextColor(whiteColor);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public WorkoutPlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Every type other than 1 uses the workout-day layout.
        int resource = R.layout.item_plan_workout;
        switch (viewType) {
            case 1:
                resource = R.layout.item_plan_week_title;
                break;

            default:
                break;

        }

        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        return new WorkoutPlanViewHolder(view, viewType);
    }

    /**
     * Replaces the list reference rather than copying it, and redraws every row because the
     * positions of the week titles may have changed.
     */
    public void updateItems(List<Object> workouts, int perWeek) {
        this.items = workouts;
        this.daysPerWeek = perWeek;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object trainingItem = items.get(position);
        // workout days are type 0, week titles type 1
        if (trainingItem instanceof TrainingRecord) {
            return 0;
        } else {
            return 1;
        }
    }
}
