/*
 * Pager adapter for guide steps. bind copies the steps, keeps the factory and attaches itself to
 * the ViewPager. Each page is then a fresh GuidePage from the factory, whose view is added to the
 * pager and later removed. The view itself is the page key.
 */
package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the steps of a guide as the pages of a ViewPager, one page made by the factory per step.
 */
public class GuideAdapter<T extends GuidePage> extends PagerAdapter {
    private final ViewPager viewPager;
    private final List<GuideItem> items = new ArrayList<>();
    /**
     * Null until bind runs, so pages can only be made after bind.
     */
    private PageFactory<T> factory;

    public GuideAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Replaces any earlier steps. setAdapter comes last, so the pager reads the new count and
     * pages.
     */
    public void bind(List<GuideItem> steps, PageFactory<T> pageFactory) {
        items.clear();
        items.addAll(steps);
        factory = pageFactory;
        viewPager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new GuidePage is made on every call; pages are not reused between positions.
        View view = factory.create().createView(container, items.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so only an identity check is needed.
        return view == object;
    }
}
