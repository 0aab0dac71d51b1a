/*
 * Base for single-choice plan lists: subclasses fill planItems and set adapter, and when the view
 * is created the level in the arguments, resolved through WorkoutUtils with the subclass's
 * getSelectedIndex, picks the one item left enabled.
 */
package app.today;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import adapters.GoalAdapter;

import app.model.ItemState;
import app.util.WorkoutUtils;

import java.util.ArrayList;

// 单选列表页的基类

public abstract class BasePlanListFragment extends BaseTabFragment {

    protected GoalAdapter adapter;
    // 可选的子项数据
    protected ArrayList<ItemState> planItems = new ArrayList<>();

    abstract int getSelectedIndex();

    /**
     * Disables every item, then enables only the given one, so at most one stays enabled; the
     * adapter is redrawn only if a subclass has set it.
     */
    protected void selectPlanItem(ItemState state) {
        for (ItemState one : planItems) {
            one.setEnabled(false);
        }
        state.setEnabled(true);
        RecyclerView.Adapter<?> currentAdapter = adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int defVal = WorkoutUtils.resolveLevel(bundle.getInt("bundle_key_value", 0), getSelectedIndex(), true);
            // defVal is 1-based, so 1 picks the first item; 0, a negative value or one past the
            // list size leaves all items as they were.
            if (defVal > 0 && defVal <= planItems.size()) {
                selectPlanItem(planItems.get(defVal - 1));
            }
        }
    }
}
