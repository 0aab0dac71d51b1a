/*
 * Shows one daily-workout category as a flat list of PlanSummary rows tagged by the value given to
 * setDuration: group row (1), top row of the ungrouped list (2), course (3), last course of a list
 * (4), footer (5), trailing row after all groups (6). The group order comes from the
 * comma-separated ordinals DailyAdjustOrderActivity stores under a shared key; with groups the
 * rows are built per group, otherwise from the category's course list. A local refresh broadcast,
 * sent when the reorder screen closes, makes refreshItems clear and refill the same list the
 * adapter holds. Both the options menu and a clicked row can open DailyAdjustOrderActivity.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.util.StepUtils;
import app.course.CardCategory;
import app.course.Course;
import app.course.DailyData;
import app.course.PlanSummary;
import app.course.TrainingGroup;
import app.daily.ui.CategoryListAdapter;
import app.ui2.ActionReceiver;
import app.workout4.AnalyticsHelper;
import exercise.ExerciseNavigator;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.BaseActivity;

public class DailyCategoryListActivity extends BaseActivity implements ActionReceiver.ActionListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private CategoryListAdapter adapter;
    private int categoryId;
    /**
     * Rows shown by the adapter; created in setupRecyclerView before the first refreshItems, then
     * cleared and refilled in place so the adapter keeps the same list object.
     */
    private List<PlanSummary> items;
    /**
     * Registered for the refresh broadcast in onCreate and unregistered in onDestroy.
     */
    private ActionReceiver<DailyCategoryListActivity> receiver;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler);
    }

    /*** 获取传递过来的参数 ***/
    private boolean readCategoryId() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }

        categoryId = intent.getIntExtra("category_id", -2);
        if (-2 == categoryId) {
            finish();
            return false;
        }
        return true;
    }

    /*** 获取到本地保存的顺序 ***/
    private List<TrainingGroup> loadGroupOrder() {
        // Same key as in DailyAdjustOrderActivity (category id plus gender value), so the order
        // saved there is the one read here.
        String dailySort = StepUtils.getOrSetString(this, "daily_group_drag_order_" + categoryId + "-" + StepUtils.getGenderValue(this), null, "");
        Log.i("DailyCategory-", "list页排序结果: " + dailySort);
        List<TrainingGroup> groupList = new ArrayList<>();
        if (!TextUtils.isEmpty(dailySort)) {

            // Without a comma the stored string is ignored and the default group list is used;
            // strings of only commas split to an empty array and take the same path.
            if (dailySort.contains(",") && dailySort.split(",").length > 0){
                List<TrainingGroup> filterList = DailyData.getGroupsByCateId(this, categoryId);
                String service = DailyData.groupOrderToString(filterList);
                String[] ints = dailySort.split(",");
                // On a mismatch reported by DailyData.isOrderEqual, the tokens come from
                // DailyData.intersectOrder instead, as on the reorder screen.
                if (!DailyData.isOrderEqual(service, dailySort)) {
                    Log.e("DailyCategory-", "不一致，采用本地，顺序要按sp的: ");
                    ints = DailyData.intersectOrder(service, dailySort);

                }
                for (int i = 0; i < ints.length; i++) {
                    int order = Integer.parseInt(ints[i]);
                    for (TrainingGroup group : filterList) {
                        // Unlike the reorder screen, groups are matched on ordinal alone with no
                        // course check; addGroupedItems later skips groups without courses. A
                        // repeated token adds its group twice and a token matching no group adds
                        // nothing.
                        if (group.ordinal() == order){
                            groupList.add(group);
                        }
                    }
                }

            }else {
                groupList = DailyData.getGroupsByCateId(this, categoryId);
            }
        }else {
            groupList = DailyData.getGroupsByCateId(this, categoryId);
        }

        return groupList;
    }

    private void refreshItems() {
        // Clearing and notifying first drops the old rows; on the first call from
        // setupRecyclerView the list is empty and the adapter is still null.
        if (items != null && items.size() > 0) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // The first row carries the title and description of the CardCategory whose order equals
        // categoryId, with duration 0; if none matches, no such row is added.
        PlanSummary item = new PlanSummary();
        item.setDuration(0);
        CardCategory[] values = CardCategory.values();
        for (CardCategory value : values) {
            if (value.getOrder() == categoryId) {
                item.setSubtitle(value.getDescription(this));
                item.setTitle(value.getTitle(this));
                items.add(item);

            }
        }

        // Group or course rows follow that first row.
        buildItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void setupRecyclerView() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        items = new ArrayList<>();
        // Runs before the adapter is created, so its notify calls are skipped and the adapter is
        // built on the already filled list.
        refreshItems();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryListAdapter(items,categoryId);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new CategoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                final int size = items.size();
                if (position < 0 || position >= size) {
                    return;
                }
                PlanSummary summary = items.get(position);
                // The branch reads getLevel, and the number to start from getDuration: 6 opens the
                // reorder screen, 3 or 4 start the exercise navigator when that number is
                // positive.
                int type = summary.getLevel();
                if (type == 6) {
                    openAdjustOrder();
                }else if(type == 3
                        || type == 4){
                    int index = summary.getDuration();
                    if (index > 0){
                        ExerciseNavigator.INSTANCE.start(DailyCategoryListActivity.this, index,
                                "type_from_daily",
                                "module");
                    }

                }
            }
        });
    }

    private void buildItems() {
        int sex = StepUtils.getGenderValue(this);
        boolean has2Group = false;
        List<TrainingGroup> mergeList = loadGroupOrder();

        // has2Group is set for any non-empty group list, even one holding a single group.
        if (mergeList != null && mergeList.size() > 0){
            has2Group = true;
        }

        if (has2Group) {
            addGroupedItems(mergeList,sex);

            // Added after the groups even when addGroupedItems skipped every group for having no
            // courses.
            PlanSummary item = new PlanSummary();
            item.setDuration(6);
            items.add(item);

        }else {
            addSingleGroupItems(sex);
        }

    }

    private void addSingleGroupItems(int sex) {
        // Example with three courses: rows get durations 2, 3, 3, 4, 5; with no courses only the
        // duration-2 row is added.
        List<Course> list = DailyData.getCoursesByCateId(this, categoryId);
        final int count = list.size();
        PlanSummary groupHeader = new PlanSummary();
        groupHeader.setDuration(2);
        items.add(groupHeader);
        for (int i = 0; i < count; i++) {
            Course course = list.get(i);
            PlanSummary item = new PlanSummary();
            // The last course is added inside this branch, then item is replaced by a duration-5
            // row that the shared add below appends, so each course list ends in that row.
            if (i == count - 1){
                item.setDuration(4);
                item.setSubtitle(course.getDetail(this));
                item.setSequence(course.getLevel());

                // The course id goes into setLevel, the course level into setSequence and the
                // category id into setTotal.
                int courseId = course.getCourseId();
                item.setLevel(courseId);
                item.setTitle(course.getTitle(this));
                item.setImagePath(course.getSubtitle(this));
                item.setTotal(categoryId);
                items.add(item);

                //添加一个footer
                item = new PlanSummary();
                item.setDuration(5);

            } else {
                item.setDuration(3);
                item.setSubtitle(course.getDetail(this));
                item.setSequence(course.getLevel());

                int courseId = course.getCourseId();
                item.setLevel(courseId);
                item.setTitle(course.getTitle(this));
                item.setImagePath(course.getSubtitle(this));
                item.setTotal(categoryId);
            }

            items.add(item);
        }
    }

    private void addGroupedItems(List<TrainingGroup> mergeList,int sex) {
        for (int n = 0; n < mergeList.size(); n++) {
            TrainingGroup group = mergeList.get(n);
            String title = group.getDisplayName(this);
            int groupIndex = group.getIndex();
            // Courses are fetched by the group's index, not by categoryId; a group with no courses
            // gets no rows at all.
            List<Course> list = DailyData.getFilteredCoursesByCateId(this, groupIndex);
            final int count = list.size();
            if (count <= 0){
                continue;
            }

            // Group row: duration 1, the group index as sequence and its display name as subtitle.
            // Example: group A with two courses and group B with none give 1, 3, 4, 5 for A and
            // nothing for B.
            PlanSummary item = new PlanSummary();
            item.setSequence(groupIndex);
            item.setTotal(categoryId);
            item.setSubtitle(title);
            item.setDuration(1);
            items.add(item);
            for (int i = 0; i < count; i++) {
                Course course = list.get(i);
                item = new PlanSummary();
                if (i == count - 1){
                    item.setDuration(4);
                    item.setSubtitle(course.getDetail(this));
                    item.setSequence(course.getLevel());

                    int courseId = course.getCourseId();
                    item.setLevel(courseId);

                    item.setTitle(course.getTitle(this));
                    item.setImagePath(course.getSubtitle(this));
                    item.setTotal(categoryId);
                    items.add(item);

                    //添加一个footer
                    item = new PlanSummary();
                    item.setDuration(5);

                } else {
                    item.setDuration(3);
                    item.setSubtitle(course.getDetail(this));
                    item.setSequence(course.getLevel());

                    int courseId = course.getCourseId();
                    item.setLevel(courseId);

                    item.setTitle(course.getTitle(this));
                    item.setImagePath(course.getSubtitle(this));
                    item.setTotal(categoryId);
                }

                items.add(item);
            }
        }
    }

    private void trackPageShow(){
        // Maps category ids 0 to 6 to analytics event names; any other id is tracked with an empty
        // name.
        int categoryId = this.categoryId;
        String eventName = "";
        if (categoryId == 0) {
            eventName = "Stretch_show";

        } else if (categoryId == 1) {
            eventName = "Face_show";

        } else if (categoryId == 2) {
            eventName = "Pain_show";

        } else if (categoryId == 3) {
            eventName = "Correction_show";

        } else if (categoryId
                == 4) {
            eventName = "Warm up_show";

        } else if (categoryId
                == 5) {
            eventName = "Fast Workout_show";

        } else if (categoryId ==
                6) {
            eventName = "BodyFocus_show";
        }
        AnalyticsHelper.trackDailyModuleDetail(this,eventName,"");

    }

    @Override
    public String getPageName() {
        return "daily分类列表页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_category_list);
        if (readCategoryId()) {
            Log.i("DailyCategory-", "categoryId: " + categoryId);
            bindViews();
            setupRecyclerView();


            // The receiver is registered only when the id was read, which matches the null check
            // in onDestroy.
            receiver = new ActionReceiver<>(this);
            IntentFilter intentFilter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_GROUP_ORDER");
            LocalBroadcastManager.getInstance(DailyCategoryListActivity.this).registerReceiver(receiver,intentFilter);

            trackPageShow();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The order menu appears only when the stored or default order yields at least one
            // group; an exception while building it is printed and the menu is left as it was.
            List<TrainingGroup> groupList = loadGroupOrder();
            if (groupList != null && groupList.size() > 0){
                getMenuInflater().inflate(R.menu.menu_category, menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregisters only if onCreate registered it; the adapter's click listener is detached
            // as well.
            LocalBroadcastManager.getInstance(DailyCategoryListActivity.this).unregisterReceiver(receiver);
            receiver = null;
        }
        if (adapter != null){
            adapter.setItemClickListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Home finishes directly, since nothing is saved on this screen.
            finish();
            return true;
        }
        if (itemId == R.id.menu_order) {
            openAdjustOrder();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void start(Context context, int cateId) {
        if (context == null){
            return;
        }
        Intent intent = new Intent(context, DailyCategoryListActivity.class);
        intent.putExtra("category_id", cateId);
        context.startActivity(intent);
    }

    private void openAdjustOrder() {
        Log.i("DailyCategory-", "startAdjustOrder: 跳转到排序页面");
        DailyAdjustOrderActivity.start(this, categoryId);
    }


    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // Only the refresh action sent by DailyAdjustOrderActivity.onBackPressed rebuilds the
        // rows.
        if (action.equals("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_GROUP_ORDER")) {
            refreshItems();
        }
    }
}
