/*
 * Shows four plan goals in a list and turns a tap into a goal choice. onCreateView inflates the
 * layout and binds the title and list views. It then fills the inherited planItems list and hands
 * it to a GoalAdapter whose click binder is this fragment. bind maps the tapped row back to its
 * SettingType, logs the tap and passes the item to selectPlanItem. For the four goal types it also
 * calls sendSecondaryAction with the goal's ordinal. The other overrides return fixed page values
 * for the base class.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.AppBinder;
import adapters.GoalAdapter;

import app.model.SettingType;
import app.model.ItemState;

import app.util.ErrorLogger;
import app.util.LanguageUtils;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.MainActivity;

import app.ui3.InsetItemDecoration;

public class PlanGoalsFragment extends BasePlanListFragment implements AppBinder {

    TextView titleView;
    RecyclerView recyclerView;

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        recyclerView = view.findViewById(R.id.rv_list);
    }
    
    /**
     * Clears first, so each call leaves exactly four rows. Fields are reused as slots: minValue
     * holds the icon drawable id, maxValue the title string id and value the description string
     * id. The type is read back in bind through SettingType.fromOrdinal.
     */
    private void addPlanItems(final ArrayList<ItemState> list) {
        getActivity();
        list.clear();
        
        final ItemState planItem1 = new ItemState();
        planItem1.setStep(0);
        planItem1.setType(SettingType.PLAN_GOAL_WEIGHT);
        planItem1.setMinValue(R.drawable.vector_plan_goal_loseweight);
        planItem1.setMaxValue(R.string.lose_weight_1);
        planItem1.setValue(R.string.plan_desc_1);
        list.add(planItem1);

        final ItemState planItem2 = new ItemState();
        planItem2.setStep(0);
        planItem2.setType(SettingType.PLAN_GOAL_FIT);
        planItem2.setMinValue(R.drawable.vector_plan_goal_fit);
        planItem2.setMaxValue(R.string.plan_title_2);
        planItem2.setValue(R.string.plan_desc_2);
        list.add(planItem2);

        final ItemState planItem3 = new ItemState();
        planItem3.setStep(0);
        planItem3.setType(SettingType.PLAN_GOAL_RELAX);
        planItem3.setMinValue(R.drawable.vector_plan_goal_relax);
        planItem3.setMaxValue(R.string.plan_title_3);
        planItem3.setValue(R.string.plan_desc_3);
        list.add(planItem3);

        final ItemState planItem4 = new ItemState();
        planItem4.setStep(0);
        planItem4.setType(SettingType.PLAN_GOAL_SLEEP);
        planItem4.setMinValue(R.drawable.vector_plan_goal_sleep);
        planItem4.setMaxValue(R.string.plan_title_4);
        planItem4.setValue(R.string.plan_desc_4);
        list.add(planItem4);
    }

    private void setupList(final Context context) {
        WorkoutUtils.applyTextViewStateX(titleView, true);
        // The list is filled before the adapter is created, so the adapter starts with all four
        // rows.
        addPlanItems(planItems); 
        adapter = new GoalAdapter(planItems);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        int gap = 10;
        // The gap of 10 goes in as the second and fourth inset arguments, with the other two at
        // zero.
        recyclerView.addItemDecoration(new InsetItemDecoration(context, 0.0f, gap, 0.0f, gap));
        // Children animate in with plan_step_bottom_in when the list lays them out.
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(
                AnimationUtils.loadAnimation(context, R.anim.plan_step_bottom_in));
        recyclerView.setLayoutAnimation(layoutAnimationController);
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            LanguageUtils.wrap(getContext());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final View view = inflater.inflate(R.layout.frag_plan_goals, container, false);
        bindViews(view);
        setupList(activity);
        return view;
    }
    
    @Override
    public void bind(final RecyclerView.Adapter holder, final int pos, final Object tag) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), is ignored before planItems
        // is indexed.
        if (pos < 0) return;
        final Context context = getActivity();
        if (context == null) return;
        final ItemState item = planItems.get(pos);
        final SettingType value = SettingType.fromOrdinal(item.getType()); 
        if (value != SettingType.VERSION) {
            // The event source tells the first-run plan page (host is MainActivity) from the plan
            // chooser page (any other host).
            String ref = context instanceof MainActivity ? "首次Plan页面" : "选择Plan页面";
            ErrorLogger.trackEventSample1(context, "点击", ref, value.name(), null);
        }
        selectPlanItem(item);
        // Only the four goal types forward anything; selectPlanItem has already run for every
        // type.
        switch (value) {
        case PLAN_GOAL_FIT:
        case PLAN_GOAL_WEIGHT:
        case PLAN_GOAL_RELAX:
        case PLAN_GOAL_SLEEP:
            sendSecondaryAction(value.ordinal());
            break;
        default:
            break;
        }
    }

    @Override
    public int getPageType() {
        return R.string.frag_plan;
    }

    @Override
    public String getPageName() {
        return "选择目标页面";
    }
    
    @Override
    public int getPageType2() {
        return 0;
    }

    @Override
    int getSelectedIndex() {
        return 0;
    }

    @Override
    public int getStatusBarOffset(final Context context) {
        // The key built here is "_button_plan_frag"; until StepUtils reports it clicked, the
        // offset is a fixed 1 instead of the inherited value.
        if (StepUtils.isButtonClicked(context, "_" + "button" + "_plan_frag")) {
            return super.getStatusBarOffset(context);
        }
        return 1;
    }
}
