/*
 * After a scroll settles, smooth-scrolls a RecyclerView so the child nearest its center lands
 * there, shifted by whole item sizes toward a requested adapter position. onScrolled raises a flag
 * on any movement, and onScrollStateChanged snaps when the state turns idle with the flag raised.
 * scrollToPosition stores the target, jumps near it, snaps at once and posts a SnapRunnable to
 * snap again 100 ms later. It reads the view that attachToRecyclerView stores weakly, so that call
 * comes first.
 */
package app.ui2;

import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

import com.zaldadex.stepcounter.common.helper.LinearLayoutPagerManager;

import java.lang.ref.WeakReference;

public class CenterSnapScroller extends RecyclerView.OnScrollListener {

   private OrientationHelper verticalHelper, horizontalHelper;
   private boolean isScrolling = false;
   private WeakReference<RecyclerView> recyclerViewRef;
   /**
    * Adapter position that snaps aim for; while it is NO_POSITION, snapToCenter does nothing.
    */
   private int targetPosition = RecyclerView.NO_POSITION;

   public CenterSnapScroller() {
   }

   /**
    * Returns the signed pixel offset along the helper's axis that would bring the view onto the
    * reference point. Left to right it compares midpoints: a view starting at 300 and 200 wide has
    * center 400, and a 600-wide container without padding has center 300, giving 100. Right to
    * left it compares the view's start with the container's start.
    */
   private int getDistanceToCenter(LayoutManager layoutManager, View targetView,
                                   OrientationHelper helper,
                                   boolean isRtl) {
      int childCenter, containerCenter;
      if (!isRtl) {
         childCenter =
               helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
         containerCenter =
               layoutManager.getClipToPadding() ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2
               : helper.getEnd() / 2;
      } else {
         childCenter =
               helper.getDecoratedStart(targetView);
         containerCenter =
               layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0;
      }
      return childCenter - containerCenter;
   }

   /**
    * Returns the child whose midpoint is nearest the reference point that getDistanceToCenter
    * uses, or null when there are no children; on a tie the earlier child wins because the
    * comparison is strict.
    */
   private View findCenterView(LayoutManager layoutManager, OrientationHelper helper, boolean isRtl) {
      View closestChild = null;
      int childCount = layoutManager.getChildCount();
      if (childCount == 0) {
         return closestChild;
      }
      int center;
      if (!isRtl) {
         center = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2
                  : helper.getEnd() / 2;
      } else {
         center = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0;
      }
      int absClosest = Integer.MAX_VALUE;
      for (int i = 0; i < childCount; i++) {
         final View child = layoutManager.getChildAt(i);
         int childCenter =
               helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
         int absDistance = Math.abs(childCenter - center);
         if (absDistance < absClosest) {
            absClosest = absDistance;
            closestChild = child;
         }
      }
      return closestChild;
   }

