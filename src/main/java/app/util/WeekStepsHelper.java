/*
 * Fills a WeekStats with the last seven days of step totals, day names and goal ratios taken from
 * UsageProfile records, plus a seven-day average. Slot 6 is today and each lower slot is one day
 * earlier. Days are found by binary search on the date key, so the list must be ordered by
 * descending dayBucket to match DayOffsetFirst.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.core.DateUtils;
import app.model.UsageProfile;
import app.model.WeekStats;
import com.kaixin.zouzou.R;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import logging.Logger;

import java.util.Calendar;
import java.util.List;

public final class WeekStepsHelper {

    public static final Companion INSTANCE = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns null, leaving the ratios untouched, when the goal is zero or negative; otherwise
         * each ratio is steps over goal, so 5000 of 10000 gives 0.5.
         */
        public final WeekStats fillDayRatios(WeekStats weekStats) {
            boolean found = false;
            if (weekStats.getDataGoal() > 0) {
                for (int i = 0; i < 7; i++) {
                    weekStats.getWeekProgress()[i] = (float) weekStats.getDataWeekSteps()[i] * 1.0f / ((float) weekStats.getDataGoal());
                }
                found = true;
            }
            if (!found) {
                return null;
            }
            return weekStats;
        }

        public final WeekStats buildWeekSteps(Context context, List<? extends UsageProfile> list, WeekStats weekDayInfo) {
            CharSequence[] weekNameArray = context.getResources().getTextArray(R.array.week_name_simple);
            Calendar cal = Calendar.getInstance();
            Ref.LongRef todayNano = new Ref.LongRef();
            long todayFormatKey = DateUtils.dateKey(cal);
            todayNano.element = todayFormatKey;
            int startWeekPos = 6;
            // When the names are filled, the date key matches the cached day and the list size is
            // unchanged, only slot 6 is rebuilt; any difference rebuilds all seven slots.
            if (TextUtils.isEmpty(weekDayInfo.getWeekNames()[6]) || todayNano.element != weekDayInfo.getDataToday() || list.size() != weekDayInfo.getDataAllSize()) {
                startWeekPos = 0;
            }
            Logger.log("InitSteps", "list size " + list.size());
            weekDayInfo.setDataGoal(StepUtils.getGoal(context));
            weekDayInfo.setDataToday(todayNano.element);
            weekDayInfo.setDataAllSize(list.size());
            Log.w("TodayDataUtil", "start: " + startWeekPos);
            int i = 6;
            if (startWeekPos <= 6) {
                // Walks slots downward from 6, moving the calendar back one day per slot but not
                // after the last one; a day with no profile gets 0 steps.
                while (true) {
                    int dayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
                    int index = CollectionsKt.binarySearch(list, 0, list.size(), new DayOffsetFirst(todayNano));
                    weekDayInfo.getWeekNames()[i] = weekNameArray[dayIndex];
                    if (index >= 0) {
                        weekDayInfo.getDataWeekSteps()[i] = list.get(index).getTotalCount();
                    } else {
                        weekDayInfo.getDataWeekSteps()[i] = 0;
                    }
                    // With no positive goal, the previous ratio is kept.
                    if (weekDayInfo.getDataGoal() > 0) {
                        weekDayInfo.getWeekProgress()[i] = (float) weekDayInfo.getDataWeekSteps()[i] * 1.0f / ((float) weekDayInfo.getDataGoal());
                    }
                    if (i != startWeekPos) {
                        cal.add(Calendar.DAY_OF_YEAR, -1);
                        todayNano.element = DateUtils.dateKey(cal);
                    }
                    if (i == startWeekPos) {
                        break;
                    }
                    i--;
                }
            }


            // 计算7日均值
            cal.clear();
            // The first loop moved cal back, so it is reset to now before the averaging pass over
            // the same seven days.
            cal.setTimeInMillis(System.currentTimeMillis());
            Ref.LongRef nano = new Ref.LongRef();
            nano.element = DateUtils.dateKey(cal);
            int avg = 0;
            int days = 0;
            int day = 6;
            long last = 0L;
            while (0 <= day) {
                int pos = CollectionsKt.binarySearch(list, 0, list.size(), new DayOffsetLast(nano));
                // A bucket equal to the previous hit is skipped so that it is not added twice.
                if (pos >= 0 && last != list.get(pos).dayBucket) {
                    last = list.get(pos).dayBucket;
                    int steps = list.get(pos).getTotalCount();
                    avg += steps;
                    // Past days with zero steps add nothing and are not counted, but today always
                    // counts; today at 3000, yesterday at 5000 and the rest absent gives 8000 / 2
                    // = 4000.
                    if (steps > 0 || last == todayFormatKey) {
                        days++;
                    }
                }
                if (day != 0) {
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    nano.element = DateUtils.dateKey(cal);
                }
                day--;
            }
            // Integer division truncates, and when no day was counted the average is 0.
            if (days > 0) {
                weekDayInfo.setAverageCount(avg / days);
            } else {
                weekDayInfo.setAverageCount(0);
            }
            return weekDayInfo;
        }
    }
}
