package app.model;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Seven-day summary. The three per-day arrays always have length 7 and start filled with 0 or "",
 * so callers can index them without null checks.
 */
public final class WeekStats {
   private Float[] weekProgress;
   private CharSequence[] weekNames;
   private Integer[] dataWeekSteps;
   private int averageCount;
   private long dataToday;
   private int dataAllSize;
   private int dataGoal;

   {
      weekProgress = new Float[7];
      for (int i = 0; i < 7; i++) {
         weekProgress[i] = 0f;
      }
   }

   {
      weekNames = new CharSequence[7];
      for (int i = 0; i < 7; i++) {
         weekNames[i] = "";
      }
   }

   {
      dataWeekSteps = new Integer[7];
      for (int i = 0; i < 7; i++) {
         dataWeekSteps[i] = 0;
      }
   }

   public final int getAverageCount() {
      return averageCount;
   }

   public final int getDataAllSize() {
      return dataAllSize;
   }

   public final int getDataGoal() {
      return dataGoal;
   }

   public final void setAverageCount(int i) {
      averageCount = i;
   }

   public final void setDataAllSize(int i) {
      dataAllSize = i;
   }

   public final void setDataGoal(int i) {
      dataGoal = i;
   }

   public final long getDataToday() {
      return dataToday;
   }

   public final void setDataToday(long j) {
      dataToday = j;
   }

   /**
    * Returns the internal array, so changes made by callers are kept in this object.
    */
   public final Integer[] getDataWeekSteps() {
      return dataWeekSteps;
   }

   public final CharSequence[] getWeekNames() {
      return weekNames;
   }

   public final Float[] getWeekProgress() {
      return weekProgress;
   }

   @Override
   public String toString() {
      String str1 = Arrays.toString(weekProgress);
      Intrinsics.checkNotNullExpressionValue(str1, "toString(this)");

      String str2 = Arrays.toString(weekNames);
      Intrinsics.checkNotNullExpressionValue(str2, "toString(this)");

      String str3 = Arrays.toString(dataWeekSteps);
      Intrinsics.checkNotNullExpressionValue(str3, "toString(this)");

      // The label and field names in this text differ from the class and field names.
      return "WeekDayInfo(weekProgress="
              + str1
              + ", weekName="
              + str2
              + ", dataWeekStep="
              + str3
              + ", averageCount="
              + this.averageCount
              + ", dataToday="
              + this.dataToday
              + ", dataAllSize="
              + this.dataAllSize
              + ", dataGoal="
              + this.dataGoal
              + ")";
   }
}
