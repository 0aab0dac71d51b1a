/*
 * Builds and maintains the daily home page, a vertical RecyclerView fed by the shared `items` list
 * of DailyCategoryPlan rows, each recognised by its categoryId: 4 is the tip, 0 the header, 1 the
 * category cards, 2 the hot courses and 3 the feedback row. onCreateView binds the views, reads
 * the gender, and calls setupContent to create the adapter, fill the rows and attach click
 * listeners. It also registers one receiver for both global and local broadcasts. onLocalBroadcast
 * turns each action into a message on messageHandler, and onMessage then patches single rows in
 * place instead of rebuilding the list. messageHandler is created in onViewCreated, which runs
 * after onCreateView has registered the receivers. onDestroyView unregisters the receiver,
 * detaches the listeners and drops pending messages.
 */
package app.rest;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adapters.AppBinder;
import app.workout4.AnalyticsHelper;
import app.today.BaseTabFragment;
import app.ui2.ActionReceiver;
import app.ui2.SafeHandler;
import config.AppConfig;
import app.course.CardCategory;
import app.course.CategoryItem;
import app.course.DailyCategory;
import app.course.DailyCategoryPlan;
import app.course.DailyData;
import app.course.DailyLevel;
import app.daily.ui.DailyIndexAdapter;
import exercise.ExerciseNavigator;
import analytics2.EventTracker;
import config.FeatureFlags;
import app.ui3.MarkBadge;
import app.ui3.TabStyler;
import app.util.PermissionUtil;
import app.util.StepUtils;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyCategoryListActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyRecentlyActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日首页
 */
