/*
 * Binds a list of PlanSummary rows for a RecyclerView, using each row's getLevel() value as its
 * view type to pick one of several layouts (title, top, empty top, middle, bottom, divider,
 * order). onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills only
 * the views that layout has. Each holder forwards clicks on types 3, 4 and 6 as positions to the
 * adapter's OnItemClickListener. The adapter keeps the caller's list reference rather than a copy,
 * so the caller must notify it after changing the list.
 */
package app.daily.ui;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.core.AppConfig;
import app.course.PlanSummary;
import app.view.DensityUtils;
import app.download.ImageLoader;
import app.util.ViewHelper;
import common.util.ImageSpanHelper;
import androidx.core.content.res.ResourcesCompat;
import config.SwitchConfig;
import config.ThrottledClickListener;

import java.util.List;
import java.util.Locale;

/**
 * Category list adapter.
 * <p/>
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {
    /* a list of item */
    private List<PlanSummary> items;
    /* selects the title icon: 5 fast workout emoji, 4 muscle, 0 stretch emoji */
    private int mode;
    /**
     * Width limit for the title text of middle and bottom rows. It stays 0 until the first such
     * bind computes it, and is then reused for every later row.
     */
    private int maxTitleWidth;
    /**
     * Belongs to this adapter instance. Its holders read it at click time, so each list reports
     * clicks to the listener set on its own adapter.
     */
    private OnItemClickListener clickListener;

    /**
     * Initialization.
     *
     * @param items items
     * @param mode  mode 5: fast workout emoji, 4: muscle icon, 0: stretch emoji, others: no icon
     */
    public CategoryListAdapter(List<PlanSummary> items, int mode) {
        // The list is stored as given, not copied, so changes the caller makes show up on the next
        // bind.
        this.items = items;
        this.mode = mode;
    }

    // Create new views (invoked by the app layout manager)
    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        Context context = parent.getContext();
        // With no context nothing can be inflated, so null is returned as the holder.
        if (context == null) {
            return null;
        }
        // Level 0 and any level not listed below use the title layout; 1 is top, 2 empty top, 3
        // middle, 4 bottom, 5 divider and 6 order.
        int layoutId = R.layout.item_category_title;
        if (viewType == 1) {
            layoutId = R.layout.item_category_list_top;
        } else if (viewType == 3) {
            layoutId = R.layout.item_category_list_middle;
        } else if (viewType == 4) {
            layoutId = R.layout.item_category_list_bottom;
        } else if (viewType == 5) {
            layoutId = R.layout.item_daily_divider_15;
        } else if (viewType == 6) {
            layoutId = R.layout.item_category_list_order;
        } else if (viewType == 2) {
            layoutId = R.layout.item_category_top_empty;
        }
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CategoryViewHolder(itemView);
    }

    /**
     * Can be set or replaced after holders exist, because holders read the field on each click.
     */
    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    // bind views (invoked by the app layout manager)
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }
        // The view type is the item's level, so the branches below match the layouts chosen in
        // onCreateViewHolder; levels 2, 5 and 6 get no binding here.
        int type = getItemViewType(position);
        PlanSummary item = items.get(position);
        // Title rows put the subtitle in titleView and the title in descView, and add an icon span
        // to the title for modes 5, 4 and 0.
        if (type == 0) {
            holder.titleView.setText(item.getSubtitle());
            CharSequence title = item.getTitle();
            if (mode == 5) {
                // For mode 5 every newline in the title becomes "%s \n", so each line but the last
                // gets the "%s" marker that is passed along with the drawable and size 14; e.g.
                // "Fast\nBurn" becomes "Fast%s \nBurn".
                title = ImageSpanHelper.createSpannableWithImage(context, item.getTitle().replace("\n", "%s \n"),
                        ResourcesCompat.getDrawable(context.getResources(), R.drawable.img_fastworkout_emoji, null),
                        "%s", 14);
            } else if (mode == 4) {
                title = ImageSpanHelper.createSpannableWithImage(context, item.getTitle(),
                        ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_muscle, null),
                        "%s", 14);
            } else if (mode == 0) {
                title = ImageSpanHelper.createSpannableWithImage(context, item.getTitle(),
                        ResourcesCompat.getDrawable(context.getResources(), R.drawable.img_stretch_emoji, null),
                        "%s", 14);
            } else {
                // Modes without an icon show the plain title and stop here.
                holder.descView.setText(title);
                return;
            }
            holder.descView.setText(title);
        } else if (type == 1) {
            // Top rows only show the subtitle.
            holder.titleView.setText(item.getSubtitle());
        } else if (type == 3 || type == 4) {
            // only middle and bottom ui has these
            if (type == 3) {
                // Only middle rows get a background here; bottom rows keep the one from their
                // layout.
                holder.itemView.setBackgroundResource(R.drawable.bg_category_middle);
            }
            ImageLoader.loadDrawable(
                            context,
                            item.getImagePath()
                    )
                    .into(holder.iconView);
            // When the DailyShowCourseId switch is on, the duration is appended to the subtitle
            // with no separator, e.g. subtitle "Abs" and duration 7 give "Abs7".
            if (AppConfig.readAbBool(context, SwitchConfig.DailyShowCourseId)) {
                holder.titleView.setText(String.format(Locale.getDefault(), "%s%d",
                        item.getSubtitle(), item.getDuration()));
            } else {
                holder.titleView.setText(item.getSubtitle());
            }
            holder.descView.setText(item.getTitle());
            if (maxTitleWidth <= 0) {
                // Computed once from the screen, e.g. a screen width of 1080 with 159dp converting
                // to 477 gives (1080 - 477) * 2 = 1206.
                maxTitleWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 159.0f)) * 2;
            }
            // The first bind of a holder stores its layout text size in a tag, and later binds
            // restore that size first, so a size shrunk for an earlier long title on a recycled
            // view does not carry over.
            Object defaultTitleSize = holder.titleView.getTag(R.id.tv_title);
            if (defaultTitleSize instanceof Float) {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) defaultTitleSize);
            } else {
                holder.titleView.setTag(R.id.tv_title, holder.titleView.getTextSize());
            }
            float w = ViewHelper.measureTextWidth(holder.titleView);
            // Only titles measured wider than the limit are passed to shrinkTextToLines, with the
            // limit and the values 1, 3 and 0.
            if (maxTitleWidth < w) {
                ViewHelper.shrinkTextToLines(holder.titleView, holder.titleView.getText().toString(), 1, 3, maxTitleWidth, 0);
            }
        }
    }

    /**
     * On a null or empty list every position gets type 0; otherwise the position must lie inside
     * the list.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            return items.get(position).getLevel();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Inner rather than static, so the click handler can read the outer adapter's listener. Views
     * missing from a layout are left null by findViewById.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView iconView;
        TextView adjustOrderView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            adjustOrderView = (TextView) itemView.findViewById(R.id.tv_adjust_order);
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Only middle, bottom and order rows report clicks; title, top, divider and
                    // empty rows ignore them.
                    if (getItemViewType() == 4 || getItemViewType() == 3 || getItemViewType() == 6) {
                        Log.i("CategoryListAdapter-", "click categorylist item: " + getAdapterPosition());
                        if (clickListener != null) {
                            // The position is read at click time, so it reflects any moves since
                            // the row was bound.
                            clickListener.onItemClick(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    /**
     * On item click listener.
     */
    public interface OnItemClickListener {
        /**
         * To fire when the specified item is clicked.
         *
         * @param position index
         */
        void onItemClick(int position);
    }
}
