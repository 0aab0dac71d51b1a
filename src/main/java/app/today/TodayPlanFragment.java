/*
 * Hosts a tabbed ViewPager whose first page is always TodayFragment, followed by PlanPage and,
 * once a download is ready, DailyIndexFragment. The order of those two pages depends on
 * subscription state, a setting and the order used before. setupPages builds the list, records
 * positions in the static mainPageIndex and extraPageIndex, wires the adapter, tab layout and
 * page-change listener, and restores the page stored under "page_selected". lastPageType is saved
 * in instance state so a recreated fragment keeps the same order. When the download listener
 * reports success, addExtraPages appends the daily page, and selection changes are reported
 * through putIntArg and sendResult.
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
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.ArrayList;

import adapters.TabPagerAdapter2;
import app.download.DownloadResult;
import app.exercise2.ExerciseStateManager;
import app.util.ViewHelper;
import app.rest.DailyIndexFragment;
import app.util.StepUtils;

public class TodayPlanFragment extends BaseTabFragment implements BaseTabFragment.DownloadListener {

    /**
     * Static, so the values are shared by all instances and outlive this fragment; setupPages and
     * addExtraPages overwrite them.
     */
    public static  int extraPageIndex = 0;
    public static int mainPageIndex = 0;
    /**
     * -1 before any layout is chosen, 1 when PlanPage precedes DailyIndexFragment, 0 when
     * DailyIndexFragment comes first.
     */
    private static int lastPageType = -1;

    ViewPager viewPager;
    TabLayout tabLayout;

    ArrayList<BaseTabFragment> pages = null;
    /**
     * Set when selectPlanPage runs before pages exist; setupPages then selects the daily page if
     * more than two pages were built.
     */
    private boolean pendingSelect = false;
    private boolean firstCreate = true;

    /**
     * Three pages means the daily page is already present, so nothing is added. Example:
     * [TodayFragment, PlanPage] with the download ready becomes [TodayFragment, PlanPage,
     * DailyIndexFragment], giving mainPageIndex 1 and extraPageIndex 2.
     */
    private void addExtraPages() {
        if(pages == null || viewPager == null || pages.size() >= 3) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if(adapter == null) {
            return;
        }
        if (isDownloadReady()) {
            DailyIndexFragment today = new DailyIndexFragment();
            // setupPages adds the daily page in every order once the download is ready, so it is
            // added here as well, after PlanPage.
            pages.add(today);
            mainPageIndex = 1;
            extraPageIndex = 2;
        }

        // Called even when nothing was appended, so the adapter always re-reads the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs once per stored flag, so the tab title is refreshed only on the first time the daily
     * page is reached.
     */
    private void selectDailyTab(ShadowActivity context, int position) {
        // only once: skip when the flag is already stored
        if (StepUtils.isButtonClicked(context, "_button_daily_frag")) {
            return;
        }
        // store the flag, then refresh the tab with the page title
        StepUtils.setButtonClicked(context, "_button_daily_frag");
        if(tabLayout == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if(tab == null) {
            return;
        }
        if(viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if(adapter == null) {
            return;
        }

        tab.setText(adapter.getPageTitle(position));
    }

    private void onPageChanged(int position) {
        FragmentActivity fragment = getActivity();
        if (fragment == null) {
            return;
        }
        // The daily page position is taken from the actual page order built in setupPages.
        int dailyIndex = findExtraPageIndex();
        // A result of 0 means no daily page, because position 0 always holds TodayFragment.
        if (isDownloadReady() && 0 != dailyIndex && dailyIndex == position) {
            selectDailyTab((ShadowActivity) fragment, position);
        }

    }

    public void selectPlanPage() {

        Log.i("TodayPlanPageFragment-","planPage: 设置daily页选中");

        // No pages yet, so the request is stored and honoured by setupPages.
        if (pages == null || pages.size() <= 0) {
            pendingSelect = true;
            return;
        }

        int extraPageIndex = findExtraPageIndex();
        if(0 == extraPageIndex) {
            return;
        }

        viewPager.setCurrentItem(extraPageIndex);
    }

    protected void bindTabViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tab_layout_top);
        viewPager = rootView.findViewById(R.id.vp_today_container);
    }

    public int getCurrentPageIndex(){
        if (viewPager != null){
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Returns the index of the last DailyIndexFragment in the list, or 0 when there is none.
     * Callers test for 0 as "absent", which works only because setupPages always puts
     * TodayFragment at 0.
     */
    public int findExtraPageIndex() {
        if (this.pages == null || this.pages.size() == 0) {
            return 0;
        }
        int pageIndex = 0;
        for(int i = 0; i < this.pages.size(); i++) {
            BaseTabFragment page = this.pages.get(i);
            if(page instanceof DailyIndexFragment) {
                pageIndex = i;
            }
        }
        return pageIndex;
    }

    public View getExtraTabView(){
        if (isAdded() && tabLayout != null){
            int extraPageIndex = findExtraPageIndex();
            if (0 != extraPageIndex){
                TabLayout.Tab tab = tabLayout.getTabAt(extraPageIndex);
                if (tab != null){
                    return tab.view;
                }
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No saved state means a fresh creation; otherwise the saved order type is restored so
        // setupPages rebuilds the same page order.
        firstCreate = null == savedInstanceState;
        if(!firstCreate && savedInstanceState != null){
            lastPageType = savedInstanceState.getInt("key_last_type");
        }

        Context context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.frag_today_plan_page, container, false);
        bindTabViews(rootView);
        setupPages(context);
        return rootView;
    }

    public ArrayList<BaseTabFragment> getPages() {
        return pages;
    }

    /**
     * Unlike findExtraPageIndex, this returns -1 when no PlanPage exists.
     */
    public int findMainPageIndex() {
        if (this.pages == null || this.pages.size() == 0) {
            return -1;
        }
        int pageIndex = -1;
        for(int i = 0; i < this.pages.size(); i++) {
            BaseTabFragment page = this.pages.get(i);
            if(page instanceof PlanPage) {
                pageIndex = i;
            }
        }
        return pageIndex;
    }

    public int getSelectedPosition() {
        int selectId = -1;
        Bundle arg = getArguments();
        if(arg != null) {
            selectId = arg.getInt("page_selected", -1);
        }
        // A stored "page_selected" argument takes precedence; only the default -1 falls back to
        // the tab layout's own selection.
        return -1 == selectId ? tabLayout.getSelectedTabPosition() : selectId;
    }

    /**
     * Looks for TodayFragment, which setupPages always adds first, so with pages present the
     * result is 0.
     */
    public int findDailyPageIndex() {
        if (this.pages == null || this.pages.size() == 0) {
            return -1;
        }
        int pageIndex = -1;
        for(int i = 0; i < this.pages.size(); i++) {
            BaseTabFragment page = this.pages.get(i);
            if(page instanceof TodayFragment) {
                pageIndex = i;
            }
        }
        return pageIndex;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pendingSelect = false;
    }

    protected void setupPages(Context context) {
        this.pages = new ArrayList<>();

        TodayFragment dayPage = new TodayFragment();
        dayPage.setHolderVisible(true);
        this.pages.add(dayPage);

        boolean shouldShowPlanPage = StepUtils.shouldShowPlanPage(context);
        ExerciseStateManager stateManager = ExerciseStateManager.getInstance(getContext());
        // Subscribed users, or those for whom the plan page is not promoted, get PlanPage first
        // unless a recreated instance last used the daily-first order. Example: subscribed, fresh
        // creation, download ready gives [Today, Plan, Daily], mainPageIndex 1, extraPageIndex 2
        // and lastPageType 1.
        if (stateManager.isSubscribed() || !shouldShowPlanPage) {
            if (firstCreate || 0 != lastPageType) {
                this.pages.add(new PlanPage());
                mainPageIndex = 1;
                if (isDownloadReady()) {
                    pages.add(new DailyIndexFragment());
                    extraPageIndex = 2;
                }
                lastPageType = 1;
            } else {
                if (isDownloadReady()) {
                    pages.add(new DailyIndexFragment());
                    extraPageIndex = 1;
                }
                pages.add(new PlanPage());
                // mainPageIndex follows the actual position of the daily page, not the static
                // extraPageIndex that an earlier instance may have left.
                if (findExtraPageIndex() == 1){
                    mainPageIndex = 2;
                }else {
                    mainPageIndex = 1;
                }
            }

        } else {
            // Here the default is daily-first. Plan-first is used only when a recreated instance
            // had lastPageType 1, and lastPageType is then left at 1.
            if (!firstCreate && 1 == lastPageType) {
                this.pages.add(new PlanPage());
                mainPageIndex = 1;
                if (isDownloadReady()) {
                    this.pages.add(new DailyIndexFragment());
                    extraPageIndex = 2;
                }
            } else {
                if (isDownloadReady()) {
                    this.pages.add(new DailyIndexFragment());
                    extraPageIndex = 1;
                }
                this.pages.add(new PlanPage());
                // Without the download the list is [Today, Plan], so findExtraPageIndex returns 0
                // and mainPageIndex is 1.
                if (findExtraPageIndex() == 1){
                    mainPageIndex = 2;
                }else {
                    mainPageIndex = 1;
                }
                lastPageType = 0;
            }
        }

        TabPagerAdapter2 tabPagerAdapter = new TabPagerAdapter2(context, getChildFragmentManager(), this.pages);
        this.viewPager.setAdapter(tabPagerAdapter);
        // On each swipe the listener stores the position as "page_selected" (which also reports it
        // through putIntArg), restyles the tabs and notifies the host activity.
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                onPageChanged(position);
                putIntArg("page_selected", position);
                applyTabMargin(tabLayout, pages,position);
                notifyMainActivity();

            }
        });

        int pageIndex = getIntArg("page_selected", -1);
        // A pending selectPlanPage request overrides the stored page, but only when the daily page
        // exists.
        if(pendingSelect && pages.size() > 2) {
            int pos = findExtraPageIndex();
            if(0 != pos) {
                pageIndex = pos;
            }
        }
        if(pageIndex >= 0) {
            viewPager.setCurrentItem(pageIndex);
            sendResult(200, pageIndex);
        }

        // With three pages a limit of 2 keeps every page alive while swiping.
        if(this.pages.size() > 2) {
            viewPager.setOffscreenPageLimit(2);
        }

        // Must follow setAdapter so the tabs are built from the adapter's page titles.
        this.tabLayout.setupWithViewPager(viewPager);

        ViewHelper.resetTabPadding(this.tabLayout.getContext(), this.tabLayout);

        // pageIndex may still be -1 here when no page was stored or pending.
        applyTabMargin(tabLayout, pages, pageIndex);
    }

    @Override
    public void onStatusChanged(DownloadResult newStatus) {
        if(!isAdded()) {
            return;
        }
        // Only a successful download adds the daily page; other results change nothing.
        if(newStatus == DownloadResult.SUCCESS) {
            if(isAttached()) {
                addExtraPages();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_last_type", lastPageType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the visible page each time the fragment starts, including after returning from
        // the background.
        sendResult(200, viewPager.getCurrentItem());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the view exists, so addExtraPages finds viewPager and its adapter.
        setDownloadListener(this);
    }

    @Override
    public int getPageType() {
        return R.string.today;
    }

    @Override
    public String getPageName() {
        return "TodayPlanPage界面";
    }

    /**
     * Out-of-range values are only stored. When the pager already shows the value, setCurrentItem
     * would not fire onPageSelected, so the result is sent directly. This is also the path taken
     * when the page-change listener writes the new position back.
     */
    @Override
    public void putIntArg(String key, int value) {
        super.putIntArg(key, value);
        if(!isAdded()) {
            return;
        }
        if ("page_selected".equals(key) && viewPager != null) {
            if(value >= 0 && pages != null && value < pages.size()) {
                if(viewPager.getCurrentItem() != value) {
                    viewPager.setCurrentItem(value);
                } else {
                    sendResult(200, value);
                }
            }
        }
    }

    @Override
    public int getPageType2() {
        return R.drawable.ic_today;
    }

    /**
     * Forwards the change only to the page now shown; other pages are not told.
     */
    @Override
    public void onDataChanged() {
        if(pages == null || viewPager == null) {
            return;
        }
        int position = viewPager.getCurrentItem();
        if(position < 0 || position >= pages.size()) {
            return;
        }
        BaseTabFragment child = pages.get(position);
        child.onDataChanged();
    }
}
