/*
 * Drives the Daily page list, where each DailyCategoryPlan row uses its getCategoryId() as view
 * type. onCreateViewHolder maps 1 to a horizontal category grid, 2 to a course list, 3 to a
 * feedback row, 4 to a tip card and anything else to a title row. Binding a category or course row
 * builds a fresh nested CategoryAdapter or CourseAdapter over that row's sub-list. Category and
 * course taps go to static listeners shared by all instances, and feedback taps go to an
 * AppBinder. The tip card's Got it button dismisses the tip and removes its row from the list.
 */
package app.daily.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import app.course.CategoryItem;
import app.course.DailyCategory;
import app.course.DailyCategoryPlan;
import app.course.DailyData;
import app.course.DailyLevel;
import app.view.DensityUtils;
import app.download.ImageLoader;
import app.ui3.GridSpacingDecoration;
import app.ui3.ScreenUtils;
import app.util.StepUtils;
import app.util.ViewHelper;
import app.workout4.AnalyticsHelper;
import config.SwitchConfig;
import config.ThrottledClickListener;
import app.core.AppConfig;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyHistoryActivity;

import java.util.List;
import java.util.Locale;

/**
 * Daily页的列表适配器
 * <p/>
 *
 */
public class DailyIndexAdapter extends RecyclerView.Adapter<DailyIndexAdapter.DailyViewHolder> {
    /**
     * Static, so the static nested adapters can reach them; each setter call replaces the listener
     * for every DailyIndexAdapter and every nested adapter at once.
     */
    private static OnCategoryClickListener categoryClickListener;
    private static OnCourseClickListener courseClickListener;
    /**
     * Receives feedback-row taps together with this adapter, the position and the tapped view.
     */
    AppBinder feedbackListener;
    /**
     * 10dp converted to pixels once, then used both as the cell spacing and as the edge padding of
     * the category grid.
     */
    private final int tipPaddingPx = (int) ScreenUtils.dpToPx(10f);
    /**
     * Shared with the caller; removeTipItem deletes from this same list.
     */
    List<DailyCategoryPlan> items;
    private int selectedPosition = -1;// -1 时不上报Got it统计

    public DailyIndexAdapter(List<DailyCategoryPlan> items) {
        this.items = items;
    }


    @Override
    public void onBindViewHolder(DailyViewHolder holder, int position) {
        DailyCategoryPlan item = items.get(position);

        Context context = holder.itemView.getContext();
        if (context == null) {
            return;
        }
        // Category rows show their DailyCategory list as a two-row horizontal grid.
        if (item.getCategoryId() == 1) {
            try {
                // Change animations are turned off on the nested list, which gets a new adapter on
                // each bind. The cast sits in a try because the animator may be of another class,
                // in which case only the stack trace is printed.
                SimpleItemAnimator itemAnimator = (SimpleItemAnimator) holder.categoryRecycler.getItemAnimator();
                if (itemAnimator != null) {
                    itemAnimator.setSupportsChangeAnimations(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (position >= 0 && position < items.size()) {

                List<DailyCategory> mItems = items.get(position).getItems();
                // A new layout manager and adapter are set on every bind, so the nested list
                // always shows this row's current sub-list.
                holder.categoryRecycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));
                // Recycled holders keep their decorations, so the spacing decoration is added only
                // once per RecyclerView instead of stacking up on each bind.
                if (holder.categoryRecycler.getItemDecorationCount() <= 0)
                    holder.categoryRecycler.addItemDecoration(new GridSpacingDecoration(2, tipPaddingPx, true, tipPaddingPx));

                CategoryAdapter categoryAdapter = new CategoryAdapter(mItems);

                holder.categoryRecycler.setAdapter(categoryAdapter);
            }

        } else if (item.getCategoryId() == 2) {
            // getCourseCount() is passed as a drawable resource id for the coach image.
            holder.coachView.setImageResource(item.getCourseCount());
            holder.subTitleView.setText(item.getDescription());
            if (position >= 0 && position < items.size()) {
                // Course rows list their CategoryItem children vertically; getCourses() must not
                // be null, because its size is logged before the adapter is built.
                holder.courseRecycler.setLayoutManager(new LinearLayoutManager(context));
                List<CategoryItem> mCourses = items.get(position).getCourses();
                Log.i("TAG", "DailyViewHolder: " + position + " - " + mCourses.size());
                CourseAdapter courseAdapter = new CourseAdapter(mCourses);
                holder.courseRecycler.setAdapter(courseAdapter);
            }

        } else if (item.getCategoryId() == 4) {
            // Tip rows are filled from the plan's DailyLevel; with no level, the card keeps the
            // texts from its layout.
            DailyLevel tip = item.getLevel();
            if (tip != null) {
                holder.primaryTitleView.setText(tip.title);
                holder.primaryDescView.setText(tip.description);
                holder.actionView.setText(context.getResources().getString(R.string.got_it));
            }
        }
    }

    // Create new views (invoked by the app layout manager)
    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Type 0 and any type not listed below get the title layout; onBindViewHolder leaves title
        // and feedback rows exactly as inflated.
        int layoutId = R.layout.item_dailyindex_title;

        if (type == 1) {
            layoutId = R.layout.item_dailyindex_category;
        } else if (type == 2) {
            layoutId = R.layout.item_dailyindex_course;
        } else if (type == 3) {
            layoutId = R.layout.item_dailyindex_feedback;
        } else if (type == 4) {
            layoutId = R.layout.item_daily_tip_card;
        }
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        // Every holder looks up all view ids; ids missing from the chosen layout come back null,
        // which the listener setup checks for.
        return new DailyViewHolder(itemView, type);
    }