public class DailyIndexFragment extends BaseTabFragment
        implements TabLayout.OnTabSelectedListener, SafeHandler.MessageListener {

    private RecyclerView recyclerView;
    View rootView;
    /**
     * Shared row list that buildItems fills and the message handlers edit in place; it is passed
     * to the adapter, and rows are later found by categoryId, not by fixed position.
     */
    List<DailyCategoryPlan> items = new ArrayList<>(4);

    private DailyIndexAdapter adapter;
    private SafeHandler<DailyIndexFragment> messageHandler;
    private TabLayout tabLayout;

    /**
     * Message codes that onLocalBroadcast posts and onMessage dispatches; each one selects a
     * single row update.
     */
    private final int msgAdHeight = 11;
    private final int msgRefreshList = 12;
    private final int msgShowRecently = 13;
    private final int msgFirstFlowComplete = 14;
    /**
     * Gender value from StepUtils.getGenderValue; genderLabel is derived from it (0 gives the
     * first label, anything else the second) and is appended to analytics events.
     */
    private int genderType;
    private String genderLabel;

    /**
     * Whether the category row should carry a Recently card; createCategoryItem and the broadcasts
     * update it, and updateRecentlyCategory reads it.
     */
    private boolean showRecently;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler exists only from here on; onLocalBroadcast posts to it.
        messageHandler = new SafeHandler<>(this);
        Context context = view.getContext();
        StepUtils.isDailyPageCreated(context);
    }

    private void bindViews(View rootView) {
        // The root is kept so a later msgAdHeight message can reapply the mark badge offset.
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.rv_list);
        tabLayout = rootView.findViewById(R.id.tab_layout2);
    }

    @Override
    public int getStatusBarOffset(Context context) {
        // Old users get 1 until the "_button_daily_frag" button is recorded as clicked, and 0
        // after that; all other users fall back to the base class value.
        if (StepUtils.isOldUser(context)) {
            Log.i("DailyIndexFragment-", "old: ");
            if (!StepUtils.isButtonClicked(context, "_button_daily_frag")) {
                Log.i("DailyIndexFragment-", "new: ");
                return 1;
            }
            return 0;
        }
        return super.getStatusBarOffset(context);
    }

    private void setupContent(ShadowActivity context){
        // The adapter is assigned before buildItems runs, because buildItems applies the tip
        // highlight and the final notifyDataSetChanged only when adapter is non-null.
        recyclerView.setLayoutManager(new CatchLinearLayoutManager(context, RecyclerView.VERTICAL, false));

        adapter = new DailyIndexAdapter(items);
        recyclerView.setAdapter(adapter);
        buildItems(items);

        adapter.setFeedbackListener(new AppBinder() {
            @Override
            public void bind(RecyclerView.Adapter adapter, int position, Object extra) {
                // The binder can fire for any bound view; only a View whose id is tv_feedback goes
                // on to open feedback.
                if (!(extra instanceof View)) {
                    return;
                }
                if (R.id.tv_feedback != ((View) extra).getId()) {
                    return;
                }
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // With the flag on and no storage permission, the request uses code 512, which
                // onRequestPermissionsResult matches to open feedback afterwards.
                if (FeatureFlags.checkStoragePermission) {
                    if (PermissionUtil.hasStoragePermission(getActivity())) {
                        MyFeedbackActivity.Companion.start(context, "dailyIndex");
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 512);
                    }
                } else {
                    MyFeedbackActivity.Companion.start(context, "dailyIndex");
                }

            }
        });
        adapter.setCategoryClickListener(new DailyIndexAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(DailyCategory dailyCategory) {
                Log.i("DailyIndexFragment-", "DailyCategory: " + dailyCategory.toString());
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // 处理Recently
                if (dailyCategory.getType() == DailyCategory.defaultType) {
                    Intent intent = new Intent(context, DailyRecentlyActivity.class);
                    StepUtils.startActivitySafe(context, intent);

                } else {
                    DailyCategoryListActivity.start(
                            context,
                            dailyCategory.getCategoryId());
                }

            }
        });
        adapter.setCourseClickListener(new DailyIndexAdapter.OnCourseClickListener() {
            @Override
            public void onCourseClick(CategoryItem courseItem) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // The item's getCategoryId is passed to the navigator as the course id, and
                // getItemCount is passed to DailyData.getCategoryById as the category key.
                // Navigation happens first, so a failed lookup only skips the event.
                int categoryId = courseItem.getCategoryId();
                ExerciseNavigator.INSTANCE.start(context, categoryId, "type_from_daily", "hot");
                int categoryType = courseItem.getItemCount();
                CardCategory category = DailyData.getCategoryById(context, categoryType);
                if (category == null) {
                    return;
                }
                String categoryName = category.name();
                // The text after the first underscore is kept: a name such as "A_B_C" becomes
                // "B_C", and a name without an underscore is left whole.
                if (!TextUtils.isEmpty(categoryName) && categoryName.contains("_")) {
                    categoryName = categoryName.substring(categoryName.indexOf("_") + 1, categoryName.length());
                }
                EventTracker.logEvent(context, "Daily首页课程点击", categoryName + "_" + categoryId + "_" + genderLabel);

            }
        });

        // The tab strip is set up only when the host is MainActivity. It is visible only when the
        // "inner_tab" argument equals "2". It gets one tab per fragment in activity.fragmentList,
        // and the first tab is styled as selected.
        if (tabLayout != null && context instanceof MainActivity) {
            String showLikeTab = getStringArg("inner_tab");
            int visibility = "2".equals(showLikeTab) ? View.VISIBLE : View.GONE;
            tabLayout.setVisibility(visibility);

            MainActivity activity = (MainActivity) context;
            TabStyler tabStyler = activity.tabStyler;
            tabLayout.addOnTabSelectedListener(this);
            for (final BaseTabFragment frag : activity.fragmentList) {
                tabLayout.addTab(TabStyler.createTab(context, tabLayout, frag));
            }
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null) {
                tabStyler.markSelected(tab);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity only the layout is inflated; no adapter is set up and no receiver is
        // registered.
        ShadowActivity context = (ShadowActivity) getActivity();
        View rootLayout = inflater.inflate(R.layout.fragment_daily_index, container, false);
        bindViews(rootLayout);
        genderType = StepUtils.getGenderValue(context);
        genderLabel = genderType == 0 ? "男" : "女";
        // The same receiver instance is registered with the activity for intentFilter and with
        // LocalBroadcastManager for localIntentFilter, so onDestroyView must unregister it from
        // both.
        activityReceiver = new ActionReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_AD_HEIGHT_CHANGED");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CHECK_DAILY_SHOW_RECENTLY");
        intentFilter.addAction("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE");
        localIntentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM");
        localIntentFilter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_SHOW_TIP_WORKOUT_COMPLETE");
        if (context != null) {
            setupContent(context);
            context.registerReceiver(activityReceiver, intentFilter);
            applyMarkBadge(rootLayout, context);
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(activityReceiver, localIntentFilter);
            // Tells local listeners that this page has started, after its receivers are already
            // registered.
            Intent intent = new Intent("com.kaixin.zouzouACTION_LOCAL_BROADCAST_DAILY_INDEX_FRAGMENT_STARTED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        return rootLayout;
    }

    public void reportHotItems() {
        // Takes the last row with categoryId 2, the hot row, and logs an impression for each of
        // its courses.
        DailyCategoryPlan hotCategory = null;
        for (DailyCategoryPlan item : items) {
            if (2 == item.getCategoryId()) {
                hotCategory = item;
            }
        }
        if (hotCategory != null) {
            logHotItemsShown(hotCategory);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShadowActivity activity = (ShadowActivity) getActivity();
        // Both registrations are removed together, and the field is nulled so a repeated call does
        // not unregister twice.
        if (activity != null && activityReceiver != null) {
            activity.unregisterReceiver(activityReceiver);
            LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(activityReceiver);

            activityReceiver = null;
        }
        // Clearing the listeners and detaching the adapter leaves the adapter with no listeners
        // that point back at this fragment.
        if (adapter != null) {
            adapter.setFeedbackListener(null);
            adapter.setCategoryClickListener(null);
            adapter.setCourseClickListener(null);
            recyclerView.setAdapter(null);
        }
        if (messageHandler != null) {
            // Drops pending refresh messages so onMessage does not touch rows after the view is
            // gone.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    private void applyMarkBadge(View rootLayout, ShadowActivity activity) {
        // The offset is applied only when the "value_mark" argument is nonzero, the host is
        // MainActivity, and its layoutChangeListener exists with a nonzero offset.
        int markBadge = getIntArg("value_mark", 0);
        if (markBadge == 0) {
            return;
        }
        if (!(activity instanceof MainActivity)) {
            return;
        }
        MarkBadge markBadgeView = ((MainActivity) activity).layoutChangeListener;
        if (markBadgeView == null || markBadgeView.getOffset() == 0) {
            return;
        }
        MarkBadge.apply(rootLayout, markBadgeView.getOffset());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != tabLayout) {
            // Reapplies the same "inner_tab" == "2" visibility rule used in setupContent.
            String showLikeTab = getStringArg("inner_tab");
            int visibility = "2".equals(showLikeTab) ? View.VISIBLE : View.GONE;
            tabLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position is passed on with result code 6; reselecting sends the same result, so
        // tapping the current tab is reported too.
        sendResult(6, tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        sendResult(6, tab.getPosition());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 512 is the code used by the feedback listener; feedback opens for it whatever
        // grantResults holds.
        if (requestCode == 512) {
            if (getActivity() != null) {
                MyFeedbackActivity.Companion.start(getActivity(), "dailyIndex");

            }
        }
    }

    private DailyCategoryPlan createCategoryItem(Context context) {
        // Side effect: the shared showRecently flag is refreshed here before it is passed on, so
        // every rebuild of row 1 also resets the flag.
        showRecently = DailyData.hasRecentWorkout(context);
        DailyCategoryPlan categoryItem = new DailyCategoryPlan();
        categoryItem.setCategoryId(1);
        List categoryList = DailyData.getDailyCategoryItems(context, showRecently);
        categoryItem.setItems(categoryList);
        return categoryItem;
    }

    private DailyCategoryPlan createHotItem(Context context) {
        Resources res = context.getResources();
        DailyCategoryPlan hotItem = new DailyCategoryPlan();
        hotItem.setName(res.getString(R.string.explore_tag_hot));
        boolean isSex = StepUtils.getGenderValue(context) == 0;
        // setCourseCount stores a drawable resource id here: gender 0 picks the female coach
        // image, any other value the male one.
        hotItem.setCourseCount(isSex ? R.drawable.img_coach_female : R.drawable.img_coach_male);
        hotItem.setCategoryId(2);
        List<CategoryItem> items = DailyData.getOrderCourses(context);
        hotItem.setCourses(items);
        int orderCourseSize = 0;
        // Only courses not of styleFive are counted; for example, 6 courses with one styleFive
        // give the text for 5 workouts.
        for (CategoryItem item : items) {
            if (item.getType() != CategoryItem.styleFive) {
                orderCourseSize++;
            }
        }
        hotItem.setDescription(res.getString(R.string.number_workouts, orderCourseSize + ""));
        return hotItem;

    }

    private void logHotItemsShown(DailyCategoryPlan plan) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        List<CategoryItem> list = plan.getCourses();
        // styleFive entries are dropped first, so the reported position i + 1 is 1-based among the
        // remaining courses only.
        List<CategoryItem> finalList = new ArrayList<>();
        for (CategoryItem item : list) {
            if (item.getType() != CategoryItem.styleFive) {
                finalList.add(item);
            }
        }
        for (int i = 0; i < finalList.size(); i++) {
            CategoryItem item = finalList.get(i);
            int categoryId = item.getItemCount();
            int courseId = item.getCategoryId();
            CardCategory category = DailyData.getCategoryById(context, categoryId);
            // A course whose category cannot be found ends the loop, and no later course is
            // logged.
            if (category == null) {
                return;
            }
            String categoryName = category.name();
            if (!TextUtils.isEmpty(categoryName) && categoryName.contains("_")) {
                categoryName = categoryName.substring(categoryName.indexOf("_") + 1, categoryName.length());
            }
            EventTracker.logEvent(context, "Daily首页课程展示", categoryName + "_" + courseId + "_" + (i + 1) + "_" + genderLabel);
        }

    }

    /**
     * RecyclerView item构造
     */
    private void buildItems(List<DailyCategoryPlan> list) {
        ShadowActivity context = (ShadowActivity) getActivity();
        if (context == null) {
            return;
        }
        // Clearing first keeps repeated calls from duplicating rows; the rows are then added as
        // optional tip (4), header (0), categories (1), hot (2) and feedback (3).
        list.clear();

        Resources res = context.getResources();
        int type = DailyLevel.getType(context);
        DailyLevel level = new DailyLevel(type, DailyLevel.nextCategoryId());
        level.load(context);

        // The tip row appears for START, CATEGORY and FLOW_COMPLETE, and for CHECK only while the
        // level is not done; saveType persists the type chosen here.
        if ((type == DailyLevel.TYPE_START) || (type == DailyLevel.TYPE_CATEGORY) || (type == DailyLevel.TYPE_FLOW_COMPLETE) || (type == DailyLevel.TYPE_CHECK
                && !level.isDone(context))) {
            DailyCategoryPlan categoryItem = new DailyCategoryPlan();
            categoryItem.setCategoryId(4);
            categoryItem.setLevel(level);
            level.saveType(context, type);
            list.add(categoryItem);

            Log.i("DailyIndexFragment-", "initList:type " + type);
            reportTipShown(type, level.categoryId);

            if (adapter != null) {
                // Only a CATEGORY tip highlights a category, using level.categoryId; any other tip
                // clears the highlight with -1.
                adapter.setSelectedPosition((type == DailyLevel.TYPE_CATEGORY) ? level.categoryId : -1);
            }
        }

        DailyCategoryPlan categoryItem = new DailyCategoryPlan();
        categoryItem.setName(res.getString(R.string.you_may_need));
        categoryItem.setCategoryId(0);
        list.add(categoryItem);

        list.add(createCategoryItem(context));
        list.add(createHotItem(context));

        DailyCategoryPlan item = new DailyCategoryPlan();

        item.setCategoryId(3);
        item.setDescription(res.getString(R.string.feedback_or_questions_report));
        list.add(item);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMessage(Message message) {
        if (message.what == msgShowRecently) {
            updateRecentlyCategory();
        } else if (message.what == msgRefreshList) {
            refreshCategoryItems();
        } else if (message.what == msgAdHeight) {
            ShadowActivity activity = (ShadowActivity) getActivity();
            if (rootView != null && activity != null) {
                applyMarkBadge(rootView, activity);
            }
        } else if (message.what == msgFirstFlowComplete) {
            updateTipFlowComplete();
        }
    }

    private void updateTipFlowComplete() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Log.i("DailyIndexFragment-", "updateTipByFirstFlowComplete: 更新tip内容");

        // An empty list means nothing was built, so nothing is updated and intPref is not called.
        if (items.size() > 0) {
            int pos = -1;
            for (int i = 0; i < items.size(); i++) {
                DailyCategoryPlan plan = items.get(i);
                // The loop keeps the last row whose categoryId is 4; pos stays -1 when there is no
                // tip row.
                if (4 == plan.getCategoryId()) {
                    pos = i;
                }
            }
            if (pos >= 0) {
                Log.i("DailyIndexFragment-", "updateTipFlowComplete: " + pos);
                DailyCategoryPlan item = items.get(pos);
                // The existing tip row gets a fresh FLOW_COMPLETE level, which is saved before it
                // is loaded, and only that row is redrawn.
                DailyLevel level = new DailyLevel(DailyLevel.TYPE_FLOW_COMPLETE);
                level.saveType(context, DailyLevel.TYPE_FLOW_COMPLETE);
                level.load(context);
                item.setLevel(level);
                adapter.notifyItemChanged(pos);

            } else {
                Log.i("DailyIndexFragment-", "updateTipByFirstFlowComplete: 进来时没有tip，此时新增tip条目");
                // 当前没有tip内容
                DailyCategoryPlan item = new DailyCategoryPlan();
                DailyLevel level = new DailyLevel(DailyLevel.TYPE_FLOW_COMPLETE);
                level.saveType(context, DailyLevel.TYPE_FLOW_COMPLETE);
                level.load(context);
                item.setCategoryId(4);
                item.setLevel(level); // 设置tip内容
                // With no tip row yet, a new one is put at index 0 and the list scrolls there so
                // it can be seen.
                items.add(0, item);
                adapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
            }
            // 更新完tip后删除adapter内缓存的highlightPos
            if (adapter != null) {
                adapter.setSelectedPosition(-1);
            }
            // Passes key_first_workout_flow_complete to StepUtils.intPref with the values 1 and 0.
            StepUtils.intPref(context, "key_first_workout_flow_complete", 1, 0);
        }
    }

    private void updateRecentlyCategory() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (items.size() > 0) {
            int pos = -1;
            for (int i = 0; i < items.size(); i++) {
                DailyCategoryPlan plan = items.get(i);
                if (1 == plan.getCategoryId()) {
                    pos = i;
                }
            }
            if (pos >= 0) {
                Log.i("DailyIndexFragment-", "notifyCategorylist: " + pos);
                DailyCategoryPlan item = items.get(pos);
                // The list from getItems is edited in place and then set back on the row.
                List<DailyCategory> list = item.getItems();
                for (DailyCategory category : list) {
                    // If a Recently card is already present, this returns and the row is left
                    // unchanged.
                    if (category.getType() == DailyCategory.defaultType) {
                        // 已经有recently的item
                        return;
                    }
                }
                if (showRecently) {
                    DailyCategory category = new DailyCategory();
                    category.setType(DailyCategory.defaultType);
                    // The Recently card is built from CardCategory.Ca_Recently: getTitle becomes
                    // the name, getSubtitle is stored as the image path, and getOrder becomes the
                    // category id.
                    CardCategory recentIndex = CardCategory.Ca_Recently;
                    category.setName(recentIndex.getTitle(context));
                    category.setImgPath(recentIndex.getSubtitle(context));
                    category.setCategoryId(recentIndex.getOrder());
                    list.add(0, category);
                }
                item.setItems(list);
                adapter.notifyItemChanged(pos);
            }
        }
    }

    private void refreshCategoryItems() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (items.size() > 0) {
            int categoryPos = -1;
            int hotPos = -1;
            for (int i = 0; i < items.size(); i++) {
                DailyCategoryPlan plan = items.get(i);
                int id = plan.getCategoryId();
                if (1 == id) {
                    categoryPos = i;
                }
                if (2 == id) {
                    hotPos = i;
                }
            }
            // Rows 1 and 2 are rebuilt from fresh data at the same index and redrawn one by one.
            // Rebuilding row 1 also refreshes showRecently through createCategoryItem.
            if (categoryPos >= 0) {
                items.remove(categoryPos);
                items.add(categoryPos, createCategoryItem(context));
                adapter.notifyItemChanged(categoryPos);
            }
            // The hot row is replaced only at an index above 0; buildItems always places it after
            // the header and category rows.
            if (hotPos > 0) {
                items.remove(hotPos);
                items.add(hotPos, createHotItem(context));
                adapter.notifyItemChanged(hotPos);
            }
        }
    }

    private void reportTipShown(int type, int categoryId) {
        // Only a CATEGORY tip with a real category id (not -1) is counted.
        if ((type == DailyLevel.TYPE_CATEGORY) && (-1 != categoryId)) {
            EventTracker.logEvent(getContext(), "Tips展示次数", "" + DailyData.getCategoryName(getContext(), categoryId));
        }

    }

    private ActionReceiver<DailyIndexFragment> activityReceiver;

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        if ("com.kaixin.zouzou.ACTION_BROADCAST_AD_HEIGHT_CHANGED".equals(action)) {
            messageHandler.sendEmptyMessage(msgAdHeight);

        } else if ("com.kaixin.zouzou.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
            // 清除缓存
            DailyData.usedCountCache = null;
            // The service update clears DailyData.usedCountCache, writes the male flag to
            // AppConfig only when the gender changed, and refreshes showRecently before the list
            // refresh reads it.
            int localGenderType = StepUtils.getGenderValue(context);
            if (genderType != localGenderType) {
                AppConfig.getInstance().setMale(StepUtils.getGenderValue(context) == 0);
            }
            genderType = localGenderType;
            genderLabel = genderType == 0 ? "男" : "女";
            showRecently = DailyData.hasRecentWorkout(context);

            messageHandler.sendEmptyMessage(msgRefreshList);

        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CHECK_DAILY_SHOW_RECENTLY".equals(action)) {
            // Only the first such broadcast sets the flag and posts; later ones return early.
            if (showRecently) {
                return;
            }
            showRecently = true;
            messageHandler.sendEmptyMessage(msgShowRecently);
        } else if ("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE".equals(action)) {
            int localGenderType = StepUtils.getGenderValue(context);
            // A plan list update triggers a refresh only when the stored gender differs from the
            // one this page holds.
            if (localGenderType == genderType) {
                return;
            }
            genderType = localGenderType;
            genderLabel = genderType == 0 ? "男" : "女";
            messageHandler.sendEmptyMessage(msgRefreshList);

        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM".equals(action)) {
            messageHandler.sendEmptyMessage(msgRefreshList);
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_SHOW_TIP_WORKOUT_COMPLETE".equals(action)) {
            Log.i("DailyIndexFragment-", "processAction: 接收到首次锻炼完成");
            messageHandler.sendEmptyMessage(msgFirstFlowComplete);
        }
    }

    @Override
    public int getPageType2() {
        return 0;
    }

    @Override
    public String getPageName() {
        return "daily首页";
    }

    @Override
    public int getPageType() {
        // Returns a string resource id, not a literal title.
        return R.string.daily;
    }
}
