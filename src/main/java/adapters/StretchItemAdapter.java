/*
 * Supplies the layouts, binding and click handling for stretch-workout rows (type 29) and their
 * title rows (type 30), on top of SettingsAdapter. Only type-29 rows respond to clicks. A click
 * reaches the base holder first and then the AppBinder with this adapter and the row position. Any
 * other view type falls back to the base layout and gets no binding here.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.model.ListItem2;

import app.util.WorkoutUtils;

import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

import java.util.List;

public class StretchItemAdapter extends SettingsAdapter<StretchItemAdapter.StretchViewHolder> {
    public StretchItemAdapter(Context context, List<ListItem2> items) {
        super(context, items);
    }

    @Override
    public int customLayoutRes(int viewState, int viewId) {
        switch (viewState) {
            case 29:
                return R.layout.item_stretch_workout;
            case 30:
                return R.layout.item_stretch_title;
            default:
                return viewId;
        }
    }

    @Override
    public void bindItem(StretchViewHolder holder, ListItem2 item, int position) {
        switch (holder.viewType) {
            case 29:
                // The icon is bound only when the layout supplies a WarmupActionImageView. With no
                // listener it shows a static image, using getMinWidth as a drawable id; otherwise
                // the listener drives its warm-up action.
                if (holder.iconView instanceof WarmupActionImageView) {
                    if (item.getListener() == null) {
                        holder.iconView.setImageResource(item.getMinWidth());
                    } else {
                        ((WarmupActionImageView) holder.iconView).setWarmUpAction(item.getListener());
                    }
                }
                holder.titleView.setText(item.getDescription());
                holder.descriptionView.setText(item.getHint());
                break;
            case 30:
                holder.titleView.setText(item.getDescription());
                break;
        }
    }

    @Override
    public StretchViewHolder createCustomHolder(View itemView, int viewType) {
        return new StretchViewHolder(itemView, viewType);
    }

    class StretchViewHolder extends ItemViewHolder {
        public StretchViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // Text styling is applied once per holder here, not on each bind, because the view
            // type of a holder never changes.
            switch (viewType) {
                case 29:
                    itemView.setOnClickListener(this);
                    WorkoutUtils.applyTextViewStateX(titleView, true);
                    WorkoutUtils.applyTextViewStateX(descriptionView, true);
                    return;
                case 30:
                    WorkoutUtils.applyTextViewStateX(titleView, true);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The view type is checked again, so a holder of another type that received a click
            // still would not notify the binder.
            if (listener != null && getItemViewType() == 29) {
                listener.bind(StretchItemAdapter.this, getAdapterPosition(), null);
            }
        }
    }
}
