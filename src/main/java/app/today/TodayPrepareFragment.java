/*
 * Hosts a tab strip over a swipeable pager whose pages are a today page, a plan-goals page and,
 * once a download is ready, a daily-index page. onCreateView binds the views and then builds the
 * page list, adapter and page-change listener, so bindViews must run before setupPages. A
 * successful download reported to onStatusChanged appends the daily page later. Page selection
 * arrives through the "page_selected" int argument or selectDailyPage. A daily-page request made
 * before the pages exist is kept in selectPending and applied when setupPages runs. Scroll
 * progress is reported as result code 101 and selection as result code 100.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kaixin.zouzou.R;

import java.util.ArrayList;

import app.download.DownloadResult;
import app.rest.DailyIndexFragment;
import app.util.ViewHelper;
import app.util.StepUtils;
import adapters.TabPagerAdapter2;

public class TodayPrepareFragment extends BaseTabFragment implements BaseTabFragment.DownloadListener {

    /**
     * Reused for every scroll callback: slot 0 holds the page position and slot 1 the pixel
     * offset, and the same array instance is sent each time.
     */
    private int[] scrollPosition = new int[2];
    TabLayout tabLayout;
    ViewPager viewPager;
    ArrayList<BaseTabFragment> fragments = null;
    /**
     * Set only by selectDailyPage while the page list is still null; read in setupPages to open
     * the daily page once it exists.
     */
    private boolean selectPending = false;
    @Override
    public int getPageType() {
        return R.string.today;
    }


    @Override
    public int getPageType2() {
        return R.drawable.ic_today;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.frag_today_prepare, container, false);
        bindViews(root);
        setupPages(context);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a later view rebuild does not jump to the daily page on an old request.
        this.selectPending = false;
    }

    /**
     * 获取参数中缓存的选中页索引，未缓存时返回tab的选中位置
     *
     * @return 当前页面索引
     */
    public int getSavedPage() {
        Bundle args = getArguments();
        int page = -1;
        if (args != null) {
            page = args.getInt("page_selected", -1);
        }
        // Falls back to the tab strip when no page was stored, so tabLayout must already be bound
        // or this throws.
        if (-1 == page) {
            page = tabLayout.getSelectedTabPosition();
        }
        return page;
    }

    public int getCurrentPage() {
        // Returns 0 before the view is bound.
        if (null != viewPager) return viewPager.getCurrentItem();
        return 0;
    }

    /**
     * 注册下载状态监听
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Registered after the views exist, so download callbacks can reach the pager built in
        // onCreateView.
        setDownloadListener(this);
    }

    /**
     * 下载成功后添加每日数据Tab
     *
     * @param downloadResult 下载状态
     */
    @Override
    public void onStatusChanged(DownloadResult downloadResult) {
        // Download events arriving when isAdded() is false are ignored.
        if (!isAdded()) return;
        if (DownloadResult.SUCCESS == downloadResult && isAttached()) {
            addDailyTab();
        }
    }

    private void addDailyTab() {
        // Both are null until onCreateView has run; the download then only matters to the next
        // setupPages.
        if (null == fragments || null == viewPager) return;
        // Fewer than three pages means the daily page is not in the list yet; this keeps repeated
        // success events from adding it twice.
        if (fragments.size() < 3) {
            ViewPager vp = viewPager;
            PagerAdapter adapter = vp.getAdapter();
            if (null == adapter) return;
            if (isDownloadReady()) {
                DailyIndexFragment index = new DailyIndexFragment();
                index.putStringArg("inner_tab", "2");
                index.putIntArg("value_mark", 1);
                fragments.add(index);
            }
            // Runs even when readiness fails and nothing was added.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取每日数据页面在页面列表中的位置，不存在时返回0
     *
     * @return 每日数据页面索引
     */
    public int findDailyIndex() {
        // 0 doubles as "not found", since setupPages always puts the today page at 0 and the daily
        // page last; for [today, plan goals, daily] the loop returns 2, and the last match wins if
        // there are several.
        int index = 0;
        if (null == fragments || fragments.size() == 0) return index;
        for (int i = 0; i < fragments.size(); i++) {
            BaseTabFragment f = fragments.get(i);
            if (f instanceof DailyIndexFragment) {
                index = i;
            }
        }
        return index;
    }

    public int findPlanIndex() {
        // Unlike findDailyIndex this reports absence as -1; with the setupPages order the result
        // is 0.
        int index = -1;
        if (null == fragments || fragments.size() == 0) return index;
        for (int i = 0; i < fragments.size(); i++) {
            BaseTabFragment f = fragments.get(i);
            if (f instanceof TodayFragment) {
                index = i;
            }
        }
        return index;
    }

    public int findSummaryIndex() {
        // Matches the plan-goals page, which setupPages places at 1.
        int index = -1;
        if (null == fragments || fragments.size() == 0) return index;
        for (int i = 0; i < fragments.size(); i++) {
            BaseTabFragment f = fragments.get(i);
            if (f instanceof PlanGoalsFragment) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 获取每日数据页面对应tab的view
     *
     * @return tab的view，每日数据页面不存在时返回null
     */
    public View getDailyTabView() {
        if (isAdded() && null != tabLayout) {
            int dailyIndex = findDailyIndex();
            // An index of 0 means no daily page, so no tab view is returned.
            if (0 != dailyIndex) {
                TabLayout.Tab tab = tabLayout.getTabAt(dailyIndex);
                if (null == tab) return null;
                return tab.view;
            }
        }
        return null;
    }

    public ArrayList<BaseTabFragment> getFragments() {
        return fragments;
    }

    /**
     * 设置选中页时切换ViewPager，已在该页时发送请求码100
     */
    @Override
    public void putIntArg(String key, int value) {
        // The value is stored first, so a selection set before the fragment is added is still read
        // by setupPages through getIntArg.
        super.putIntArg(key, value);
        if (!isAdded()) return;
        if ("page_selected".equals(key)) {
            // Out-of-range indexes are ignored, e.g. 2 while only two pages exist.
            if (null != viewPager && value >= 0 && null != fragments && value < fragments.size()) {
                ViewPager vp = viewPager;
                // Changing the item fires onPageSelected, which calls back into this method with
                // the new position; when the pager already shows the page, code 100 is sent here
                // instead.
                if (vp.getCurrentItem() != value) {
                    vp.setCurrentItem(value);
                } else {
                    sendResult(100, value);
                }
            }
        }
    }

    protected void setupPages(Context context) {
        // A fresh list on every view build; child fragments from an earlier view are not reused.
        fragments = new ArrayList<BaseTabFragment>();
        TodayFragment todayFragment = new TodayFragment();
        todayFragment.setHolderVisible(true);
        todayFragment.putStringArg("inner_tab", "1");
        todayFragment.putIntArg("value_mark", 1);
        fragments.add(todayFragment);
        fragments.add(new PlanGoalsFragment());
        // Without a ready download the daily page is left out here and added later by addDailyTab.
        if (isDownloadReady()) {
            DailyIndexFragment index = new DailyIndexFragment();
            index.putStringArg("inner_tab", "2");
            index.putIntArg("value_mark", 1);
            fragments.add(index);
        }
        TabPagerAdapter2 adapter = new TabPagerAdapter2(context, getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition[0] = position;
                scrollPosition[1] = positionOffsetPixels;
                sendResult(101, scrollPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabView(position);
                // Records the selection in the arguments, so getSavedPage and a rebuilt view
                // restore it.
                putIntArg("page_selected", position);
                applyTabMargin(tabLayout, fragments, position);
                notifyMainActivity();
            }
        });
        // -1 means no stored selection: the pager stays on page 0 and no code 100 is sent.
        int page = getIntArg("page_selected", -1);
        // More than two pages means the daily page exists; a pending request then overrides the
        // stored page.
        if (selectPending && fragments.size() > 2) {
            int dailyIndex = this.findDailyIndex();
            if (dailyIndex != 0) {
                page = dailyIndex;
            }
        }
        if (page >= 0) {
            viewPager.setCurrentItem(page);
            sendResult(100, page);
        }
        if (fragments.size() > 2) {
            // With three pages, a limit of 2 keeps every page alive whichever one is shown.
            viewPager.setOffscreenPageLimit(2);
        }
        // Must follow setAdapter, because the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        ViewHelper.resetTabPadding(tabLayout.getContext(), tabLayout);
        applyTabMargin(tabLayout, fragments, page);
    }

    protected void bindViews(View root) {
        tabLayout = (TabLayout) root.findViewById(R.id.tab_layout_top);
        viewPager = (ViewPager) root.findViewById(R.id.vp_today_container);
    }

    /**
     * Acts only on the first visit to page 1 or page 2, tracked by a per-activity flag for each
     * key; after that the tab title is refreshed from the adapter once.
     */
    private void updateTabView(int position) {
        TabLayout.Tab tab;
        PagerAdapter adapter;
        FragmentActivity activity;
        activity = getActivity();
        if (null == activity) return;
        switch (position) {
            case 1:
                if (StepUtils.isButtonClicked(activity, "_button_plan_frag")) return;
                StepUtils.setButtonClicked(activity, "_button_plan_frag");
                if (null == tabLayout) return;
                tab = tabLayout.getTabAt(1);
                if (null == tab) return;
                if (null == viewPager) return;
                adapter = viewPager.getAdapter();
                if (null == adapter) return;
                tab.setText(adapter.getPageTitle(1));
                break;
            case 2:
                if (StepUtils.isButtonClicked(activity, "_button_daily_frag")) return;
                  StepUtils.setButtonClicked(activity, "_button_daily_frag");
                if (null == tabLayout) return;
                tab = tabLayout.getTabAt(2);
                if (null == tab) return;
                if (null == viewPager) return;
                adapter = viewPager.getAdapter();
                if (null == adapter) return;
                tab.setText(adapter.getPageTitle(2));
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        return "TodayPrepare界面";
    }

    public void selectDailyPage() {
        Log.i("TodayPrepareFragment-", "Prepare: 设置daily页选中");
        // A non-empty list means onCreateView has already built the pages.
        if (null != fragments && fragments.size() > 0) { // 已经进入Today模块
            int index = this.findDailyIndex();
            // No daily page yet: returns without setting selectPending, so this request is
            // dropped.
            if(index == 0) {
                return;
            }
            viewPager.setCurrentItem(index);
        } else {
            // Applied by setupPages, and only if the daily page is built in that call.
            this.selectPending = true;
        }
    }

}
