package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.today.BaseTabFragment;
import app.ui3.TabStyler;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * @Description: 选项卡 页面适配器
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener {

    TabStyler tabListener = null;
    protected ArrayList<BaseTabFragment> fragments = null;

    /**
     * The list passed in as title is kept, not copied, so later changes to it alter the pages
     * shown.
     */
    public TabPagerAdapter(@NonNull FragmentManager fm, ArrayList<BaseTabFragment> title) {
        super(fm);
        this.fragments = title;
        //新建TAB样式，用于构建TAB
        this.tabListener = new TabStyler();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        tabListener.onTabReselected(tab);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabListener.onTabSelected(tab);
        int position = tab.getPosition();
        // This bounds check keeps a tab with no matching fragment, such as an extra tab or
        // position -1, from throwing.
        if (position >= 0 && position < fragments.size()) {
            BaseTabFragment fragment = fragments.get(position);
            // The fragment's title is reset from its page type on every selection, not only the
            // first.
            fragment.setTitleRes(fragment.getPageType());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabListener.onTabUnselected(tab);
    }
}
