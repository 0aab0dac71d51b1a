/*
 * Lists three card kinds and, when the class loads, indexes every constant by its ordinal in an
 * insertion-ordered map; the companion object has no members.
 */
package app.model;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum CardType {
   EMPTY,
   TODAYDASHBOARD,
   TODAYDAILYAVERAGE;

   public static final CardType.Companion Companion = new CardType.Companion((DefaultConstructorMarker)null);
   private static final Map<Integer, CardType> byOrdinal;

   static {
      // Index all constants by their ordinal.
      CardType[] types = values();
      // Kotlin's mapCapacity sizes the map for the constant count, and the result is raised to at
      // least 16.
      int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(types.length), 16);
      Map<Integer, CardType> map = new LinkedHashMap<>(capacity);
      for (CardType type : types) {
         map.put(type.ordinal(), type);
      }
      byOrdinal = map;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
