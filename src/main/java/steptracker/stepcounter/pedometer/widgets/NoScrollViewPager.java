/*
 * A ViewPager whose swiping can be turned off with setPagingEnabled, and which sizes the
 * v_ad_holder view inside its pages to the height of the ll_bottom_container view. While paging is
 * disabled, touch handling, scroll checks and animated page changes are all suppressed. The holder
 * height is kept in static fields, so every instance shares it and any page can apply it.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.kaixin.zouzou.R;

public class NoScrollViewPager extends ViewPager implements View.OnLayoutChangeListener {

    private boolean pagingEnabled = true;

    /**
     * Static: onLayoutChange sets these and adjustAdHolderHeight reads them, and each new pager
     * resets layoutReady to false.
     */
    private static boolean layoutReady;
    private static int pageHeight;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutReady = false;
    }

    public static void adjustAdHolderHeight(View v) {
        // Does nothing until a height has been recorded, or if the view has no v_ad_holder; pages
        // created later can call this themselves.
        if (layoutReady && null != (v = v.findViewById(R.id.v_ad_holder))) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (null != lp) {
                lp.height = pageHeight;
                v.setLayoutParams(lp);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {

        // if paging is disabled, never report horizontal scrollability
        if (pagingEnabled) {
            return super.canScrollHorizontally(direction);
        }
        return false;

    }

    @Override
    protected boolean canScroll(View v,
                                 boolean checkV,
                                 int dx,
                                 int x,
                                 int y) {
        if (pagingEnabled) {
            return super.canScroll(v, checkV, dx, x, y);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Call super only if it is enabled
        try {
            // An IllegalArgumentException from ViewPager's touch handling is printed and the event
            // is reported as unhandled.
            if (pagingEnabled) {
                return super.onInterceptTouchEvent(event);
            }
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the ll_bottom_container's height counts; every current page then gets its holder
        // resized, with v reused for each child view.
        if (R.id.ll_bottom_container == v.getId()) {
            pageHeight = bottom - top;
            layoutReady = true;
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                v = getChildAt(i);
                if (null != v) {
                    adjustAdHolderHeight(v);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Call super only if it is enabled
        try {
            if (pagingEnabled) {
                return super.onTouchEvent(event);
            }
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void setCurrentItem(int item) {
        // jump without animation while paging is disabled
        if (pagingEnabled) {
            super.setCurrentItem(item);
        } else {
            super.setCurrentItem(item, false);
        }

    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

}
