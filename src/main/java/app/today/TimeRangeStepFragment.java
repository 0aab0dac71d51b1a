/*
 * Supplies the second plan step: three choices (1 to 2, 3 to 4, and 5 or more) are placed into the
 * list that PlanStepListFragment shows, and the header texts are filled in. The step counter on
 * the header appears only when a positive type argument was passed.
 */
package app.today;

import android.content.Context;

import com.kaixin.zouzou.R;

import app.model.ItemState;
import app.model.SettingType;

import java.util.ArrayList;

public class TimeRangeStepFragment extends PlanStepListFragment {

    @Override
    protected void buildSteps(ArrayList<ItemState> steps) {

        Context context = getActivity();
        // Without a host activity the method returns before clearing, so the list keeps whatever
        // it already held.
        if (context == null) {
            return;
        }

        steps.clear();

        ItemState item1 = new ItemState();
        // All three items carry step 1 and differ only in type and label, so the click handling
        // tells them apart by type.
        item1.setStep(1);
        item1.setType(SettingType.PLAN_STEP_NUMBER_1);
        item1.setLabel(context.getString(R.string.select_number_range, String.valueOf(1), String.valueOf(2)));
        steps.add(item1);

        ItemState item2 = new ItemState();
        item2.setStep(1);
        item2.setType(SettingType.PLAN_STEP_NUMBER_2);
        item2.setLabel(context.getString(R.string.select_number_range, String.valueOf(3), String.valueOf(4)));
        steps.add(item2);

        ItemState item3 = new ItemState();
        item3.setStep(1);
        item3.setType(SettingType.PLAN_STEP_NUMBER_3);
        item3.setLabel(context.getString(R.string.select_number_over, String.valueOf(5)));
        steps.add(item3);
    }

    @Override
    void bindHeader(Context context) {
        // The type defaults to -1 when the argument is absent, so "step 2 of 2" appears only for
        // positive types and the page title is blanked otherwise.
        int type = getIntArg("bundle_key_type", -1);

        if (type > 0) {
            pageTitleView.setText(context.getString(R.string.evaluation_step, String.valueOf(2), String.valueOf(2)));
        } else {
            pageTitleView.setText("");
        }

        titleView.setText(R.string.select_number_title);
        descView.setText(R.string.select_number_desc);
    }

    @Override
    public String getPageName() {
        return "选择时长页面";
    }

    @Override
    int getSelectedIndex() {
        return 2;
    }
}
