/*
 * Three chart modes with an ordinal-to-constant map filled once at class load; the companion's
 * fromOrdinal looks an integer up in that map, so a stored ordinal can be turned back into a mode.
 */
package app.model;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ChartType {
   EMPTY,
   TODAY_DASHBOARD,
   TODAY_DAILY_AVERAGE;

   private static final Map<Integer, ChartType> byOrdinal;
   public static final ChartType.Companion Companion = new ChartType.Companion((DefaultConstructorMarker)null);

   static {
      // Index all constants by their ordinal.
      ChartType[] types = values();
      int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(types.length), 16);
      Map<Integer, ChartType> map = new LinkedHashMap<>(capacity);
      for (ChartType type : types) {
         map.put(type.ordinal(), type);
      }
      byOrdinal = map;
   }

   public static final Map getByOrdinal() {
      return byOrdinal;
   }

   public static final class Companion {
      private Companion() {
      }

      public static final ChartType fromOrdinal(int ordinal) {
         // Unknown ordinals miss the map and yield EMPTY: fromOrdinal(2) gives
         // TODAY_DAILY_AVERAGE, fromOrdinal(7) gives EMPTY.
         ChartType type = (ChartType)getByOrdinal().get(ordinal);
         return type != null ? type : EMPTY;
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
