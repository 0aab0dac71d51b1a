package app.ui3;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.material.tabs.TabLayout;

import app.today.BaseTabFragment;

/**
 * Makes the tabs of the main screen (icon and title of each page) and shows the selected one
 * at full strength and the others dimmed.
 */
public class TabStyler implements TabLayout.OnTabSelectedListener {
    private static final int ALPHA_SELECTED = 255;
    private static final int ALPHA_UNSELECTED = 128;

    public static TabLayout.Tab createTab(Context context, TabLayout tabLayout, BaseTabFragment fragment) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setIcon(fragment.getPageType2());
        tab.setText(context.getString(fragment.getPageType()));
        setIconAlpha(tab, ALPHA_UNSELECTED);
        return tab;
    }

    public void markSelected(TabLayout.Tab tab) {
        if (tab != null) {
            setIconAlpha(tab, ALPHA_SELECTED);
        }
    }

    private static void setIconAlpha(TabLayout.Tab tab, int alpha) {
        Drawable icon = tab.getIcon();
        if (icon != null) {
            icon.mutate().setAlpha(alpha);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        markSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setIconAlpha(tab, ALPHA_UNSELECTED);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
