/*
 * Shows a mixed list of ListItem cards in a RecyclerView, using each item's sort order as the row
 * type. onCreateViewHolder maps the type to a layout: 1 to 4 and 9 have their own, and any other
 * value gets the title layout. The holder looks up every view it could need, and views absent from
 * the layout stay null. onBindViewHolder then fills only the views that type's layout has. Binding
 * types 2 and 3 also logs display events through UvTracker, depending on subscription and config.
 * Clicks on a card's clickable views go to the AppBinder with the adapter, the position and the
 * tapped view.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.analytics.AnalyticsEvent;
import app.analytics.TrackEvent;
import app.analytics.UvTracker;
import app.core.AppConfig;
import app.exercise2.ExerciseStateManager;
import app.model.ListItem;
import app.today.PlanPage;
import app.util.ViewHelper;
import app.util.WorkoutUtils;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
    AppBinder clickListener;
    List<ListItem> items;

    public PlanAdapter(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        ListItem item = this.items.get(position);
        Context context = holder.itemView.getContext();
        TrackEvent payEv;
        // Declared outside the switch but set only in case 3. It stays null for the other types.
        AnalyticsEvent entryShowEv = null;
        switch (item.getSortOrder()) {
            case 0:
                // Type 0 uses the title layout, where the two icons may be missing, hence the null
                // checks before setting their images.
                holder.titleText.setText(item.getBadgeCount());
                if (holder.iconImage != null) {
                    holder.iconImage.setImageResource(item.getColorRes());
                }
                if (holder.icon2Image != null) {
                    holder.icon2Image.setImageResource(item.getBackgroundRes());
                    return;
                }
                return;
            case 1:
                // A loaded bitmap takes priority over the icon resource. The resource fills the
                // background only when no bitmap is attached.
                if (item.getImage() == null) {
                    holder.bgImage.setImageResource(item.getIconRes());
                } else {
                    holder.bgImage.setImageBitmap(item.getImage());
                }
                holder.titleText.setText(item.getBadgeCount());
                holder.descText.setText(item.getPrimaryText());
                holder.progressLabel.setText(item.getSecondaryText());
                holder.progressText.setText(item.getFooterText());
                // The progress bar is driven by the item's text colour field, as the code stands.
                holder.progressBar.setProgress(item.getTextColor());
                return;
            case 2:
                // The plan pay entry display is logged only for users who are not subscribed.
                boolean isPayer = ExerciseStateManager.getInstance(context).isSubscribed();
                if (!isPayer) {
                    UvTracker.trackOnceWithLabel(context, TrackEvent.IAP_PlanEntryPay, AnalyticsEvent.IAP_PlanPay_Show);
                }

                if (item.getImage() == null) {
                    holder.bgImage.setImageResource(item.getIconRes());
                } else {
                    holder.bgImage.setImageBitmap(item.getImage());
                }
                holder.titleText.setText(item.getBadgeCount());
                // An action type of 0 means no override. The label captured from the layout is
                // restored, so a recycled holder does not keep another item's action text.
                if (item.getActionType() != 0) {
                    holder.action1Text.setText(item.getActionType());
                } else {
                    holder.action1Text.setText(holder.action1Default);
                }

                // A CountdownTask tag takes over the number text, both groups and the description.
                // Binding returns right after it runs, so the static group handling below never
                // overrides the countdown's views.
                Object tag = item.getTag();
                if (tag instanceof PlanPage.CountdownTask) {
                    PlanPage.CountdownTask countdown = (PlanPage.CountdownTask) tag;
                    countdown.attachTo(holder.numberText);
                    countdown.bindViews(holder.group1, holder.group2, holder.number1Text, holder.descText);
                    countdown.run();
                    return;
                }

                // Without a countdown, group 1 is hidden (8 is View.GONE). Group 2 is shown (0)
                // when there is primary text, and otherwise made invisible (4) so it still keeps
                // its space.
                ViewHelper.setGroupVisibility(holder.group1, 8);
                if (item.getPrimaryText() != null) {
                    holder.descText.setText(item.getPrimaryText());
                    ViewHelper.setGroupVisibility(holder.group2, 0);
                    return;
                }
                ViewHelper.setGroupVisibility(holder.group2, 4);
                return;
            case 3:
                // The entry display event is used only when the config is not limited to the
                // weekly plan.
                boolean isIapShow = AppConfig.isWeeklyPlanOnly(context);
                if (!isIapShow) {
                    entryShowEv = AnalyticsEvent.IAP_StrEtyPay_Show;
                }
                payEv = null;
                // Only non-subscribers get the purchase-class event, so subscribers log at most
                // the entry event below.
                boolean isPayerType2 = ExerciseStateManager.getInstance(context).isSubscribed();
                if (!isPayerType2) {
                    payEv = TrackEvent.IAP_PurchaseClass;
                }
                TrackEvent ev = null;
                AnalyticsEvent aEv = null;
                // The plan icon picks a class-specific entry event and display event. Any other
                // icon leaves both null, so neither class-specific log fires.
                switch (item.getIconRes()) {
                    case R.drawable.ic_plan_fat_burning:
                        ev = TrackEvent.IAP_StrEntryPay5;
                        aEv = AnalyticsEvent.IAP_Purchase_Class_5_Show;
                        break;
                    case R.drawable.ic_plan_morning:
                    case R.drawable.ic_plan_morning_man:
                        ev = TrackEvent.IAP_StrEntryPay;
                        aEv = AnalyticsEvent.IAP_Purchase_Class_1_Show;
                        break;
                    case R.drawable.ic_plan_night:
                        ev = TrackEvent.IAP_StrEntryPay2;
                        aEv = AnalyticsEvent.IAP_Purchase_Class_2_Show;
                        break;
                    case R.drawable.ic_plan_no_double_chin:
                        ev = TrackEvent.IAP_StrEntryPay4;
                        aEv = AnalyticsEvent.IAP_Purchase_Class_4_Show;
                        break;
                    case R.drawable.ic_plan_only_abs:
                        ev = TrackEvent.IAP_StrEntryPay6;
                        aEv = AnalyticsEvent.IAP_Purchase_Class_6_Show;
                        break;
                    case R.drawable.ic_plan_slim_face:
                        ev = TrackEvent.IAP_StrEntryPay3;
                        aEv = AnalyticsEvent.IAP_Purchase_Class_3_Show;
                        break;
                }
                // Both the icon event and the entry display event are needed. For example, a
                // morning plan shown when the config is not weekly-plan-only logs IAP_StrEntryPay
                // with IAP_StrEtyPay_Show, whether or not the user is subscribed.
                if (!(ev == null || entryShowEv == null)) {
                    UvTracker.trackOnceWithLabel(context, ev, entryShowEv);
                }
                // Needs a non-subscriber and a recognised icon. For example, a night plan for a
                // free user logs IAP_PurchaseClass with IAP_Purchase_Class_2_Show.
                if (!(payEv == null || aEv == null)) {
                    UvTracker.trackOnceWithLabel(context, payEv, aEv);
                }
                holder.bgImage.setImageResource(item.getIconRes());
                holder.titleText.setText(item.getBadgeCount());
                return;
            case 4:
                // The tips card puts the subtitle into its title view and the title into its
                // description view.
                holder.title1Text.setText(item.getSubtitle());
                holder.desc1Text.setText(item.getTitle());
                holder.action1Text.setText(item.getActionType());
                return;
            case 9:
                holder.titleText.setText(item.getBadgeCount());
                return;
            default:
                return;
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        int layout;
        // Types 0, 5 to 8 and any other unlisted value fall to the default title layout.
        switch (type) {
            case 1:
                layout = R.layout.item_plan_workout_premium;

                break;
            case 2:
                layout = R.layout.item_plan_workout_free;

                break;
            case 3:
                layout = R.layout.item_plan_other_premium;

                break;
            case 4:
                layout = R.layout.item_plan_tips_card;

                break;
            case 9:
                layout = R.layout.item_plan_workout_feedback;

                break;
            default:
                layout = R.layout.item_plan_title;

                break;
        }
         // The type is passed on so the holder can wire type-specific click targets and styling.
         return new PlanViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), type);
    }

    public void setClickListener(AppBinder clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or an out-of-range position falls back to type 0, the title layout.
        return (this.items == null || this.items.size() <= position) ? 0 : this.items.get(position).getSortOrder();
    }

    class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Each view reference stays null when the inflated layout lacks that id, so every bind
         * path touches only the views its type's layout provides.
         */
        ImageView bgImage;
        ImageView iconImage;
        ImageView closeImage;
        TextView titleText;
        TextView descText;
        ImageView icon2Image;
        TextView progressLabel;
        TextView progressText;
        ProgressBar progressBar;
        TextView action1Text;
        /**
         * Holds the action text as inflated, so type 2 binds can restore it when the item gives no
         * action type.
         */
        CharSequence action1Default;
        TextView action2Text;
        TextView title1Text;
        TextView desc1Text;
        ImageView downArrowImage;
        /**
         * Used by type 2 cards to switch between the countdown views and the plain description.
         */
        Group group1,group2;
        TextView numberText,number1Text;

        public PlanViewHolder(View itemView, int type) {
            super(itemView);
            this.bgImage = (ImageView) itemView.findViewById(R.id.iv_bg);
            this.iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);
            // Each optional clickable child reports to the same onClick, which passes along the
            // tapped view so the AppBinder can tell the targets apart.
            if (this.iconImage != null) {
                this.iconImage.setOnClickListener(this);
            }
            this.icon2Image = (ImageView) itemView.findViewById(R.id.iv_icon2);
            if (this.icon2Image != null) {
                this.icon2Image.setOnClickListener(this);
            }
            this.titleText = (TextView) itemView.findViewById(R.id.tv_title);
            this.descText = (TextView) itemView.findViewById(R.id.tv_desc);
            this.downArrowImage = (ImageView) itemView.findViewById(R.id.iv_down_arrow);
            this.progressLabel = (TextView) itemView.findViewById(R.id.tv_progress_label);
            if (this.progressLabel != null) {
                // setTextSize(float) is in sp, so both progress texts are fixed at 14sp whatever
                // the layout sets. The label is also shown in capitals.
                this.progressLabel.setTextSize(14.0f);
                this.progressLabel.setAllCaps(true);
            }
            this.progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            if (this.progressText != null) {
                this.progressText.setTextSize(14.0f);
            }
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            this.action1Text = (TextView) itemView.findViewById(R.id.tv_action1);
            if (this.action1Text != null) {
                // Captured before any bind changes the text.
                this.action1Default = this.action1Text.getText();
                this.action1Text.setOnClickListener(this);
            }
            this.action2Text = (TextView) itemView.findViewById(R.id.tv_action2);
            if (this.action2Text != null) {
                this.action2Text.setOnClickListener(this);
            }
            if (this.titleText != null) {
                WorkoutUtils.applyTextViewStateX(this.titleText, true);
            }
            if (this.descText != null) {
                WorkoutUtils.applyTextViewStateX(this.descText, true);
            }
            this.title1Text = (TextView) itemView.findViewById(R.id.tv_title1);
            this.desc1Text = (TextView) itemView.findViewById(R.id.tv_desc1);
            this.closeImage = (ImageView) itemView.findViewById(R.id.iv_close);
            if (this.closeImage != null) {
                this.closeImage.setOnClickListener(this);
            }
            // The groups and number views exist only in layouts that have them. They are otherwise
            // null and are only used by type 2 with a countdown.
            group1 = itemView.findViewById(R.id.group_1);
            group2 = itemView.findViewById(R.id.group_2);

            numberText = itemView.findViewById(R.id.tv_number);
            if (numberText != null) {
                WorkoutUtils.applyTextViewStateX(numberText,false);
            }
            number1Text = itemView.findViewById(R.id.tv_number1);
            if (number1Text != null) {
                WorkoutUtils.applyTextViewStateX(number1Text,false);
            }

            // Type-specific wiring on top of the child listeners set above. Types 3 and 9 make the
            // whole card clickable, and type 4 restyles the action text. Types 1, 2 and 5 to 8
            // rely only on their child views.
            switch (type) {
                case 0:
                    if (this.iconImage != null) {
                        this.iconImage.setOnClickListener(this);
                        return;
                    }
                    return;
                case 1:
                case 2:
                case 5:
                case 6:
                case 7:
                case 8:
                    break;
                case 3:
                case 9:
                    itemView.setOnClickListener(this);
                    return;
                case 4:
                    WorkoutUtils.applyTextViewStateX(this.action1Text, true);
                    break;
                default:
                    return;
            }
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it may be set after holders are created.
            // Without one, taps do nothing.
            if (PlanAdapter.this.clickListener != null) {
                getItemViewType();
                PlanAdapter.this.clickListener.bind(PlanAdapter.this, getAdapterPosition(), v);
            }
        }
    }
}
