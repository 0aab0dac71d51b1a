/*
 * Shows a vertical list of five achievement categories. The first row is a level summary card
 * built from AchievementData, with a badge, a description and progress. The other four rows show
 * only a title: daily steps, combo days, total days and total distance. onCreateView calls
 * bindViews and then setupList, and registers a local broadcast receiver that onDestroyView
 * removes. On status updates the receiver rebuilds the same items list in place, and tapping a row
 * opens the container screen for that row's achievement type.
 */
package app.achievement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import app.ui2.ActionReceiver;
import app.ui2.SeparatorDecoration;
import achievement.AchievementData;
import page.PageFragment;
import app.listener.OnItemClickListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import qh.AchievementAdapter;
import app.util.StepUtils;
import app.util2.Logger;
import model.AchievementItem;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;
import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;

public class AchievementListFragment2 extends PageFragment implements ActionReceiver.ActionListener, OnItemClickListener {
    RecyclerView recyclerView;
    AchievementAdapter adapter;
    /**
     * The adapter and the separator decoration are built with this list, and fillItems clears and
     * refills it in place instead of assigning a new list.
     */
    List<AchievementItem> items;
    ActionReceiver<AchievementListFragment2> receiver;

    @Override
    public void onLocalBroadcast(Context c, String s, Intent intent) {
        // Both null guards cover a broadcast that arrives before setupList has run. The list is
        // refreshed even while the fragment is paused; only the popup launch below needs it
        // resumed.
        if ("ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(s)) {
            if (items == null) {
                return;
            }
            if (adapter == null) {
                return;
            }
            fillItems(items);
            adapter.notifyDataSetChanged();
            if (!isResumed()) {
                return;
            }
            GetAchievementActivity.launchByCode(c, -1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        bindViews(view);
        setupList(context);
        this.receiver = new ActionReceiver<>(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        // Registered against the fragment's context and paired with the unregister call in
        // onDestroyView, so each created view holds one registration.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, filter);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }


    @Override
    public void onItemClick(RecyclerView.Adapter itemAdapter, int position, Object data) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
        if (position < 0) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // fillItems gives the five rows achievementType 0 to 4, and the switch forwards only those
        // values, so any other type does nothing.
        int type = items.get(position).achievementType;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                AchievementContainerActivity.startIfValid(activity, type);
        }
    }


    @Override
    public int getTitleRes() {
        return R.string.achievements;
    }


    void bindViews(View vi) {
        recyclerView = (RecyclerView) vi.findViewById(R.id.rv_list);
    }

    /**
     * If there is no activity or AchievementData.load returns null, the list is left as it was
     * rather than cleared. Each row's achievementType, viewType and sortOrder share one value from
     * 0 to 4, and onItemClick relies on that.
     */
    void fillItems(List<AchievementItem> items) {
        Context c = getActivity();
        if (c == null) {
            return;
        }
        AchievementData store = AchievementData.load(c, 0);
        if (store == null) {
            return;
        }
        items.clear();
        AchievementItem i = new AchievementItem();
        i.achievementType = 0;
        i.setViewType(0);
        i.setTitle(c.getString(R.string.level));

        // The subtitle is set only at max level, and its wording depends on the gender setting,
        // where 0 selects the first string.
        if (store.isMaxLevel()) {
            i.setSubtitle(c.getString(StepUtils.getGenderValue(c) == 0?R.string.you_re_the_best:R.string.you_re_the_best_female));
        }
        // The reached level index drives the summary card's description, badge and progress
        // together.
        int level = store.getReachedIndex();
        i.setDescription(store.getDescription(c, level));
        i.setBadge(store.getBadge(level, true));
        i.setProgress(store.getProgress(level));
        i.setSortOrder(0);
        items.add(i);

        i = new AchievementItem();
        i.achievementType = 1;
        i.setViewType(1);
        i.setTitle(c.getString(R.string.daily_steps));
        i.setSortOrder(1);
        items.add(i);

        i = new AchievementItem();
        i.achievementType = 2;
        i.setViewType(2);
        i.setTitle(c.getString(R.string.combo_days));
        i.setSortOrder(2);
        items.add(i);

        i = new AchievementItem();
        i.achievementType = 3;
        i.setViewType(3);
        i.setTitle(c.getString(R.string.total_days));
        i.setSortOrder(3);
        items.add(i);

        i = new AchievementItem();
        i.achievementType = 4;
        i.setViewType(4);

        // Unit type 0 keeps kilometres and any other value switches to miles. The title becomes
        // the distance label followed by the unit in parentheses, formatted with the locale from
        // Logger.getLocale.
        int unit = R.string.unit_km;
        if (StepUtils.getUnitType(c) != 0) {
            unit = R.string.unit_miles;
        }

        i.setTitle(String.format(Logger.getLocale(c), "%s (%s)",
                c.getString(R.string.total_distance_2), c.getString(unit)));
        i.setSortOrder(4);
        items.add(i);
    }

    /**
     * Must run after bindViews, because recyclerView is used here. The items are filled before the
     * adapter is created, so the first layout already has rows.
     */
    void setupList(Context context) {
        items = new ArrayList<>();
        fillItems(items);

        adapter = new AchievementAdapter(context, this.items);

        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        CatchLinearLayoutManager layoutManager =
                new CatchLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        SeparatorDecoration decoration = new SeparatorDecoration(context, items, 0.0F, 6.0F, 16.0F);
        recyclerView.addItemDecoration(decoration);
    }
}
