/*
 * Base for plan setup steps. It inflates frag_plan_steps, lets a subclass fill the header and the
 * inherited planItems list, and shows the items in a GoalAdapter with an inset decoration and a
 * bottom-in layout animation. A click logs an analytics event unless the item is the VERSION type,
 * selects the item and forwards its type ordinal through sendSecondaryAction.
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

import app.model.ItemState;
import app.model.SettingType;
import app.ui3.InsetItemDecoration;
import app.util.ErrorLogger;
import app.util.WorkoutUtils;

import java.util.ArrayList;

/**
 * 计划设置，设置计划的步骤
 */
public abstract class PlanStepListFragment extends BasePlanListFragment implements AppBinder {

    protected TextView pageTitleView;
    protected TextView titleView;
    protected TextView descView;
    protected RecyclerView recyclerView;

    protected abstract void buildSteps(ArrayList<ItemState> states);

    abstract void bindHeader(Context context);

    private void bindViews(View view) {
        pageTitleView = view.findViewById(R.id.tv_page_title);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        recyclerView = view.findViewById(R.id.rv_list);
    }

    private void setupList(Context context) {

        // bindHeader runs before the style calls on the title views, and relies on bindViews
        // having already set the view fields.
        bindHeader(context);

        WorkoutUtils.applyTextViewStateX(pageTitleView, true);
        WorkoutUtils.applyTextViewStateX(titleView, true);

        // buildSteps fills planItems in place before the adapter wraps that same list, so the
        // adapter sees exactly what the subclass built.
        buildSteps(planItems);

        adapter = new GoalAdapter(planItems);
        adapter.setClickListener(this);

        recyclerView.setAdapter(this.adapter);

        // 设置布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new InsetItemDecoration(context, 0f, 10f, 0f, 10f));

        LayoutAnimationController controller = new LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.plan_step_bottom_in));
        recyclerView.setLayoutAnimation(controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        FragmentActivity activity = getActivity();

        //--生成最顶层的view--
        View view = inflater.inflate(R.layout.frag_plan_steps, container, false);

        bindViews(view);
        // setupList receives the host activity as its context, and subclasses use it for strings
        // in bindHeader.
        setupList(activity);
        return view;
    }

    @Override
    public void bind(RecyclerView.Adapter holder, int position, Object data) {
        // Negative positions are ignored, as is a call made while no host activity exists.
        if (position < 0) {
            return;
        }

        Context context = getActivity();
        if (context == null) {
            return;
        }

        ItemState state = planItems.get(position);
        // The stored type ordinal is turned back into a SettingType for logging and forwarding.
        SettingType type = SettingType.fromOrdinal(state.getType());

        if (type != SettingType.VERSION) {
            ErrorLogger.trackEventSample1(context, "点击", getPageName(), type.name(), null);
        }

        this.selectPlanItem(state);
        sendSecondaryAction(type.ordinal());
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public int getPageType2() {
        return 0;
    }
}
