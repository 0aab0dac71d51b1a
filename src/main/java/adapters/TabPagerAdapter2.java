/*
 * Pager adapter for a list of BaseTabFragment tabs. It lets ListHelper process the list before
 * handing it to TabPagerAdapter. Page titles are built from each tab's string resource and can
 * carry a red-dot badge. Fragments no longer in the list report POSITION_NONE so the pager can
 * drop them.
 */
package adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util2.BadgeUtils;
import app.today.BaseTabFragment;
import app.today.ListHelper;

import com.kaixin.zouzou.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabPagerAdapter2 extends TabPagerAdapter {

    /**
     * Held weakly so the adapter does not keep the context alive. Titles fall back to an empty
     * string once the context is gone.
     */
    WeakReference<Context> contextRef = null;

    public TabPagerAdapter2(Context context, FragmentManager fragmentManager, ArrayList<BaseTabFragment> fragments) {
        super(fragmentManager, prepareTabs(fragments));
        contextRef = new WeakReference<>(context);
    }

    // lets ListHelper process the tabs before the list reaches the parent adapter
    private static ArrayList<BaseTabFragment> prepareTabs(ArrayList<BaseTabFragment> fragments) {
        ListHelper.dealTab(fragments);
        return fragments;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof Fragment) {
            // A fragment still in the list keeps its current index, while one that was removed
            // returns POSITION_NONE.
            if (this.fragments.contains(object)) {
                return this.fragments.indexOf(object);
            }
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {

        if (contextRef == null) return "";

        Context context = contextRef.get();
        if (context == null) {
            return "";
        }


        if (fragments == null) return "";

        // A null entry in the list gives an empty title instead of throwing.
        BaseTabFragment fragment = fragments.get(position);
        if (fragment == null) return "";

        // The value returned by getStatusBarOffset is used only as a badge flag here.
        int flag = fragment.getStatusBarOffset(context);

        // getPageType() is passed to getString as a string resource id.
        String string = context.getString(fragment.getPageType());
        // a flag of 1 marks the title with a red dot
        if (flag == 1) {
            return BadgeUtils.createSpanned(context, string, R.drawable.shape_red_dot, -1);
        }


        return string;
    }
}
