/*
 * Shows every level of one AchievementData as a badge row, with lock state decided by comparing
 * each position against the data source's reached index. Rows at or below that index are unlocked
 * and may get a corner counter. The row just past it shows a progress bar and a left-text label
 * filled by the data source, and later rows are only tinted white. The data source's formatter
 * type picks the row layout, and every row click opens the container screen for the data source's
 * type.
 */
package achievement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import achievement.AchievementData;
import app.format.CountScaleFormatter;
import app.format.MetricScaleFormatter;

import com.kaixin.zouzou.R;

import levels.AchievementStats;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.view.ProgressWithDividerView;

public class AchievementListAdapter extends RecyclerView.Adapter<AchievementListAdapter.ListViewHolder> {

    /**
     * Shared by all rows: its levels array sets the row count and getReachedIndex sets the lock
     * boundary.
     */
    AchievementData dataSource;

    static class ListViewHolder extends RecyclerView.ViewHolder {
        int position;
        TextView countText;
        TextView leftText;
        ImageView background;
        ImageView foreground;
        ImageView cornerStar;
        ImageView cornerBackground;

        ProgressWithDividerView progress;

        ListViewHolder(View itemView, int position) {
            super(itemView);
            background = (ImageView) itemView.findViewById(R.id.iv_bg);
            foreground = (ImageView) itemView.findViewById(R.id.iv_fg);
            progress = (ProgressWithDividerView) itemView.findViewById(R.id.pd_progress);
            leftText = (TextView) itemView.findViewById(R.id.tv_left);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
            cornerBackground = (ImageView) itemView.findViewById(R.id.iv_corner_bg);
            cornerStar = (ImageView) itemView.findViewById(R.id.iv_corner_star);
            this.position = position;
        }
    }

    public AchievementListAdapter(AchievementData dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns the first locked level, or the reached one at the top. For example, reached index 3
     * that is not the max level gives 4, while a reached max level returns its own index.
     */
    public int findNextLockedPosition(Context context) {
        int position = 0;
        position = dataSource.getReachedIndex();
        if (!dataSource.isMaxLevel(position)) {
            position++;
        }
        return position;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        // The single bar is drawn as one segment.
        int totalProgress = 1;
        // Hidden on every bind so a recycled holder drops them; only the first locked row shows
        // them again. Once the reached index is at or past the last level, GONE replaces INVISIBLE
        // so no row keeps space for them.
        holder.progress.setVisibility(View.INVISIBLE);
        holder.leftText.setVisibility(View.INVISIBLE);

        final int highestUnlockedPosition = dataSource.getReachedIndex();
        if (highestUnlockedPosition >= dataSource.levels.length - 1) {
            holder.progress.setVisibility(View.GONE);
            holder.leftText.setVisibility(View.GONE);
        }
        String countStr = null;
        boolean isUnlocked = false;
        int cornerStarId = 0;
        int cornerBgId = 0;

        if (position > highestUnlockedPosition) {
            // locked
            holder.foreground.setColorFilter(0xFFFFFFFF);

            // Only the first locked row shows progress, and its value is read at the reached
            // index, not at this position.
            if (position == highestUnlockedPosition + 1) {
                holder.progress.setVisibility(View.VISIBLE);
                holder.leftText.setVisibility(View.VISIBLE);
                dataSource.bindLeftText(holder.leftText, position, 1);

                float progress = dataSource.getProgress(highestUnlockedPosition);
                holder.progress.setProgressSegments(totalProgress, progress);
            }
        } else {
            // unlocked
            holder.foreground.setColorFilter(null);
            isUnlocked = true;

            // Only count-scaled data sources get a counter. The value is categoryTotals[position]
            // plus countReached[position], each added only when its array is non-null and long
            // enough, and it stays 0 otherwise.
            if (dataSource instanceof CountScaleFormatter) {
                long countValue = 0;
                long[] counts = AchievementStats.categoryTotals;
                if (counts != null && position < counts.length) {
                    countValue = counts[position];
                    counts = AchievementStats.countReached;
                    if (counts != null && position < counts.length) {
                        countValue += counts[position];
                    }
                }
                // Values of 1 or less show no corner. For example, 5 gives "5X" and 42 gives "42",
                // both on the corner background; 150 gives no text but adds the star icon.
                if (countValue > 1) {
                    if (countValue < 10) {
                        countStr = String.valueOf(countValue) + "X";
                    } else if (countValue < 100) {
                        countStr = String.valueOf(countValue);
                    } else {
                        cornerBgId = R.drawable.lib_ac_badge_corner_bg;
                        cornerStarId = R.drawable.ac_corner_star;
                    }
                    cornerBgId = R.drawable.lib_ac_badge_corner_bg;
                }
            }
        }

        // Images with a zero ID and a null countStr are cleared, which resets the corner of a
        // recycled holder.
        if (holder.countText != null) {
            if ((cornerBgId) != 0) {
                holder.cornerBackground.setImageResource(cornerBgId);
            } else {
                holder.cornerBackground.setImageDrawable(null);
            }
            if ((cornerStarId) != 0) {
                holder.cornerStar.setImageResource(cornerStarId);
            } else {
                holder.cornerStar.setImageDrawable(null);
            }
            holder.countText.setText(countStr);
        }

        // Both the unlocked flag and the position go to the data source, which sets the badge
        // images itself.
        dataSource.bindBadgeImages(holder.background, holder.foreground, position, isUnlocked ? -1 : 0);
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int id;
        // Metric-scaled data sources use the combo layout; all others use the common one.
        if (dataSource instanceof MetricScaleFormatter) {
            // combo
            id = R.layout.item_achievement_item_combo;
        } else {
            id = R.layout.item_achievement_item_common;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target comes only from the data source type, so every row opens the same
                // screen whatever its position.
                AchievementContainerActivity.startIfValid(v.getContext(), dataSource.getType());
            }
        });
        // This adapter does not override getItemViewType, so viewType, stored here as the holder's
        // position, is RecyclerView's default of 0.
        return new ListViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {

        return dataSource.levels.length;
    }
}
