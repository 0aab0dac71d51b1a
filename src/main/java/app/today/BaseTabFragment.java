/*
 * Base for tab pages. It listens for daily zip download success and failure broadcasts, records
 * the outcome through StepUtils and passes it to an optional DownloadListener. The receiver is
 * registered in onActivityCreated when a context exists and unregistered in onDestroyView. onActivityCreated and onHiddenChanged set the title from
 * getPageType. Helpers check attachment, notify MainActivity and set the TabLayout end margin.
 */
package app.today;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.kaixin.zouzou.R;

import app.download.DownloadResult;
import app.ui2.ActionReceiver;
import app.util.StepUtils;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.MainActivity;

public abstract class BaseTabFragment extends BaseFragment implements ActionReceiver.ActionListener {

    /**
     * Created in onActivityCreated only when a context is available; onDestroyView skips unregistering while it is null.
     */
    private ActionReceiver<BaseTabFragment> downloadReceiver;
    private DownloadListener listener2;

    @Override
    public void onLocalBroadcast(Context context, final String action, Intent intent) {

        if (action.equals("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_ZIP_DOWNLOAD_SUCCESS")) {
            // The outcome is stored before the listener check, so it is recorded even when no
            // listener is set.
            StepUtils.isDailyDownloadSuccess(getContext(), true);

            if (listener2 == null) {
                return;
            }

            listener2.onStatusChanged(DownloadResult.SUCCESS);
        } else if (action.equals("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_ZIP_DOWNLOAD_FAILED")) {
            StepUtils.isDailyDownloadSuccess(getContext(), false);
            if (listener2 == null) {
                return;
            }

            listener2.onStatusChanged(DownloadResult.FAILED);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        setTitleRes(getPageType());
        Context context = getContext();

        if (context != null) {
            downloadReceiver = new ActionReceiver<>(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_ZIP_DOWNLOAD_SUCCESS");
            filter.addAction("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_DAILY_ZIP_DOWNLOAD_FAILED");
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        if (context != null && downloadReceiver != null) {
            // Removes the receiver added in onActivityCreated; broadcasts arriving after this are no longer
            // handled.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The title is set again each time the tab becomes visible.
            setTitleRes(getPageType());
        }
    }

    public boolean isDownloadReady() {

        // A detached fragment reports not ready without consulting StepUtils.
        if (isAttached()) {
            return StepUtils.canShowDailyPage(getContext());
        }

        return false;
    }

    public boolean isAttached() {
        return getContext() != null;
    }

    public void onDataChanged() {
    }

    public abstract int getPageType();

    public abstract int getPageType2();

    protected void notifyMainActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).onFragmentNotify();
        }
    }

    /**
     * The tag the tab is added and found under: one per tab class.
     */
    public String getFragmentTag() {
        return getClass().getName();
    }

    /**
     * The tab was tapped again while selected: its list goes back to the top.
     */
    public void onTabReselected() {
        RecyclerView list = findList();
        if (list != null) {
            list.scrollToPosition(0);
        }
    }

    /**
     * First visible position of the page's list, 0 at the top or when there is no list.
     */
    public int getScrollPosition() {
        RecyclerView list = findList();
        if (list != null && list.getLayoutManager() instanceof LinearLayoutManager) {
            return Math.max(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        }
        return 0;
    }

    private RecyclerView findList() {
        View view = getView();
        return view != null ? (RecyclerView) view.findViewById(R.id.rv_list) : null;
    }

    public int getStatusBarOffset(Context context) {
        return 0;
    }

    public interface DownloadListener {
        public void onStatusChanged(DownloadResult result);
    }

    /**
     * 设置下载监听
     */
    public void setDownloadListener(DownloadListener callback) {
        // Replaces any previous listener. Passing null stops forwarding, while the outcome is
        // still stored in onReceive.
        this.listener2 = callback;
    }

    /**
     * 根据位置设置TabLayout的右边距
     */
    protected void applyTabMargin(TabLayout view, ArrayList<BaseTabFragment> tabFragments, int position) {

        // Needs a view, a context and a non-empty tab list, and adjusts the margin only when the
        // first tab is a TodayFragment.
        if (view == null || getContext() == null || tabFragments.size() <= 0) {
            return;
        }

        BaseTabFragment tabFragment = tabFragments.get(0);
        if (!(tabFragment instanceof TodayFragment)) {
            return;
        }

        // Position 0 gets top_tablayout_margin_end; every other position gets this smaller
        // top_tablayout_margin_end_less.
        int size1 = (int) getContext().getResources().getDimension(R.dimen.top_tablayout_margin_end_less);

        // 对于第一个位置最后右边多间距
        int size = position == 0 ? (int) getContext().getResources().getDimension(R.dimen.top_tablayout_margin_end) : size1;

        // The cast requires the TabLayout's layout params to be ConstraintLayout params; any other
        // type throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        params.setMarginEnd(size);
        view.setLayoutParams(params);
    }
}
