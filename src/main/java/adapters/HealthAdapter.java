/*
 * Renders a mixed health dashboard list in which each PickerItem chooses its own row kind through
 * getTitleRes. The kinds are water cups (0), weight chart (1), BMI (2), daily suggestion (3) and
 * daily entry (4). onCreateViewHolder picks a layout per kind, a single holder class looks up
 * every known child view, and onBindViewHolder fills only the views that kind uses. Taps on
 * buttons, water cups or the whole entry row all reach the one AppBinder set through
 * setItemClickListener. The third argument tells them apart.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.PickerItem;

import com.kaixin.zouzou.R;

import java.util.List;

import steptracker.stepcounter.pedometer.widgets.HealthBMILayout;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;

public class HealthAdapter extends RecyclerView.Adapter<HealthAdapter.HealthViewHolder> {

    /**
     * Read by the holders at click time, so it can be set before or after rows exist.
     */
    AppBinder listener;

    private List<PickerItem> items;

    public HealthAdapter(Context context, List<PickerItem> items) {
        this.items = items;
    }

    /**
     * One holder serves every row kind, and viewType records which kind it was built for.
     */
    class HealthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, WaterCupLayout.OnCupClickListener {
        TextView titleView; // 标题
        TextView descView;
        TextView valueText;
        int viewType;

        TextView actionView;
        TextView currentDataView;
        TextView lastDataView;
        e4.CombinedChart chart;

        ImageView coachIcon;
        ImageView nextIcon;
        TextView gotItView;
        TextView viewNowView;

        WaterCupLayout waterCup;
        HealthBMILayout bmiLayout;

        public HealthViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            // Every id is looked up whatever the layout, so views missing from a given layout stay
            // null. Only the views used by that row kind may be touched when binding.
            titleView = itemView.findViewById(R.id.tv_title);
            valueText = itemView.findViewById(R.id.tv_value);
            actionView = itemView.findViewById(R.id.tv_action);
            currentDataView = itemView.findViewById(R.id.tv_current_data);
            lastDataView = itemView.findViewById(R.id.tv_last_data);
            chart = itemView.findViewById(R.id.cc_weight);
            coachIcon = itemView.findViewById(R.id.iv_coach);
            nextIcon = itemView.findViewById(R.id.iv_next);
            gotItView = itemView.findViewById(R.id.tv_got_it);
            viewNowView = itemView.findViewById(R.id.tv_view_now);
            descView = itemView.findViewById(R.id.tv_desc);

            // The water and BMI rows use a custom layout as their root view, so their holders are
            // recognised by the root's type rather than by an id lookup.
            if (itemView instanceof WaterCupLayout) {
                waterCup = (WaterCupLayout) itemView;
                waterCup.setmListener(this);
            } else if (itemView instanceof HealthBMILayout) {
                bmiLayout = (HealthBMILayout) itemView;
            }

            if (actionView != null) {
                actionView.setOnClickListener(this);
            }

            if (nextIcon != null) {
                nextIcon.setOnClickListener(this);
            }

            if (gotItView != null) {
                gotItView.setOnClickListener(this);
            }

            if (viewNowView != null) {
                viewNowView.setOnClickListener(this);
            }

            // the daily entry row is clickable as a whole
            if (viewType == 4) {
                itemView.setOnClickListener(this);
            }

        }

        @Override
        public void onCupClick(int index) {
            // Cup taps are forwarded only for water rows. The third argument is the cup index as
            // an Integer.
            if (listener != null && getItemViewType() == 0) {
                listener.bind(HealthAdapter.this, getAdapterPosition(), index);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                final int viewId = v.getId();
                // The whole row reports "all", the action text reports "action", and any other
                // registered view reports its int id. The listener can tell these apart by the
                // argument's type.
                if (v == itemView) {
                    listener.bind(HealthAdapter.this, getAdapterPosition(),
                            "all");
                } else if (viewId == R.id.tv_action) {
                    listener.bind(HealthAdapter.this, getAdapterPosition(),
                            "action");
                } else {
                    listener.bind(HealthAdapter.this, getAdapterPosition(), viewId);
                }
            }
        }

    }


    @Override
    public void onBindViewHolder(HealthViewHolder holder, int position) {
        final PickerItem item = items.get(position);
        switch (holder.viewType) {
            case 0: // water cups
                // The item's tag must be a String or null here, or the cast throws.
                holder.waterCup.setCups(item.getWeight(), item.getChoices(), (String) item.getTag());
                holder.valueText.setText(item.getTitle());
                break;
            case 1: // weight chart
                // Needs at least two choices: the first is the current value and the second the
                // previous one.
                CharSequence[] lines = item.getChoices();
                holder.currentDataView.setText(lines[0]);
                holder.lastDataView.setText(lines[1]);
                Object tag = item.getTag();
                // If the tag is an Object[], it must have at least two slots. Slot 0 is chart
                // data, and slot 1 is an Integer background resource for the previous-value text.
                // Slots of any other type are skipped.
                if (tag instanceof Object[]) {
                    Object[] objects = (Object[]) tag;
                    if (objects[0] instanceof g4.ChartData) {
                        holder.chart.setData((g4.ChartData) objects[0]);
                        holder.chart.setVisibleXRange(30);
                    }

                    if (objects[1] instanceof Integer) {
                        holder.lastDataView.setBackgroundResource((Integer) objects[1]);
                    }
                }

                break;
            case 2: // BMI
                // An empty subtitle keeps whatever title the layout already shows.
                if (!TextUtils.isEmpty(item.getSubtitle())) {
                    holder.titleView.setText(item.getSubtitle());
                }
                holder.bmiLayout.setBmiValue(item.getRatio());
                holder.valueText.setText(item.getTitle());
                break;
            case 3: // daily suggestion
                holder.descView.setText(item.getSummary());
                break;
            case 4: // daily entry
                holder.titleView.setText(item.getSubtitle());
                holder.descView.setText(item.getSummary());
                // getColor() is used as a drawable resource id for the icon.
                holder.coachIcon.setImageResource(item.getColor());
                break;
            default:
                break;
        }
    }

    @Override
    public HealthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The water layout is the fallback, so an unknown type still inflates. onBindViewHolder
        // then leaves it unbound.
        int resource = R.layout.item_health_water;
        switch (viewType) {
            case 2:
                resource = R.layout.item_health_bmi;
                break;
            case 1:
                resource = R.layout.item_health_weight_chart;
                break;
            case 3:
                resource = R.layout.item_health_daily_new;
                break;
            case 4:
                resource = R.layout.item_health_daily_entry;
                break;
            default:
                break;

        }
        View view = inflater.inflate(resource, parent, false);
        return new HealthViewHolder(view, viewType);
    }

    public void setItemClickListener(AppBinder listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // getTitleRes() must return one of 0 to 4 to get a matching layout and binding.
        return items.get(position).getTitleRes();
    }
}
