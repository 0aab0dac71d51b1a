/*
 * Holds one week's display data as three seven-entry arrays (progress values, day names, step
 * counts) plus scalar totals. Instance initializers fill every slot with 0f, an empty string or 0,
 * so elements start non-null. The arrays have getters but no setters, so callers fill them in
 * place through the returned references, while the scalars use ordinary setters.
 */
package app.model;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class WeekStats {
   private Float[] weekProgress;
   private CharSequence[] weekNames;
   private Integer[] dataWeekSteps;
   private int averageCount;
   private long dataToday;
   private int dataAllSize;
   private int dataGoal;

   {
      // Seven slots, one per day of the week.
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

   public final void setAverageCount(int averageCount) {
      this.averageCount = averageCount;
   }

   public final void setDataAllSize(int dataAllSize) {
      this.dataAllSize = dataAllSize;
   }

   public final void setDataGoal(int dataGoal) {
      this.dataGoal = dataGoal;
   }

   public final long getDataToday() {
      return dataToday;
   }

   public final void setDataToday(long dataToday) {
      this.dataToday = dataToday;
   }

   public final Integer[] getDataWeekSteps() {
      // Returns the live array, so writes through it change this object.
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
      String progressText = Arrays.toString(weekProgress);
      Intrinsics.checkNotNullExpressionValue(progressText, "toString(this)");

      String namesText = Arrays.toString(weekNames);
      Intrinsics.checkNotNullExpressionValue(namesText, "toString(this)");

      String stepsText = Arrays.toString(dataWeekSteps);
      Intrinsics.checkNotNullExpressionValue(stepsText, "toString(this)");

      // Labels in the text differ from the field names (WeekDayInfo, weekName, dataWeekStep), so
      // anything reading this output must match these labels.
      return "WeekDayInfo(weekProgress="
              + progressText
              + ", weekName="
              + namesText
              + ", dataWeekStep="
              + stepsText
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
