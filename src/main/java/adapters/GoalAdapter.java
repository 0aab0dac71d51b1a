/*
 * Shows a list of ItemState entries in a RecyclerView, using each entry's step as the row type.
 * Step 1 inflates the steps layout and any other step the goals layout. onBindViewHolder fills
 * only the views that the step uses. Taps on a row go to the AppBinder given to setClickListener,
 * together with this adapter, the row's adapter position and the tapped view.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.model.ItemState;
import app.util.WorkoutUtils;

import java.util.List;

public class GoalAdapter extends RecyclerView.Adapter<GoalAdapter.GoalViewHolder> {
    AppBinder clickListener;
    List<ItemState> goals;

    public GoalAdapter(List<ItemState> list) {
        this.goals = list;
    }

    @Override
    public void onBindViewHolder(GoalViewHolder holder, int position) {
        ItemState state = this.goals.get(position);
        // The background is set on every bind so that a recycled row never keeps the selected look
        // of an entry it showed before. Enabled entries get the selected background.
        int drawableRes = R.drawable.plan_goal_bg;
        if (state.isEnabled()) {
            drawableRes = R.drawable.plan_goal_bg_selected;
        }
        holder.itemView.setBackgroundResource(drawableRes);
        switch (state.getStep()) {
            case 0:
                // Step 0 rows use the min value as the icon's image resource, so it must hold a
                // drawable id. The max value and value fill the title and description.
                holder.iconImage.setImageResource(state.getMinValue());
                holder.titleText.setText(state.getMaxValue());
                holder.descText.setText(state.getValue());
                return;
            case 1:
                // Step 1 rows use the steps layout and only show the label as their title. Other
                // steps keep just the background set above.
                holder.titleText.setText(state.getLabel());
                return;
            default:
                return;
        }
    }

    @Override
    public GoalViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        int layout = R.layout.item_plan_goals;
        if (type == 1) {
            layout = R.layout.item_plan_steps;
        }
        return new GoalViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    public void setClickListener(AppBinder clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return this.goals != null ? this.goals.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a position past the end falls back to type 0, the goals layout.
        return (this.goals == null || this.goals.size() <= position) ? 0 : this.goals.get(position).getStep();
    }

    class GoalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconImage;
        TextView titleText;
        TextView descText;

        public GoalViewHolder(View itemView) {
            super(itemView);
            this.iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.descText = (TextView) itemView.findViewById(R.id.tv_desc);
            WorkoutUtils.applyTextViewStateX(this.titleText, true);
            // The whole row is clickable. The listener is read at click time, so setClickListener
            // can be called after holders already exist.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (GoalAdapter.this.clickListener != null) {
                getItemViewType();
                GoalAdapter.this.clickListener.bind(GoalAdapter.this, getAdapterPosition(), v);
            }
        }
    }
}
