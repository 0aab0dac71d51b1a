/*
 * Item decoration that treats runs of consecutive items that compare equal as blocks.
 * getItemOffsets gives a horizontalInset bottom gap inside a run and an edgeSize gap after it, and
 * onDraw clips the canvas to rectangles around the visible part of each run, with rounded bottom
 * corners. Adapter positions go through the optional translator before items are compared. onDraw
 * rebuilds its position maps on every pass from the children currently shown.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class SeparatorDecoration<T extends Comparable<? super T>> extends
                                                                         RecyclerView.ItemDecoration {

   public static final Companion Companion = new Companion(null);
   private static float gap;
   /**
    * Adapter position to child index, for the children shown in the current onDraw pass.
    */
   private final HashMap<Integer, Integer> positionToIndex;
   /**
    * Start position of each range mapped to its end position.
    */
   private final HashMap<Integer, Integer> rangeEnds;
   private final ArrayList<Integer> adapterPositions;
   private boolean roundCorners;
   private int horizontalInset;
   private int edgeSize;
   private float[] radii;
   private float cornerRadiusPx;
   private RectF rect;
   private Path path;
   private PositionTranslator translator;
   private List<? extends T> items;

   /**
    * Converts dp arguments to pixels with the display density, rounding the two gaps to the
    * nearest pixel: 5 dp at density 2.75 is 13.75, which becomes 14.
    */
   public SeparatorDecoration(Context context, List<? extends T> items,
                              float horizontalInset,
                              float edge, float cornerRadius) {
      this.items = items;
      this.rect = new RectF();
      this.path = new Path();
      positionToIndex = new HashMap<>();
      rangeEnds = new HashMap<>();
      adapterPositions = new ArrayList<>();
      roundCorners = true;
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      float density = metrics.density;
      this.horizontalInset = (int) (horizontalInset * density + 0.5f);
      this.edgeSize = (int) (edge * density + 0.5f);
      cornerRadiusPx = cornerRadius * density;
      this.radii = new float[]{
            0, 0,//top left
            0, 0,//top right
            cornerRadiusPx, cornerRadiusPx,//bottom right
            cornerRadiusPx, cornerRadiusPx//bottom left
      };
      gap = edge;
   }

   // true when both positions are in range and their items compare differently
   private boolean isSameGroup(int position, int nextPosition) {
      // Positions that fall outside the list after translation count as not differing, so they
      // join the current run.
      if (translator != null) {
         position = translator.translate(position);
         nextPosition = translator.translate(nextPosition);
      }
      final int len = items.size();
      return position >= 0
             && position < len
             && nextPosition >= 0
             && nextPosition < len
             && items.get(position).compareTo(items.get(nextPosition)) != 0;

   }

   @Override
   public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                              RecyclerView.State state) {

      final int itemPos = parent.getChildAdapterPosition(view);
      RecyclerView.Adapter adapter;

      if ((adapter = parent.getAdapter()) == null) {
         return;
      }

      int bottom = edgeSize;
      // For items A, A, B: position 0 gets horizontalInset since A equals A, position 1 gets
      // edgeSize since A differs from B, and the last position keeps edgeSize.
      if (itemPos < (adapter.getItemCount() - 1) && !isSameGroup(itemPos,
            itemPos + 1)) {
         bottom = horizontalInset;
      }

      outRect.set(0, 0, 0, bottom);
   }

   @Override
   public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
      RecyclerView.Adapter adapter = parent.getAdapter();
      if (adapter == null) {
         return;
      }

      rangeEnds.clear();
      positionToIndex.clear();


      // cache the views' indexes for current screen
      final int visibleChildCount = parent.getChildCount();
      for (int i = 0; i < visibleChildCount; i++) {
         View child = parent.getChildAt(i);
         final int pos = parent.getChildAdapterPosition(child);
         if (pos >= 0) {
            positionToIndex.put(pos, i);
         }
      }
      if (positionToIndex.size() == 0) {
         return;
      }
      adapterPositions.clear();
      adapterPositions.addAll(positionToIndex.keySet());
      // sort adapter positions
      CollectionsKt.sort(adapterPositions);

      // find the ranges
      final int itemCount = adapter.getItemCount();
      int start = adapterPositions.get(0), end;
      // A range closes where the next item differs, at the last visible position, or at the last
      // adapter item. Visible positions 3 to 7, with items 4 and 5 differing, give ranges 3 to 4
      // and 5 to 7.
      for (int i = 0, len = adapterPositions.size(); i < len; i++) {
         end = adapterPositions.get(i);
         if (end < itemCount - 1) {
            if (isSameGroup(end, end + 1) || i
                                             == adapterPositions.size() - 1) {
               rangeEnds.put(start, end);
               start = end + 1;
            }
         } else {
            rangeEnds.put(start, end);
         }
      }

      if (rangeEnds.size() > 0) {
         path.reset();
         // transform the adapter positions to a group of view indexes
         for (Map.Entry<Integer, Integer> entry : rangeEnds.entrySet()) {
            Integer indexStart, indexEnd;
            // If a range's start or end has no visible child, drawing stops here and the canvas is
            // not clipped at all.
            if ((indexStart = positionToIndex.get(entry.getKey())) == null) {
               return;
            }
            if ((indexEnd = positionToIndex.get(entry.getValue())) == null) {
               return;
            }
            View childStart = parent.getChildAt(indexStart);
            View childEnd = parent.getChildAt(indexEnd);

            if (childStart != null && childEnd != null) {
               boolean matchPath = false; // whether a bottom-rounded rect was added

               View preStart = childStart;
               int adapterPosStart = entry.getKey();
               // When the child for the next position sits higher than the start child, its top
               // becomes the rectangle's top.
               if (roundCorners && (indexStart = positionToIndex
                     .get(adapterPosStart + 1)) != null
                   && (preStart = parent.getChildAt(indexStart)).getTop() <
                      childStart.getTop()) {
                  childStart = preStart;
               }
               rect.set(0, childStart.getTop(), parent.getMeasuredWidth(),
                     childEnd.getBottom());

               // A range that begins the adapter or follows a differing item gets the
               // bottom-rounded shape only when its next position is off screen; a range that
               // continues a run from the previous position always gets it.
               if (adapterPosStart <= 0 || (isSameGroup(adapterPosStart,
                     adapterPosStart - 1))) {
                  if (roundCorners) {
                     // only when the next position is not visible
                     if (!positionToIndex.containsKey(
                           adapterPosStart + 1)) {
                        path.addRoundRect(rect, radii, Path.Direction.CW);
                        matchPath = true;
                     }
                  }
               } else {
                  path.addRoundRect(rect, radii, Path.Direction.CW);
                  matchPath = true;
               }
               // Otherwise all four corners are rounded.
               if (!matchPath) {
                  path.addRoundRect(rect, cornerRadiusPx, cornerRadiusPx,
                        Path.Direction.CW);
               }

            }
         }

         // The clip is left on the canvas with no save or restore here, so later drawing on it is
         // limited to the path.
         c.clipPath(path);
      }

   }

   public final void setTranslator(@NonNull PositionTranslator translator) {
      this.translator = translator;
   }

   public static final class Companion {

      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