    /**
     * Writes the static field, so the listener applies to all instances and to every nested
     * CategoryAdapter.
     */
    public void setCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.categoryClickListener = onCategoryClickListener;
    }

    /**
     * Like the category setter, this replaces the listener shared by every instance and every
     * nested CourseAdapter.
     */
    public void setCourseClickListener(OnCourseClickListener onCourseClickListener) {
        this.courseClickListener = onCourseClickListener;
    }

    /**
     * 设置Got it点击统计中上报的分类位置
     *
     * @param position
     */
    public void setSelectedPosition(int position) {
        // Any value other than -1 makes the Got it handler log the category name looked up for
        // this position.
        this.selectedPosition = position;
    }

    public void setFeedbackListener(AppBinder binder) {
        this.feedbackListener = binder;
    }

    @Override
    public int getItemCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions out of range and a null list give type 0, the title row.
        if (items != null && items.size() > position) {
            return items.get(position).getCategoryId();
        }
        return 0;
    }

    public interface OnCategoryClickListener {

        /**
         * 当分类被点击了
         *
         * @param category
         */
        void onCategoryClick(DailyCategory category);
    }

    public interface OnCourseClickListener {

        /**
         * 当课程被点击了
         *
         * @param course
         */
        void onCourseClick(CategoryItem course);
    }

    /**
     * Static nested, so it reaches the outer listener only through the static field; its items are
     * the DailyCategory list of one category row.
     */
    static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryItemViewHolder> {
        List<DailyCategory> items;
        private final int itemWidth;
        private final int itemHeight;

        public CategoryAdapter(List<DailyCategory> items) {
            this.items = items;

            // Each cell is sized from the screen width, e.g. a width of 1080 gives 1080 * 0.383 =
            // 413.6, cut to 413, and a height of 413 * 0.5797 = 239.4, cut to 239.
            double itemWidthRatio = 0.383d;
            itemWidth = (int) (ScreenUtils.getScreenWidth() * itemWidthRatio);
            itemHeight = (int) (itemWidth * 0.5797d);

        }

        @Override
        public void onBindViewHolder(CategoryItemViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            if (context == null) {
                return;
            }
            DailyCategory category = items.get(position);
            holder.nameView.setText(category.getName());
            // Icons are loaded with Glide's disk cache turned off for this request.
            ImageLoader.loadDrawable(
                            context,
                            category.getImgPath()
                    ).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.iconView);
        }

        // Create new views (invoked by the app layout manager)
        @Override
        public CategoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_daily_category, parent, false);
            // set the view's size
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // The layout params from the inflated layout are overwritten, so every cell takes the
            // size computed in the constructor.
            params.width = itemWidth;
            params.height = itemHeight;
            return new CategoryItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {

            return items == null ? 0 : items.size();
        }

        class CategoryItemViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            ImageView iconView;

            public CategoryItemViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                iconView = (ImageView) itemView.findViewById(R.id.iv_category);
                itemView.setOnClickListener(new ThrottledClickListener() {

                    @Override
                    public void onThrottledClick(View v) {
                        Log.i("DailyIndexAdapter-", "CategoryAdapter onNoDoubleClick: " + getAdapterPosition());
                        // A negative position means the holder is no longer tied to an adapter
                        // item, so the tap is dropped; otherwise the item is fetched at click
                        // time.
                        if (categoryClickListener != null && getAdapterPosition() >= 0) {
                            DailyCategory category = items.get(getAdapterPosition());
                            categoryClickListener.onCategoryClick(category);
                        }
                    }


                });
            }
        }
    }

    /**
     * Lists the courses of one course row, with each item's getType() choosing its layout;
     * styleFive rows get no binding and no clicks.
     */
    static class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
        List<CategoryItem> items;
        /**
         * Title width limit, computed on the first bind from the screen width less 160dp, then
         * reused.
         */
        private int cachedTitleWidth;

        public CourseAdapter(List<CategoryItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(CourseViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            if (context == null) {
                return;
            }
            int type = getItemViewType(position);
            CategoryItem item = items.get(position);
            if (type == CategoryItem.styleFive) {
                return;
            }
            // The icon is loaded from the item's getDescription() value, with the disk cache
            // turned off.
            ImageLoader.loadDrawable(
                            context,
                            item.getDescription()
                    ).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.iconView);
            // With the DailyShowCourseId switch on, getCategoryId() is appended to the
            // getImgPath() text, e.g. "Core" and 12 give "Core12".
            if (AppConfig.readAbBool(context, SwitchConfig.DailyShowCourseId)) {
                holder.titleView.setText(String.format(Locale.getDefault(), "%s%d",
                        item.getImgPath(), item.getCategoryId()));
            } else {
                holder.titleView.setText(item.getImgPath());
            }
            if (cachedTitleWidth <= 0) {
                // For example, a screen width of 1080 with 160dp converting to 480 gives (1080 -
                // 480) * 2 = 1200.
                cachedTitleWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 160.0f)) * 2;
            }
            // The original text size is kept in a tag on the first bind and restored on later
            // ones, so a shrink done for a longer title does not stay on the recycled view before
            // measuring.
            Object defaultTitleSize = holder.titleView.getTag(R.id.tv_title);
            if (defaultTitleSize instanceof Float) {
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) defaultTitleSize);
            } else {
                holder.titleView.setTag(R.id.tv_title, holder.titleView.getTextSize());
            }
            // Only text wider than the limit is handed to shrinkTextToLines.
            float w = ViewHelper.measureTextWidth(holder.titleView);
            if (cachedTitleWidth < w) {
                ViewHelper.shrinkTextToLines(holder.titleView, holder.titleView.getText().toString(), 1, 3, cachedTitleWidth, 0);
            }
            // The description line shows getName().
            holder.descView.setText(item.getName());
        }

        // Create new views (invoked by the app layout manager)
        @Override
        public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(CategoryItem.styleTwo == viewType ? R.layout.item_daily_course_bottom :
                            CategoryItem.styleOne == viewType ? R.layout.item_daily_course_top :
                                    CategoryItem.styleThree == viewType ? R.layout.item_daily_course :
                                            CategoryItem.styleFour == viewType ? R.layout.item_daily_course_single :
                                                    R.layout.item_daily_divider, parent, false);
            // The layout comes from viewType: styleTwo gives the bottom layout, styleOne the top,
            // styleThree the plain course layout, styleFour the single layout, and any other type
            // the divider.
            return new CourseViewHolder(itemView);
        }

        @Override
        public int getItemCount() {

            return items == null ? 0 : items.size();
        }

        /**
         * Positions past the end and a null list give styleFive, which binding and clicks skip.
         */
        @Override
        public int getItemViewType(int position) {
            if (items != null && items.size() > position) {
                return items.get(position).getType();
            }
            return CategoryItem.styleFive;
        }

        class CourseViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView descView;
            ImageView iconView;

            public CourseViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
                descView = (TextView) itemView.findViewById(R.id.tv_desc);
                iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
                itemView.setOnClickListener(new ThrottledClickListener() {

                    @Override
                    public void onThrottledClick(View v) {
                        // styleFive rows ignore taps before anything is logged.
                        int type = getItemViewType();
                        if (type == CategoryItem.styleFive) {
                            return;
                        }
                        Log.i("DailyIndexAdapter-", "click course item: " + getAdapterPosition());
                        // The item is fetched at click time by its current adapter position; a
                        // negative position means the holder is detached, so the tap is dropped.
                        if (courseClickListener != null && getAdapterPosition() >= 0) {
                            CategoryItem item = items.get(getAdapterPosition());
                            courseClickListener.onCourseClick(item);
                        }
                    }

                });
            }
        }
    }

    /**
     * Inner, so its listeners reach the adapter's feedbackListener, selectedPosition and items.
     * Listeners are set once when the holder is created, and only for views the inflated layout
     * contains.
     */
    class DailyViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subTitleView;
        TextView feedbackView;
        ImageView coachView;
        RecyclerView categoryRecycler;
        RecyclerView courseRecycler;

        ImageView closeView;
        TextView primaryTitleView;
        TextView primaryDescView;
        TextView actionView;

        ImageView moreView, historyView;

        public DailyViewHolder(View itemView, int type) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_sub_title);
            feedbackView = (TextView) itemView.findViewById(R.id.tv_feedback);
            coachView = (ImageView) itemView.findViewById(R.id.iv_coach);
            categoryRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerViewCategory);
            courseRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerViewCourse);
            closeView = (ImageView) itemView.findViewById(R.id.iv_close);
            actionView = (TextView) itemView.findViewById(R.id.tv_action1);
            primaryTitleView = (TextView) itemView.findViewById(R.id.tv_title1);
            primaryDescView = (TextView) itemView.findViewById(R.id.tv_desc1);
            moreView = itemView.findViewById(R.id.iv_more);
            historyView = itemView.findViewById(R.id.iv_history);
            // Without a context no listener is attached at all.
            Context context = itemView.getContext();
            if (context == null) {
                return;
            }
            if (feedbackView != null) {
                feedbackView.setOnClickListener(new ThrottledClickListener() {

                    @Override
                    public void onThrottledClick(View v) {
                        if ((feedbackListener != null)
                                && (getAdapterPosition() >= 0)) {
                            // The adapter itself is passed along with the current position, so the
                            // binder can act on this list.
                            feedbackListener.bind(DailyIndexAdapter.this, getAdapterPosition(), v);
                            AnalyticsHelper.trackFeedbackClick(context, "Daily页底部Feedback点击", "");
                        }
                    }


                });
            }
            if (actionView != null) {
                actionView.setOnClickListener(new ThrottledClickListener() {

                    @Override
                    public void onThrottledClick(View v) {
                        //click got it.
                        DailyLevel.dismiss(context, DailyLevel.TIP_DAILY);
                        // The tip is dismissed before its row is removed, and the analytics event
                        // follows only when a category position has been set.
                        removeTipItem();
                        if (-1 != selectedPosition) {
                            AnalyticsHelper.trackTipsDialogShow(context, "Got it点击次数"
                                    , "" + DailyData.getCategoryName(context, selectedPosition));
                        }
                    }


                });
            }

            // The history listener is attached only if the view is visible when the holder is
            // built; a view made visible later gets no listener.
            if (historyView != null && historyView.getVisibility() == View.VISIBLE) {
                historyView.setOnClickListener(new ThrottledClickListener() {

                    @Override
                    public void onThrottledClick(View v) {
                        StepUtils.startActivitySafe(context, new Intent(context, DailyHistoryActivity.class));
                        AnalyticsHelper.trackDailyHistory(context, "History按钮点击", "");
                    }


                });
            }
            if (moreView != null) {
                moreView.setOnClickListener(new ThrottledClickListener() {

                    @Override
                    public void onThrottledClick(View v) {
                        AnalyticsHelper.trackDailyReminderSettings(context, "Reminder设置点击数", "主动点击");
                        // Opens reminder settings, passing 3, after logging the tap.
                        ReminderActivity.launch(context, 3);
                    }
                });
            }
        }

        /**
         * Searches the whole list for category id 4 instead of using this holder's position; if
         * several rows match, the last one is removed.
         */
        private void removeTipItem() {
            Log.i("DailyIndexAdapter-", "removeTipNotify: ");

            int idx = -1;

            for (int i = 0; i < items.size(); i++) {
                // type 4 is the tip card
                if (items.get(i).getCategoryId() == 4) {
                    Log.i("DailyIndexAdapter-", "removeTipNotify: " + i);
                    idx = i;
                }
            }

            if (idx >= 0) {
                Log.i("DailyIndexAdapter-", "removeTipNotify: idx" + idx);
                // The list is changed before notifyItemRemoved, so RecyclerView sees the new size;
                // when no tip row exists, nothing happens.
                DailyIndexAdapter.this.items.remove(idx);
                DailyIndexAdapter.this.notifyItemRemoved(idx);
            }

        }
    }
}
