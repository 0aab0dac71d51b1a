/*
 * Mutable state holder with a count, chart mode, card type, payload and position; both enums start
 * at EMPTY, and their setters throw on null through Kotlin's parameter check.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class HomeState implements HasCount {
   private int count;
   private ChartType mode;
   private CardType cardType;
   private Object payload;
   /**
    * Has no setter here, so it keeps its default of 0.
    */
   private int position;

   @Override
   public int getCount() {
      return this.count;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public final ChartType getMode() {
      return this.mode;
   }

   public final void setMode(ChartType mode) {
      Intrinsics.checkNotNullParameter(mode, "<set-?>");
      this.mode = mode;
   }

   public final CardType getCardType() {
      return this.cardType;
   }

   public final void setCardType(CardType cardType) {
      Intrinsics.checkNotNullParameter(cardType, "<set-?>");
      this.cardType = cardType;
   }

   public final Object getPayload() {
      return this.payload;
   }

   /**
    * Accepts any object, including null, unlike the two enum setters.
    */
   public final void setPayload(Object payload) {
      this.payload = payload;
   }

   public final int getPosition() {
      return this.position;
   }

   public HomeState() {
      this.mode = ChartType.EMPTY;
      this.cardType = CardType.EMPTY;
   }
}