   /**
    * Rebuilds the cached helper only when the layout manager has changed.
    */
   private OrientationHelper getHorizontalHelper(
         LayoutManager layoutManager) {
      if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
         horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
      }
      return horizontalHelper;
   }

   private OrientationHelper getVerticalHelper(LayoutManager layoutManager) {
      if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
         verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
      }
      return verticalHelper;
   }

   /**
    * Vertical scrolling takes precedence, and right to left is checked only for horizontal
    * scrolling. dimension picks the slot of out that holds the offset, 0 for x and 1 for y.
    */
   private void snapToCenter(RecyclerView recyclerView) {
      if (targetPosition == RecyclerView.NO_POSITION) {
         return;
      }
      LayoutManager layoutManager = recyclerView.getLayoutManager();
      OrientationHelper helper = null;
      boolean isRtl = false;
      int dimension = -1;
      int[] out = new int[2];
      if (layoutManager != null) {
         if (layoutManager.canScrollVertically()) {
            helper = getVerticalHelper(layoutManager);
            dimension = 1;
         } else if (layoutManager.canScrollHorizontally()) {
            helper = getHorizontalHelper(layoutManager);
            dimension = 0;
            isRtl = recyclerViewRef != null
                    && recyclerViewRef.get() != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && recyclerViewRef.get().getLayoutDirection() ==
                            ViewCompat.LAYOUT_DIRECTION_RTL;
         }
         if (helper != null) {
            View centerView = findCenterView(layoutManager, helper, isRtl);
            if (centerView != null) {
               out[dimension] = getDistanceToCenter(layoutManager,
                     centerView, helper, isRtl);
               out[1 - dimension] = 0;
               int pos = recyclerView
                     .getChildAdapterPosition(centerView);
               if (pos != RecyclerView.NO_POSITION) {
                  if (pos != targetPosition) {
                     // Adds one centered-view size per position up to the target: centered
                     // position 5, target 7, height 100 and distance 20 give 220. Right to left
                     // the sign flips because higher positions lie the other way.
                     int diff = targetPosition - pos;
                     if (isRtl) {
                        diff = -diff;
                     }
                     out[dimension] +=
                           diff * helper.getDecoratedMeasurement(centerView);
                  }
               }
               recyclerView.smoothScrollBy(out[0], out[1]);
            }
         }
      }
   }

   @Override
   public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      // The smooth scroll that the snap starts raises the flag again through onScrolled, so
      // another snap follows when that scroll settles.
      if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
         isScrolling = false;
         snapToCenter(recyclerView);
      }
   }

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      if (dx != 0 || dy != 0) {
         isScrolling = true;
      }
   }

   public void attachToRecyclerView(RecyclerView recyclerView) {
      recyclerViewRef = new WeakReference<>(recyclerView);
      // Removing first keeps repeated calls on the same view from registering the listener twice.
      recyclerView.removeOnScrollListener(this);
      recyclerView.addOnScrollListener(this);
   }

   public void scrollToPosition(int position) {
      targetPosition = position;
      if (targetPosition == RecyclerView.NO_POSITION) {
         return;
      }
      RecyclerView recyclerView;
      if (recyclerViewRef != null
          && (recyclerView = recyclerViewRef.get()) != null) {
         LayoutManager layoutManager = recyclerView.getLayoutManager();
         if (layoutManager != null) {
            int childCount = layoutManager.getChildCount();
            View firstChild = layoutManager.getChildAt(0);
            if (firstChild != null) {
               // Any target after the first visible child is reduced by the visible child count,
               // so the jump lands short and the snap covers the rest: first visible 10, five
               // children and target 30 give a jump to 25.
               final int offset = position
                                  - recyclerView.getChildAdapterPosition(firstChild);
               if (offset > childCount) {
                  position -= childCount;
               } else if (offset > 0) {
                  position -= childCount;
               }
            } else if (layoutManager instanceof LinearLayoutPagerManager) {
               position -= ((LinearLayoutPagerManager) layoutManager)
                     .getPageCount();
            }
         }

         recyclerView.scrollToPosition(position >= 0 ? position : 0);
         // The immediate snap uses the current layout; the posted one runs once the jump has been
         // laid out, and the raised flag makes the next idle state snap too.
         recyclerView.postDelayed(new SnapRunnable(this), 100);
         snapToCenter(recyclerView);
         isScrolling = true;
      }
   }

   /**
    * Holds the scroller weakly so a pending post does not keep it alive, and stops if the scroller
    * or its view is gone.
    */
   static class SnapRunnable implements Runnable {

      WeakReference<CenterSnapScroller> scrollerRef;

      public SnapRunnable(CenterSnapScroller scroller) {
         scrollerRef = new WeakReference<>(scroller);
      }

      @Override
      public void run() {
         CenterSnapScroller scroller;
         if ((scroller = scrollerRef.get()) == null
             || scroller.recyclerViewRef == null) {
            return;
         }
         RecyclerView recyclerView;
         if ((recyclerView = scroller.recyclerViewRef.get()) == null) {
            return;
         }
         scroller.snapToCenter(recyclerView);
      }
   }
}
