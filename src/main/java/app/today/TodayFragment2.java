/*
 * Hosts a ViewPager of tab pages. A TodayFragment is always at index 0, and a DailyIndexFragment
 * is added at index 1 when the stored plan flag is false and isDownloadReady allows it; only
 * then is the tab strip visible. The selected index is kept in the page_selected int argument,
 * written on every page change and read back when the pages are built. selectTodayPage may be
 * called before the pages exist; it then sets pendingSelect, which setupPages honours and onDestroyView
 * clears.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import adapters.TabPagerAdapter2;

import app.core.AppConfig;
import app.rest.DailyIndexFragment;
import app.download.DownloadResult;
import app.util.StepUtils;

import java.util.ArrayList;

import app.util.ViewHelper;

public class TodayFragment2 extends BaseTabFragment
        implements BaseTabFragment.DownloadListener {

    //UI元素
    ViewPager viewPager;
    TabLayout tabLayout;

    //成员变量
    public ArrayList<BaseTabFragment> pages = null;
    private boolean pendingSelect = false;

    /**
     * 绑定页面item
     */
    protected void bindViews(View parent) {
        tabLayout = parent.findViewById(R.id.tab_layout_top);
        viewPager = parent.findViewById(R.id.vp_today_container);
    }

    public int getCurrentPageIndex() {
        if (null != viewPager) {
            return viewPager.getCurrentItem();
        } else {
            return 0;
        }
    }

    /**
     * Returns the index of the last DailyIndexFragment, or 0 when there is none or no pages. Index
     * 0 always holds the TodayFragment, so callers read 0 as no daily page.
     */
    public int findNoPlanPageIndex() {
        if (null == pages || pages.size() == 0) {
            return 0;
        }

        int result = 0;
        for (int i = 0; i < pages.size(); ++i) {
            BaseTabFragment page = pages.get(i);
            if (page instanceof DailyIndexFragment) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Returns null unless isAdded() holds and a daily page exists at a nonzero index with a matching
     * tab.
     */
    public View getSelectedTabView() {

        if (!isAdded()) {
            return null;
        }

        if (null != tabLayout) {
            int pagePosition = findNoPlanPageIndex();

            if (pagePosition != 0) {
                TabLayout.Tab tab = tabLayout.getTabAt(pagePosition);
                if (null == tab) {
                    return null;
                } else {
                    return tab.view;
                }
            }

        }

        return null;
    }

    /**
     * With pages present it switches only when a daily page exists. Without pages it records the
     * request for setupPages to use.
     */
    public void selectTodayPage() {

        Log.i("TodayNoPlanFragment-", "NoPlan: 设置daily页选中");

        if (pages != null && pages.size() > 0) {
            int position = findNoPlanPageIndex();
            if (position != 0) {
                viewPager.setCurrentItem(position);
            }
        } else {
            pendingSelect = true;
        }
    }

    /**
     * The stored argument wins. Otherwise it falls back to the tab strip's selection, which is -1
     * when no tab is selected, so tabLayout must already be bound.
     */
    public int getSelectedPageArg() {
        Bundle args = getArguments();
        int pagePosition = -1;
        if (null != args) {
            pagePosition = args.getInt("page_selected", -1);
        }
        if (-1 == pagePosition) {
            pagePosition = tabLayout.getSelectedTabPosition();
        }
        return pagePosition;
    }

    /**
     * Returns the last TodayFragment index, which is 0 after setupPages, or -1 when there are no
     * pages.
     */
    public int findPlanPageIndex() {

        if (null == pages || pages.size() == 0) {
            return -1;
        }

        int result = -1;
        for (int i = 0; i < pages.size(); ++i) {
            BaseTabFragment page = pages.get(i);
            if (page instanceof TodayFragment) {
                result = i;
            }
        }

        return result;
    }

    public ArrayList<BaseTabFragment> getPages() {
        return pages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = inflater.getContext();

        View view = inflater.inflate(R.layout.frag_today_no_plan, container, false);

        //加载View元素
        bindViews(view);

        //构建ViewPage
        setupPages(context, view);

        return view;
    }

    protected void setupPages(Context context, View view) {

        pages = new ArrayList<BaseTabFragment>();

        TodayFragment planFragment = new TodayFragment();
        pages.add(planFragment);

        Boolean hasTodayPlan = AppConfig.getPlanDailyFlag(context);
        // A null flag is treated like true: only the plan page is built and the tabs stay hidden.
        if (null != hasTodayPlan && !hasTodayPlan) {
            if (isDownloadReady()){
                tabLayout.setVisibility(View.VISIBLE);
                pages.add(new DailyIndexFragment());
                sendResult(333, 0);
                planFragment.putStringArg("inner_tab", "1");
            } else {
                tabLayout.setVisibility(View.GONE);
            }

        } else {
            tabLayout.setVisibility(View.GONE);
        }

        //设置Viewpager的adapter
        viewPager.setAdapter(new TabPagerAdapter2(context, getChildFragmentManager(), pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // Because putIntArg runs while the pager is already on this position, it always takes
            // its sendResult(300, position) branch, so every page change sends that message.
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
                putIntArg("page_selected", position);
                applyTabMargin(tabLayout, pages, position);
                notifyMainActivity();
            }

        });

        int pageIndex = getIntArg("page_selected", -1);
        // A pending request only takes effect when a second page was built.
        if (pendingSelect && pages.size() > 1) {
            int topLevelPlanPage = findNoPlanPageIndex();
            if (topLevelPlanPage != 0) {
                pageIndex = topLevelPlanPage;
            }
        }
        // With no stored index (-1), neither the reset nor the message happens.
        if (pageIndex >= 0) {
            viewPager.setCurrentItem(0); //先调回头再跳转到真正的索引
            sendResult(300, pageIndex);
        }


        //设置TabLayout
        tabLayout.setupWithViewPager(viewPager);
        ViewHelper.resetTabPadding(tabLayout.getContext(), tabLayout);
        // pageIndex may be -1 here when nothing was stored.
        applyTabMargin(tabLayout, pages, pageIndex);
    }

    /**
     * Only reaching position 1 with the daily tab enabled triggers selectDailyTab, and nothing
     * happens when getActivity() yields null.
     */
    private void onPageChanged(int position) {

        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }

        if (isDownloadReady()) {
            if (1 == position) {
                selectDailyTab((ShadowActivity) context, position);
            }
        }
    }

    /**
     * The value is always stored first. It acts on the pager only when isAdded() holds, the key is
     * page_selected and the index is within the pages. It moves the pager when the index differs
     * from the current page. If it is already current, no page-change callback would fire, so it
     * sends the message directly.
     */
    @Override
    public void putIntArg(String key, final int value) {
        super.putIntArg(key, value);

        if (!isAdded()) {
            return;
        }

        if ("page_selected".equals(key)) { //上次进入选中的页面
            if (null != viewPager && value >= 0) {
                if (null != pages && value < pages.size()) {
                    if (viewPager.getCurrentItem() != value) {
                        viewPager.setCurrentItem(value);
                    } else {
                        sendResult(300, value);
                    }
                }
            }
        }
    }

    /**
     * The persisted flag is set before the tab is touched, so this runs at most once while the
     * flag stays set, even if the tab lookup fails.
     */
    private void selectDailyTab(ShadowActivity context, int pagePosition) {

        if (StepUtils.isButtonClicked(context, "_button_daily_frag")) {
            return;
        }

        StepUtils.setButtonClicked(context, "_button_daily_frag");

        if (tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(pagePosition);
            if (null != tab && null != viewPager) {
                androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
                if (null != adapter) {
                    tab.setText(adapter.getPageTitle(pagePosition));
                }
            }
        }

    }

    @Override
    public void onStatusChanged(DownloadResult newState) {
    }

    /**
     * Re-sends the current page index; viewPager must already be bound.
     */
    @Override
    public void onStart() {
        super.onStart();

        sendResult(300, viewPager.getCurrentItem());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears a selection request that never ran, so it does not carry into the next time the
        // pages are built.
        pendingSelect = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDownloadListener(this);
    }

    @Override
    public int getPageType2() {
        return R.drawable.ic_today;
    }

    @Override
    public int getPageType() {
        return R.string.today;
    }

    @Override
    public String getPageName() {
        return "TodayPlanPage界面";
    }

}
