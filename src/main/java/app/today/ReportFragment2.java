/*
 * Shows the report screen as a RecyclerView list of step data with ad content, and keeps the list
 * in step with local broadcasts. The list is built once in onCreateView from StepCache with a
 * fresh AchievementData loader. It is reloaded with a new loader when a list-update or status
 * broadcast arrives. A separate trigger broadcast can insert the activity's pending inner ad into
 * the list once. The receiver for these three actions is removed in onDestroyView.
 */
package app.today;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import adapters.ReportListAdapter;

import achievement.AchievementData;
import app.core.StepCache;
import app.model.PromoAd;
import app.ui2.ActionReceiver;
import app.ui2.SeparatorDecoration;
import app.util.LanguageUtils;
import app.util.StepUtils;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.MainActivity;

public class ReportFragment2 extends FunnyAdFragment  {
    private RecyclerView recyclerView;
    /**
     * Holds the latest loader from createAdLoader; it is replaced each time the list is built or
     * reloaded.
     */
    AchievementData adManager = null;
    private ActionReceiver<ReportFragment2> statusReceiver;
    private ReportListAdapter listAdapter;
    private View toolbarView;

    private void bindViews(View root) {
        toolbarView = root.findViewById(R.id.v_toolbar);
        recyclerView = root.findViewById(R.id.rv_list);
    }

    private void setupList(Context context) {
        // Group order 1, 0, 2 is given to both the adapter and the separator decoration, so the
        // separators follow the same grouping as the rows.
        ArrayList<Integer> groups = new ArrayList<>();
        groups.add(1);
        groups.add(0);
        groups.add(2);
        listAdapter = new ReportListAdapter(context, groups, StepCache.getStepList(), createAdLoader(context));
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(new SeparatorDecoration(context, groups, 0.0f, 10.0f, 16.0f));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }
    private AchievementData createAdLoader(Context context) {
        adManager = AchievementData.load(context, 0);
        return adManager;
    }

    private void refreshInnerAds() {
        // Insertion stops when there is no adapter yet or when the adapter already holds an ad.
        if (listAdapter == null || listAdapter.getAd() != null)
            return;
        FragmentActivity context = getActivity();
        // The pending ad is kept on MainActivity, so any other host activity gets no ad.
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity)context;
            PromoAd holder = activity.innerAd;
            // Only a held ad whose showStartTime is below -1 is inserted. After a successful
            // insert its showStartTime becomes the current time, which keeps a later trigger from
            // inserting it again.
            if (holder != null && holder.showStartTime < -1L) {
                if (listAdapter.insertAd(holder))
                    activity.innerAd.showStartTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onDataChanged() {
        // Scrolls back to the top when data changes, but only once the view has been created.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        if(context != null)
        LanguageUtils.wrap(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        View root = inflater.inflate(R.layout.frag_list, container, false);

        bindViews(root);
        setupList(context);

        // The visibility hint is false when ads are removed and true otherwise.
        if (StepUtils.isAdRemoved(context))
            setUserVisibleHint(false);
        else
            setUserVisibleHint(true);
        IntentFilter filter = new IntentFilter("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS");
        filter.addAction("ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
        filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LIST_UPDATED");
        statusReceiver = new ActionReceiver<>(this);
        // Registered with the activity context here and unregistered in onDestroyView, so the receiver lives
        // as long as the view.
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver, filter);
        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLocalBroadcast(Context context, String action, Intent intent) {
        // Broadcasts that arrive after the fragment detaches are ignored.
        if (getActivity() == null)
            return;
        // Both the list and status actions reload steps from StepCache and create a fresh ad
        // loader, which also replaces adManager.
        if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_LIST_UPDATED".equals(action) || "ACTION_LOCAL_BROADCAST_UPDATE_STATUS".equals(action)) {
            if (listAdapter != null)
                listAdapter.updateData(StepCache.getStepList(), createAdLoader(context));
        } else if ("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS".equals(action)) {
            refreshInnerAds();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        // Clearing the field after unregistering drops this fragment's reference to the receiver,
        // which was built with the fragment itself.
        statusReceiver = null;
    }

    @Override
    public String getPageName() {
        return "Report页面";
    }

    @Override
    public int getPageType() {
        // Returns a string resource id, while getPageType2 below returns a drawable id.
        return R.string.report;
    }

    @Override
    public int getPageType2() {
        return R.drawable.ic_report;
    }
}
