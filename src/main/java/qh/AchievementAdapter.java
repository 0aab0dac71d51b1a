/*
 * RecyclerView adapter for the achievement overview and the level list. Each AchievementItem's
 * viewType picks the layout and decides which views get bound. Views a layout lacks stay null in
 * the holder, so binding checks for null. Overview rows of types 1 to 4 build a nested badge list.
 * Level rows (type 7) are tinted and faded when locked, and play the shine once for levels reached
 * since the list was last seen.
 */
package qh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;
import com.zaldadex.stepcounter.common.widgets.SlideShineImageView;

import java.util.List;

import achievement.AchievementData;
import achievement.adapter.AchievementListAdapter;
import app.listener.OnItemClickListener;
import model.AchievementItem;
import recycler.ClickableAdapter;
import recycler.ClickableViewHolder;
import steptracker.stepcounter.pedometer.external.achievement.view.ProgressWithDividerView;

/**
 * Rows of the achievement overview (view types 0..4, one per achievement; 1..4 list their badges
 * through AchievementListAdapter) and of the level list
 * (6 summary, 7 a level, 8 share header, 9 footer).
 */
public class AchievementAdapter extends ClickableAdapter<AchievementAdapter.ItemHolder, OnItemClickListener> {
    /**
     * The caller's list itself, not a copy. Changes made to it later need a notify call before
     * they show.
     */
    private final List<AchievementItem> items;

    /**
     * Looks up every view any of the layouts might have. In a layout without that id the field
     * stays null.
     */
    static class ItemHolder extends ClickableViewHolder<ItemHolder> {
        TextView title;
        TextView subtitle;
        TextView desc;
        TextView bottomDesc;
        ImageView fg;
        ProgressWithDividerView progress;
        RecyclerView list;

        ItemHolder(View itemView, AchievementAdapter adapter) {
            super(itemView, adapter);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            desc = itemView.findViewById(R.id.tv_desc);
            bottomDesc = itemView.findViewById(R.id.tv_bottom_desc);
            fg = itemView.findViewById(R.id.iv_fg);
            progress = itemView.findViewById(R.id.pd_progress);
            list = itemView.findViewById(R.id.rv_list);
            // Clicks on the whole row go to the holder as its click listener.
            itemView.setOnClickListener(this);
        }
    }

    public AchievementAdapter(Context context, List<AchievementItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item, so onCreateViewHolder and onBindViewHolder both use
        // the item's viewType.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id;
        // Types 6 to 9 have their own layouts. Every other type, such as 0 to 4, 10, 11 or 12,
        // uses the category layout.
        switch (viewType) {
            case 6:
                id = R.layout.item_achievement_detail_header_common;
                break;
            case 7:
                id = R.layout.item_achievement_level;
                break;
            case 8:
                id = R.layout.item_achievement_detail_header_share;
                break;
            case 9:
                id = R.layout.item_achievement_detail_footer;
                break;
            default:
                id = R.layout.item_achievement_category;
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(id, parent, false), this);
    }

    /** Shows text, or hides the view when there is none. */
    private static void setText(TextView view, CharSequence text) {
        // Views the layout doesn't have are skipped.
        if (view == null) {
            return;
        }
        view.setText(text);
        // Null hides the view; an empty string still shows it, empty.
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        AchievementItem item = items.get(position);
        int type = item.getViewType();
        // The share header has nothing to bind.
        if (type == 8) {
            return;
        }
        if (type == 9) {
            // The footer binds only its bottom text and skips the rest.
            holder.bottomDesc.setText(item.getDescription());
            return;
        }
        if (type == 6) {
            // The summary shows the subtitle (e.g. "you're the best") as its title.
            setText(holder.title, item.getSubtitle());
        } else {
            setText(holder.title, item.getTitle());
            setText(holder.subtitle, item.getSubtitle());
        }
        setText(holder.desc, item.getDescription());
        if (holder.progress != null) {
            // Rows without a level (progress 0 and no description) and shares (-1) show no bar.
            boolean show = item.getDescription() != null && item.getProgress() >= 0 && type != 7;
            holder.progress.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                // The summary's bar has 4 segments; other rows have one.
                holder.progress.setProgressSegments(type == 6 ? 4 : 1, item.getProgress());
            }
        }
        if (holder.fg != null) {
            // A badge of 0 means no icon, so the view is hidden rather than left showing a
            // recycled image.
            holder.fg.setVisibility(item.getBadge() != 0 ? View.VISIBLE : View.GONE);
            if (item.getBadge() != 0) {
                holder.fg.setImageResource(item.getBadge());
            }
        }
        if (holder.list != null && type >= 1 && type <= 4) {
            // An achievement's row lists its badges, one per level, scrolled up to the next one to unlock.
            Context context = holder.itemView.getContext();
            // A new badge adapter is built on every bind, from the data of this row's
            // achievementType.
            AchievementListAdapter badges = new AchievementListAdapter(AchievementData.load(context, item.achievementType));
            holder.list.setVisibility(View.VISIBLE);
            holder.list.setAdapter(badges);
            // Scrolls to the position findNextLockedPosition returns.
            holder.list.smoothScrollToPosition(badges.findNextLockedPosition(context));
        }
        if (type == 7) {
            // Locked levels are painted over and faded; the date line shows only for reached ones.
            boolean reached = item.isReached();
            if (reached) {
                // Both branches set the filter and alpha, so a recycled holder doesn't keep a
                // locked row's white filter or fade on a reached level.
                holder.fg.setColorFilter(null);
            } else {
                holder.fg.setColorFilter(0xFFFFFFFF);
            }
            holder.itemView.setAlpha(reached ? 1f : 0.5f);
            // The date line also needs showMeta, not only a reached level.
            holder.title.setVisibility(reached && item.isShowMeta() ? View.VISIBLE : View.GONE);
            if (holder.fg instanceof SlideShineImageView) {
                SlideShineImageView shine = (SlideShineImageView) holder.fg;
                shine.setShowAnimate(item.isNewlyReached());
                shine.startAnimate();
                // Cleared after the first bind, so scrolling back to this row doesn't play the
                // shine again.
                item.setNewlyReached(false);
            }
        }
    }
}
