/*
 * Schedules reminder broadcasts identified by an int type. The alarm for a type uses the type as
 * its PendingIntent request code, and its job uses jobIdBase + type, so rescheduling a type
 * replaces both. setAlarm sets an exact wake-up alarm and also schedules a job for the same
 * moment, while scheduleJob uses a job alone on API 21+. Times of day are hhmm integers, such as
 * 830 for 08:30. The water reminder's delay comes from nextWaterReminderMinutes, which works on a
 * stored window and interval.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import app.core.AppConfig;
import app.core.DateUtils;
import steptracker.stepcounter.pedometer.receiver.PedometerReceiver;
import steptracker.stepcounter.pedometer.service.CheckJobService;

public class ReminderUtils {
    /**
     * Job id offset: a type's job id is 110 + type, so water type 20 uses job 130. Types must
     * differ to keep their ids apart.
     */
    public static int jobIdBase = 110;

    /**
     * Reused as the output array of decodeTimeRange. Index 0 is read as the window start and index
     * 1 as the window end, both as hhmm.
     */
    private static int[] waterWindow = new int[2];

    /**
     * Returns -1 when the gap is 1 second or less, and otherwise whole minutes truncated. For
     * example, 150000 ms gives 2.
     */
    public static long minutesBetween(long startMills, long endMills) {
        Log.i("ReminderUtils-", "calcMinDiff: " + endMills + " - " + startMills);
        long delta = endMills - startMills;
        if (delta <= 1000) {
            return -1;
        }

        delta = delta / 1000;
        delta = delta / 60;
        return delta;
    }

    public static void cancelAlarm(Context context, int type) {
        try {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = buildPendingIntent(context, type);
            mgr.cancel(pendingIntent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelAlarmAndJob(Context context, int type) {
        cancelAlarm(context, type);
        cancelJob(context, type);
    }

    public static void cancelJob(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                int jobId = jobIdBase + type;
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(jobId);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The explicit component sends the broadcast only to PedometerReceiver. The "type" extra tells
     * it which reminder fired.
     */
    public static Intent buildIntent(int type) {
        Intent it = new Intent();
        it.setPackage("com.kaixin.zouzou");
        String action = "com.kaixin.zouzou" + ".ACTION_BROADCAST_ALARM_JOB";

        it.setAction(action);
        ComponentName comp = new ComponentName("com.kaixin.zouzou", PedometerReceiver.class.getName());
        it.setComponent(comp);
        it.putExtra("type", type);
        return it;
    }

    /**
     * No range check: 1830 gives 18*60+30 = 1110. A malformed value such as 1875 gives 1155.
     */
    public static int toMinutes(int hhmm) {
        return (hhmm / 100) * 60 + hhmm % 100;
    }

    /**
     * The request code equals the type, so each type has its own PendingIntent. Rebuilding it with
     * the same intent and code lets cancel find the alarm set earlier.
     */
    private static PendingIntent buildPendingIntent(Context context, int type) {
        Intent intent = buildIntent(type);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_IMMUTABLE);

        // Below API 23 the PendingIntent is rebuilt with flags 0, because FLAG_IMMUTABLE only
        // exists from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, type, intent, 0);
        }

        return pendingIntent;
    }

    /**
     * Returns minutes until the next water reminder, or with forJob the minutes elapsed since the
     * last interval tick. Example: window 0800 to 2200 at 10:30 with interval 60 gives leftOffset
     * 150 and rightOffset 690. leftPart is 30, so the result is 30 and forJob gives 30. Outside
     * the window, or once the target is met, the result is the minutes to the next window start;
     * forJob gives -1.
     */
    public static int nextWaterReminderMinutes(Context context, final boolean forJob) {
        // leftOffset: minutes since the reminder window opened (-1 when outside it), rightOffset: minutes until it closes or opens again

        long timeWindows = StepUtils.getLongPrefSafe(context, "key_reminder_water_time", 58984500L);

        long unit = StepUtils.getWaterCupUnit(context, null);
        float target = StepUtils.getCupLimit(context, StepUtils.getWaterGoalIdx(context, null), unit);
        float sumXiCups = StepUtils.getSumCups(context, StepUtils.getWaterData(context, null), unit, null);
        boolean metTarget = sumXiCups >= target;

        waterWindow = StepUtils.decodeTimeRange(timeWindows, waterWindow);

        Calendar calendar = Calendar.getInstance();
        int daySeq = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

        int leftOffset;
        int rightOffset;
        // Wrap-around window, whose start is not before its end. Example: 2200 to 0600 at 23:30
        // gives leftOffset 1410-1320 = 90 and rightOffset 360-1410+1440 = 390. When start equals
        // end the time test is always true, so the whole day counts as inside.
        if (!metTarget && waterWindow[0] >= waterWindow[1] && (daySeq >= waterWindow[0] || daySeq <= waterWindow[1])) {
            leftOffset = toMinutes(daySeq) - toMinutes(waterWindow[0]);
            if (leftOffset < 0) {
                leftOffset += 1440;
            }
            rightOffset = toMinutes(waterWindow[1]) - toMinutes(daySeq);
            if (rightOffset < 0) {
                rightOffset += 1440;
            }
        } else if (!metTarget && waterWindow[1] >= waterWindow[0] && daySeq >= waterWindow[0] && daySeq <= waterWindow[1]) {
            leftOffset = toMinutes(daySeq) - toMinutes(waterWindow[0]);
            rightOffset = toMinutes(waterWindow[1]) - toMinutes(daySeq);
        } else {
            // Outside the window: minutes to the next start, wrapping past midnight. Example:
            // start 0800 at 23:00 gives 480-1380+1440 = 540.
            rightOffset = toMinutes(waterWindow[0]) - toMinutes(daySeq);
            if (rightOffset < 0) {
                rightOffset = 1440 + rightOffset;
            }

            leftOffset = -1;
        }

        if (leftOffset >= 0) {
            int leftPart;

            // The interval must be positive. A stored 0 makes the modulo below throw
            // ArithmeticException.
            int interval = (int) StepUtils.getLongPrefSafe(context, "key_reminder_water_interval", 60L);
            leftPart = leftOffset % interval;

            if (!forJob) {
                int waitMinutes;
                // If the next tick falls past the window end, the wait runs to the same offset the
                // next day. For example, leftOffset 150 gives 1440-150 = 1290, which is the next
                // day's window start.
                if (interval - leftPart <= rightOffset) {
                    waitMinutes = interval - leftPart;
                } else {
                    waitMinutes = 1440 - leftOffset;
                }

                return waitMinutes;
            } else {
                return leftPart;
            }
        } else {
            if (!forJob) {
                return rightOffset;
            } else {
                return -1;
            }
        }
    }

    /**
     * Cancels the type's alarm and job, then sets both again, so the receiver and CheckJobService
     * can each fire for one reminder. The job has a 30-second deadline slack after intervalMills.
     */
    public static void setAlarm(Context context, int type, long intervalMills) {
        Log.i("ReminderUtils", "setAlarm type=" + type + " delay=" + intervalMills / 1000 + "s");

        PendingIntent pendingIntent = buildPendingIntent(context, type);

        // The delay is anchored to wall-clock time, because the alarm below uses RTC_WAKEUP.
        long wakeLockTime = System.currentTimeMillis() + intervalMills;

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            mgr.cancel(pendingIntent);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        cancelJob(context, type);

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // From API 23 the exact alarm is also allowed to fire while the device is idle.
                // Earlier versions fall back to plain set.
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeLockTime, pendingIntent);
            } else {
                mgr.set(AlarmManager.RTC_WAKEUP, wakeLockTime, pendingIntent);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName componentName = new ComponentName(context, CheckJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            int jobId = jobIdBase + type;

            JobInfo jobInfo = new JobInfo.Builder(jobId, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setMinimumLatency(intervalMills)
                    .setOverrideDeadline(intervalMills + 30000)
                    .build();

            try {
                jobScheduler.schedule(jobInfo);
            } catch (final Exception e) {
                ErrorLogger.reportException(context, "ReminderUtils-1", e, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 21+ only a job is used, in a window of 5 seconds either side of alarmInterval. For
     * example, 60000 gives 55000 to 65000. Intervals of 5000 or less keep their value as the
     * minimum, so 3000 gives 3000 to 8000. Older versions use a non-waking RTC alarm.
     */
    public static void scheduleJob(Context context, int type, long alarmInterval) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelJob(context, type);

            long adjust = alarmInterval > 5000 ? alarmInterval - 5000 : alarmInterval;

            ComponentName componentName = new ComponentName(context, CheckJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            int jobId = jobIdBase + type;

            long adjustMaximum = alarmInterval + 5000;
            JobInfo jobInfo = new JobInfo.Builder(jobId, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setMinimumLatency(adjust)
                    .setOverrideDeadline(adjustMaximum)
                    .build();

            try {
                jobScheduler.schedule(jobInfo);
            } catch (final Exception e) {
                ErrorLogger.reportException(context, "ReminderUtils-2", e, false);
                e.printStackTrace();
            }
        } else {
            long wakeLockTime = System.currentTimeMillis() + alarmInterval;

            PendingIntent pendingIntent = buildPendingIntent(context, type);

            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            try {
                mgr.cancel(pendingIntent);
            } catch (final Exception e) {
                e.printStackTrace();
            }

            try {
                mgr.set(AlarmManager.RTC, wakeLockTime, pendingIntent);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels types 15, 27, 28 and 16 first, so a reminder that updateReminder skips stays off.
     * Type 27 is only set again when IAP is enabled. Type 16 is always re-armed one day ahead.
     */
    public static void rescheduleAll(Context context) {
        cancelAlarmAndJob(context, 15);
        cancelAlarmAndJob(context, 27);
        cancelAlarmAndJob(context, 28);
        cancelAlarmAndJob(context, 16);

        // The default day mask 127 has the low seven bits set, and defaults times are hhmm. For
        // example, 830 means 08:30.
        updateReminder(context, "key_reminder_switch", true, "key_reminder_day", 127L,
                "key_reminder_time", 830, 15);

        if (AppConfig.isIapEnabled(context)) {
            updateReminder(context, "key_reminder_workout_switch", false, "key_reminder_workout_day", 127L,
                    "key_reminder_workout_time", 1830, 27);
        }

        updateReminder(context, "key_reminder_daily_switch", false, "key_reminder_daily_interval", 127L,
                "key_reminder_daily_time", 1830, 28);

        updateWaterReminder(context);

        setAlarm(context, 16, 24 * 60 * 60 * 1000L);
    }

    /**
     * Type 10 is set to fire at the start of tomorrow, with the delay measured from now.
     */
    public static void scheduleFixedReminder(Context context) {
        cancelAlarmAndJob(context, 10);

        long tomorrowStartMills = DateUtils.tomorrowStartMillis();
        long gap = tomorrowStartMills - System.currentTimeMillis();

        setAlarm(context, 10, gap);
    }

    /**
     * Schedules type distance for today's hhmm time if it is still ahead and today is enabled in
     * the day mask. Otherwise it schedules tomorrow, if tomorrow is enabled. This method never
     * cancels an alarm itself, but setAlarm replaces any existing one for the type. SECOND is
     * zeroed but MILLISECOND keeps the current value.
     */
    public static void updateReminder(Context context, String keySwitch, boolean defaultSwitch, String keyDays, long defaultDays, String keyTime, int defaultTime, int distance) {
        boolean isReminderOpen = StepUtils.getBooleanSafe(context, keySwitch, defaultSwitch);

        long timeMills;
        if (isReminderOpen) {
            long dayWeekMark = StepUtils.getLongPrefSafe(context, keyDays, defaultDays);

            if (dayWeekMark != 0) {
                long timeSeq = StepUtils.getLongPrefSafe(context, keyTime, defaultTime);

                Calendar calendar = Calendar.getInstance();
                int todaySeq = calendar.get(Calendar.DAY_OF_WEEK);

                int hour = (int) (timeSeq / 100);
                int minute = (int) (timeSeq % 100);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);

                timeMills = calendar.getTimeInMillis();
                long now = System.currentTimeMillis();
                if (timeMills < now) {
                    Log.i("ReminderUtils-", "updateOne: <");
                    // DAY_OF_WEEK + 1 is not wrapped, so on Saturday (7) this passes 8 to
                    // isWeekdayChecked.
                    int NextDaySeqOfWeek = todaySeq + 1;

                    boolean enable = StepUtils.isWeekdayChecked(context, NextDaySeqOfWeek, dayWeekMark);
                    if (enable) {
                        // today's reminder time has passed, schedule it for tomorrow
                        timeMills = DateUtils.plusDaysMillis(calendar, 1);
                        // The delay is recomputed from the shifted calendar time minus the same
                        // now used for the comparison.
                        setAlarm(context, distance, timeMills - now);
                    }
                } else {
                    boolean enable = StepUtils.isWeekdayChecked(context, todaySeq, dayWeekMark);
                    if (enable) {
                        Log.i("ReminderUtils-", "updateOne: >");

                        // 提醒时间在将来 (当日的00:00:00以后)
                        setAlarm(context, distance, timeMills - now);
                    }
                }
            } else {
                // day week mark is zero
                Log.i("ReminderUtils-", "updateOne:dayWeekMark == 0 ");
            }
        }
    }

    /**
     * Always cancels type 20 first, so turning the switch off or leaving water tracking removes
     * any pending reminder. It re-arms only when both are enabled.
     */
    public static void updateWaterReminder(Context context) {
        cancelAlarmAndJob(context, 20);

        boolean isWaterReminderOpen = false;
        if (StepUtils.isWaterTracker(context, null)) {
            isWaterReminderOpen = StepUtils.getBooleanSafe(context, "key_reminder_water_switch", false);
        }
        if (!isWaterReminderOpen) {
            return;
        }

        int nextMinutes = nextWaterReminderMinutes(context, false);
        Log.e("TEST-Reminder", "next water time " + nextMinutes);

        Calendar waterTargetTime = Calendar.getInstance(); // current time
        // Adds the whole-minute wait to the current time. Zeroing seconds then makes the alarm
        // land on a minute boundary, up to 59 seconds earlier than the raw wait.
        waterTargetTime.add(Calendar.MINUTE, nextMinutes);
        waterTargetTime.set(Calendar.SECOND, 0); // set second to 0
        setAlarm(context, 20, waterTargetTime.getTimeInMillis() - System.currentTimeMillis());
    }
}
