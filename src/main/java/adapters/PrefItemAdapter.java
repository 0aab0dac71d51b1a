/*
 * Supplies the layouts, view binding and click routing for the settings-style list rows whose view
 * types are 16, 17, 18, 15, 31, 32 and 35. getItemViewType returns each item's getState value.
 * That same number selects the layout in customLayoutRes, configures the holder in PrefViewHolder
 * and picks the branch in bindItem, so a new row type has to be added in all three switches.
 * Clicks first go to ListHelper.showPT, then to the base holder, and then to the AppBinder stored
 * by setListener. Types 15, 18 and 35 get a layout but are neither bound nor clickable.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.model.ListItem2;

import app.util.WorkoutUtils;

import app.today.ListHelper;
import app.today.SettingsFragment2;

import java.util.List;

public class PrefItemAdapter extends SettingsAdapter<PrefItemAdapter.PrefViewHolder> {
    public PrefItemAdapter(Context context, List<ListItem2> items) {
        super(context, items);
    }

    @Override
    public int customLayoutRes(int viewState, int viewId) {
        switch (viewState) {
            case 31:
                return R.layout.item_plan_trial2;
            case 15:
                return R.layout.item_pref_divider_padding;
            case 35:
                return R.layout.layout_space_dp16;
            case 18:
                return R.layout.item_pref_divider_8;
            case 16:
                return R.layout.item_pref_achievements;
            case 32:
                return R.layout.item_achievements;
            case 17:
                return R.layout.item_pref_step_info_report;
            default:
                return viewId;
        }
    }

    @Override
    public void setListener(AppBinder listener) {
        // Stores the binder in the inherited listener field, which PrefViewHolder.onClick reads on
        // every click; while it is null, clicks do nothing past the base handler.
        this.listener = listener;
    }

    @Override
    public void bindItem(PrefViewHolder holder, ListItem2 listItem2, int itemId) {
        final int actionRes;

        // The switch uses the holder's own viewType, fixed when the holder was created, rather
        // than re-reading the item's state.
        switch (holder.viewType) {
            case 16:
                // getDepth and getSpacing are used as drawable resource ids; zero means no icon,
                // and the view is then set to GONE so it takes no space.
                actionRes = listItem2.getDepth();
                if (actionRes != 0) {
                    holder.actionIcon.setImageResource(actionRes);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.actionIcon.setVisibility(View.GONE);
                }
                int markerRes = listItem2.getSpacing();
                if (markerRes != 0) {
                    holder.markerIcon.setImageResource(markerRes);
                    holder.markerIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.markerIcon.setVisibility(View.GONE);
                }
                break;
            case 17:
                String[] statText = listItem2.getChoices();
                // Only an array of exactly five strings is applied. For a null or differently
                // sized array the five views keep whatever text a recycled holder last showed.
                if (statText != null && statText.length == 5) {
                    holder.stepText.setText(statText[0]);
                    holder.kcalText.setText(statText[1]);
                    holder.distanceText.setText(statText[2]);
                    holder.stepLabel.setText(statText[3]);
                    holder.distanceLabel.setText(statText[4]);
                }
                break;
            case 31:
                holder.titleView.setText(listItem2.getDescription());
                Object payload = listItem2.getPayload();
                if (payload instanceof SettingsFragment2.CountdownTextUpdater) {
                    SettingsFragment2.CountdownTextUpdater updater = (SettingsFragment2.CountdownTextUpdater) payload;
                    // The updater is given the value view and run once right away, so the
                    // countdown text appears at bind time instead of after its first tick.
                    updater.bind(holder.valueView);
                    updater.run();
                } else {
                    CharSequence summary = listItem2.getSummary();
                    // This is a reference comparison. The text and styling are reapplied only when
                    // a different CharSequence object arrives, so rebinding the same summary
                    // object skips both.
                    if (holder.valueView.getText() != summary) {
                        holder.valueView.setText(summary);
                        WorkoutUtils.applyTextViewStateX(holder.valueView, true);
                    }
                }
                break;
            case 32:
                holder.valueView.setText(listItem2.getSummary());

                break;
            default:
                break;
        }
    }

    @Override
    public PrefViewHolder createCustomHolder(View itemView, int viewType) {
        return new PrefViewHolder(itemView, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's state doubles as the RecyclerView view type, so items with equal state share
        // recycled holders.
        return items.get(position).getState();
    }

    public class PrefViewHolder extends ItemViewHolder {
        TextView distanceText;
        TextView kcalText;
        TextView distanceLabel;
        TextView stepText;
        TextView stepLabel;

        PrefViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // All five step-report views are looked up for every view type. In layouts that lack
            // them they are null, and only the type-17 branch of bindItem touches them.
            this.stepText = (TextView) itemView.findViewById(R.id.data_step);
            this.kcalText = (TextView) itemView.findViewById(R.id.data_kcal);
            this.distanceText = (TextView) itemView.findViewById(R.id.data_distance);
            this.stepLabel = (TextView) itemView.findViewById(R.id.tv_label_step);
            this.distanceLabel = (TextView) itemView.findViewById(R.id.tv_label_distance);

            switch (viewType) {
                // The cases fall through deliberately. Type 32 gets a bold title plus the type-31
                // value styling, and 32, 31, 16 and 17 all become clickable. No other type
                // registers a click listener.
                case 32:
                    WorkoutUtils.applyTextViewStateY(titleView, true);

                    titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                    //fall

                case 31:
                    WorkoutUtils.applyTextViewStateX(valueView, false);
                    //fall

                case 16:
                case 17:
                    itemView.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // When showPT returns true the click is treated as handled, and neither the base
            // handler nor the listener runs.
            if (!ListHelper.showPT(v, getAdapterPosition())) {
                super.onClick(v);
                if (listener != null) {
                    int viewType = getItemViewType();
                    switch (viewType) {
                        case 16:
                        case 17:
                        case 31:
                        case 32:
                            // The binder receives this adapter and the current position. No view
                            // is passed, so receivers must work from the position alone.
                            listener.bind(PrefItemAdapter.this, getAdapterPosition(), null);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
