/*
 * Binds a list of AchievementItem objects into RecyclerView rows. Each item's own view type picks
 * both the layout inflated in onCreateViewHolder and the branch of onBindViewHolder that fills it.
 * getItemViewType reads that type from the item at the position, so the list alone decides row
 * kinds, and a null list gives zero rows. Header rows (types 10 and 12) show title, segmented
 * progress, description and badge; the footer (type 9) shows only a bottom description; body rows
 * (type 11) show a badge with an optional shine and a corner counter.
 */
package achievement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.widgets.SlideShineImageView;
import com.kaixin.zouzou.R;

import java.util.List;

import model.AchievementItem;
import recycler.ClickableAdapter;
import recycler.ClickableViewHolder;
import app.listener.OnItemClickListener;
import steptracker.stepcounter.pedometer.external.achievement.view.ProgressWithDividerView;

public class AchievementAdapter extends ClickableAdapter<AchievementAdapter.DetailViewHolder, OnItemClickListener> {
    /**
     * Kept as the reference passed in. getItemCount and getItemViewType treat null as empty, while
     * onBindViewHolder indexes it directly.
     */
    private List<AchievementItem> detailList;

    /**
     * One holder class serves every layout. findViewById returns null for an ID that the inflated
     * layout lacks, which is why body binding checks countText before touching the corner views.
     */
    static class DetailViewHolder extends ClickableViewHolder<DetailViewHolder> {
        /**
         * Holds the view type passed from onCreateViewHolder, not the adapter position.
         */
        int position;
        TextView countText;
        TextView titleText;
        TextView descText;
        TextView bottomDescText;
        ImageView backgroundImage;
        ImageView foregroundImage;
        ImageView cornerStarImage;
        ImageView cornerBackgroundImage;

        ProgressWithDividerView progress;

        DetailViewHolder(View itemView, int position, AchievementAdapter adapter) {
            super(itemView, adapter);
            backgroundImage = (ImageView) itemView.findViewById(R.id.iv_bg);
            foregroundImage = (ImageView) itemView.findViewById(R.id.iv_fg);
            descText = (TextView) itemView.findViewById(R.id.tv_desc);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            progress = (ProgressWithDividerView) itemView.findViewById(R.id.pd_progress);
            bottomDescText = (TextView) itemView.findViewById(R.id.tv_bottom_desc);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            cornerBackgroundImage = (ImageView) itemView.findViewById(R.id.iv_corner_bg);
            cornerStarImage = (ImageView) itemView.findViewById(R.id.iv_corner_star);
            this.position = position;
            // The holder itself is the row's click listener, and it was built with this adapter
            // through the ClickableViewHolder constructor.
            itemView.setOnClickListener(this);
        }
    }

    public AchievementAdapter(Context context, List<AchievementItem> detailList) {
        this.detailList = detailList;
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // Comes from the item, so each case here lines up with a layout choice in
        // onCreateViewHolder.
        int type = getItemViewType(position);
        AchievementItem item = detailList.get(position);
        switch (type) {
            case 10:
            case 12: {
                CharSequence title = item.getTitle();
                if (title != null) {
                    holder.titleText.setText(title);
                    holder.titleText.setVisibility(View.VISIBLE);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }
                float progress = item.getProgress();
                // A negative progress hides the bar; any value from zero up is passed on with 4
                // segments.
                if (progress >= 0) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.progress.setProgressSegments(4, progress);
                } else {
                    holder.progress.setVisibility(View.GONE);
                }
                holder.descText.setText(item.getDescription());
                boolean isUnlocked = item.isReached();
                // Both branches set the filter because holders are recycled: a locked row leaves a
                // white filter behind, and only the explicit null removes it.
                if (isUnlocked) {
                    holder.foregroundImage.setColorFilter(null);
                } else {
                    holder.foregroundImage.setColorFilter(0xFFFFFFFF);
                }
                holder.foregroundImage.setImageResource(item.getBadge());
                holder.backgroundImage.setImageResource(item.getStateBadge());
            }
            break;
            // The footer fills only bottomDescText; its other fields are not used here.
            case 9: {
                holder.bottomDescText.setText(item.getDescription());
            }
            break;
            case 11: {
                // Body rows put the title into descText and dim it to half alpha while locked.
                holder.descText.setText(item.getTitle());
                boolean isUnlocked = item.isReached();
                if (isUnlocked) {
                    holder.foregroundImage.setColorFilter(null);
                    holder.descText.setAlpha(1f);
                } else {
                    holder.foregroundImage.setColorFilter(0xFFFFFFFF);
                    holder.descText.setAlpha(0.5f);
                }
                holder.foregroundImage.setImageResource(item.getBadge());
                holder.backgroundImage.setImageResource(item.getStateBadge());
                // The shine runs only when the layout's foreground view is a SlideShineImageView.
                // The newly-reached flag is cleared after this bind, so a later rebind of the same
                // item passes false to setShowAnimate.
                if (holder.foregroundImage instanceof SlideShineImageView) {
                    SlideShineImageView slideShineImageView = (SlideShineImageView) holder.foregroundImage;
                    slideShineImageView.setShowAnimate(item.isNewlyReached());
                    slideShineImageView.startAnimate();
                    if (item.isNewlyReached()) {
                        item.setNewlyReached(false);
                    }
                }

                // countText stands for the whole corner group: if the layout has it, the corner
                // image views are used too.
                if (holder.countText != null) {
                    String countStr = item.getCornerText();
                    int cornerBgId = item.getCornerBackground();
                    int cornerStarId = item.getCornerIcon();
                    // A zero resource ID clears the image, so a recycled holder does not keep the
                    // previous item's corner art.
                    if (cornerBgId != 0) {
                        holder.cornerBackgroundImage.setImageResource(cornerBgId);
                    } else {
                        holder.cornerBackgroundImage.setImageDrawable(null);
                    }
                    if (cornerStarId != 0) {
                        holder.cornerStarImage.setImageResource(cornerStarId);
                    } else {
                        holder.cornerStarImage.setImageDrawable(null);
                    }
                    holder.countText.setText(countStr);
                }
            }
            default:
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id;
        // Type 8 inflates the share header, but onBindViewHolder has no case for it, so it stays
        // as inflated. Any type not listed, 11 included, uses the common body layout.
        switch (viewType) {
            case 9:
                id = R.layout.item_achievement_detail_footer;
                break;
            case 10:
                id = R.layout.item_achievement_detail_header_common;
                break;
            case 8:
                id = R.layout.item_achievement_detail_header_share;
                break;
            case 12:
                id = R.layout.item_achievement_detail_header_combo;
                break;
            default:
                id = R.layout.item_achievement_detail_body_common;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        return new DetailViewHolder(view, viewType, this);
    }

    @Override
    public int getItemCount() {
        if (detailList == null) {
            return 0;
        }
        return detailList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (detailList == null) {
            // Type 0 maps to the body layout, but with a null list getItemCount is 0, so no row
            // asks for it.
            return 0;
        }
        return detailList.get(position).getViewType();
    }
}
