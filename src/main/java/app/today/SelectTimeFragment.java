/*
 * Step-list page offering three duration choices (20–30, 30–40 and over 40), each formatted into a
 * string resource. Its header shows a step counter only when the bundle_key_type argument is
 * positive.
 */
package app.today;

import android.content.Context;

import com.kaixin.zouzou.R;

import app.model.ItemState;
import app.model.SettingType;

import java.util.ArrayList;

public class SelectTimeFragment extends PlanStepListFragment {
    @Override
    protected void buildSteps(ArrayList<ItemState> steps) {
        // Without an activity the list is left as it was rather than cleared. All three entries
        // are tagged step 1.
        Context context = this.getActivity();
        if (context == null) {
            return;
        }

        steps.clear();
        ItemState minute = new ItemState();
        minute.setStep(1);
        minute.setType(SettingType.PLAN_STEP_TIME_1);
        String label = context.getString(R.string.select_time_range, String.valueOf(20), String.valueOf(30));
        minute.setLabel(label);
        steps.add(minute);
        ItemState station = new ItemState();
        station.setStep(1);
        station.setType(SettingType.PLAN_STEP_TIME_2);
        label = context.getString(R.string.select_time_range, String.valueOf(30), String.valueOf(40));
        station.setLabel(label);
        steps.add(station);
        ItemState reminder = new ItemState();
        reminder.setStep(1);
        reminder.setType(SettingType.PLAN_STEP_TIME_3);
        label = context.getString(R.string.select_time_over, String.valueOf(40));
        reminder.setLabel(label);
        steps.add(reminder);
    }

    @Override
    void bindHeader(Context context) {
        int type = this.getIntArg("bundle_key_type", -1);

        // A missing argument reads as -1, so the step-1-of-2 text appears only for a positive type
        // and is blanked otherwise.
        if (type > 0) {
            this.pageTitleView.setText(context.getString(R.string.evaluation_step, String.valueOf(1), String.valueOf(2)));
        } else {
            this.pageTitleView.setText("");
        }

        this.titleView.setText(R.string.select_time_title);
        this.descView.setText(R.string.select_time_desc);
    }

    @Override
    public String getPageName() {
        return "选择时长页面";
    }

    @Override
    int getSelectedIndex() {
        return 1;
    }
}
