/*
 * Lets the user reorder the training groups of one category by dragging, then stores the order as
 * a comma-separated list of group ordinals. onCreate reads the category id, fills groupList
 * through loadGroups, and gives the RecyclerView a DragOrderAdapter wrapped by a
 * RecyclerViewDragDropManager. On back or the home arrow, saveOrder writes the list under the
 * preference key that DailyCategoryListActivity reads, and a local broadcast tells that screen to
 * rebuild.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import app.view.DensityUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.kaixin.zouzou.R;

import app.util.StepUtils;
import app.course.DailyData;
import app.course.TrainingGroup;
import app.daily.ui.DragOrderAdapter;
import app.ui3.LinearSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.BaseActivity;

public class DailyAdjustOrderActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to DragOrderAdapter; loadGroups fills it and saveOrder serialises it, so
     * it must exist before either runs.
     */
    private List<TrainingGroup> groupList;
    private RecyclerView.Adapter adapter;
    private RecyclerViewDragDropManager dragHelper;
    private int categoryId;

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

        // -2 is the default when the extra is absent, so a missing id, or a -2 passed to start,
        // closes the screen and skips view setup.
        categoryId = intent.getIntExtra("category_id", -2);
        if (-2 == categoryId) {
            finish();
            return false;
        }
        return true;
    }

    private void loadGroups(List<TrainingGroup> groupList) {
        // The key combines category id and gender value, so each pair keeps its own order;
        // saveOrder and DailyCategoryListActivity build the same key.
        String dailySort = StepUtils.getOrSetString(this, "daily_group_drag_order_" + categoryId + "-" + StepUtils.getGenderValue(this), null, "");
        Log.i("DailyAdjust-", "adjust获取排序: " + dailySort);
        List<TrainingGroup> curGroupsList = new ArrayList<>();
        if (!TextUtils.isEmpty(dailySort)) {
            // A string with no comma, such as one ordinal, falls back to the default group list;
            // the length test catches strings of only commas, since ",,".split(",") yields an
            // empty array.
            if (dailySort.contains(",") && dailySort.split(",").length > 0) {
                List<TrainingGroup> filterList = DailyData.getGroupsByCateId(this, categoryId);
                String service = DailyData.groupOrderToString(filterList);
                String[] ints = dailySort.split(",");
                // When DailyData.isOrderEqual reports a mismatch with the current groups, the
                // tokens are replaced by DailyData.intersectOrder's result.
                if (!DailyData.isOrderEqual(service, dailySort)) {
                    ints = DailyData.intersectOrder(service, dailySort);

                }
                for (int i = 0; i < ints.length; i++) {
                    // Each token must parse as an integer; otherwise Integer.parseInt throws
                    // NumberFormatException.
                    int order = Integer.parseInt(ints[i]);
                    for (TrainingGroup group : filterList) {
                        //判断order 合法
                        if (order == group.ordinal() && DailyData.hasCoursesInCate(this, group.getIndex())){
                            curGroupsList.add(group);
                        }
                    }
                }

            }else {
                curGroupsList = DailyData.getGroupsByCateId(this, categoryId);
            }
        }else {
            curGroupsList = DailyData.getGroupsByCateId(this, categoryId);
            Log.i("DailyAdjust-", "empty: " + curGroupsList.size());
        }

        // Appended into the caller's list instead of returned, so the adapter built on groupList
        // sees the result.
        groupList.addAll(curGroupsList);
    }


    private void setupViews() {

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.index_resort));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        groupList = new ArrayList<>();
        loadGroups(groupList);
        DragOrderAdapter dragOrderAdapter = new DragOrderAdapter(groupList);
        dragHelper = new RecyclerViewDragDropManager();
        // The wrapped adapter, not dragOrderAdapter, goes to the RecyclerView and is the one
        // released in onDestroy.
        adapter = dragHelper.createWrappedAdapter(dragOrderAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        final int space = DensityUtils.dpToPx(this, 10);
        recyclerView.addItemDecoration(new LinearSpacingDecoration(0, space, 0, 0));
        recyclerView.setItemAnimator(new DraggableItemAnimator());

        dragHelper.attachRecyclerView(recyclerView);
    }

    /*** 保存顺序到配置文件中 ***/
    private void saveOrder() {
        // The unfiltered group list is the reference: any group missing from groupList is appended
        // at the end, so the saved string still covers every group of the category.
        List<TrainingGroup> originList = DailyData.getGroupsNoFilterByCateId(this, categoryId);
        if (groupList != null && groupList.size() != originList.size()) {
            for (TrainingGroup group : originList) {
                if (!groupList.contains(group)) {
                    groupList.add(group);
                    Log.e("DailyAdjust-", "saveOrderConfig: 添加进去付费分组" + group.name());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        String sortStr = "";

        try {
            // Joins ordinals with commas and no trailing comma, e.g. ordinals 3, 1, 4 become
            // "3,1,4"; an empty list gives "".
            for (int i = 0; i < groupList.size(); i++) {
                sb.append(groupList.get(i).ordinal());
                if (i != groupList.size() - 1) {
                    sb.append(",");
                }
            }
            sortStr = sb.toString();
            Log.i("DailyAdjust-", "saveOrderConfig:save " + sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stores sortStr under the same key that loadGroups and DailyCategoryListActivity read;
        // the returned value is only logged.
        String savedOrder = StepUtils.getOrSetString(this, "daily_group_drag_order_" + categoryId + "-" + StepUtils.getGenderValue(this), sortStr, "");


        Log.i("DailyAdjust-", "saveOrderConfig:get " + savedOrder);
    }


    public static void start(Context context, int cateId) {
        if (context == null){
            return;
        }
        Intent intent = new Intent(context, DailyAdjustOrderActivity.class);
        intent.putExtra("category_id", cateId);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "调整daily锻炼分组位置";
    }

    @Override
    public void onBackPressed() {
        // Saving runs before the activity finishes and the broadcast after it, so the category
        // list rebuilds from the stored order.
        saveOrder();
        super.onBackPressed();
        LocalBroadcastManager.getInstance(DailyAdjustOrderActivity.this).sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_REFRESH_GROUP_ORDER"));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_adjust_order);
        // When the id is missing the activity is already finishing, and no views or drag manager
        // are set up.
        if (readCategoryId()) {
            bindViews();
            setupViews();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (dragHelper != null) {
                dragHelper.release();
            }
            if (adapter != null) {
                WrapperAdapterUtils.releaseAll(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the toolbar arrow through onBackPressed so it also saves and broadcasts.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
