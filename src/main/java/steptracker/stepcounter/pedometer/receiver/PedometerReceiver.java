/*
 * Routes step-counter broadcasts through one static dispatch method. Boot and time-zone actions
 * reschedule reminders on a background thread, custom actions handle reminder clicks and water
 * snoozes, and the alarm-job action branches on an integer type extra. Decisions are gathered in
 * local flags and applied at the end in a fixed order: cancel the fired alarm and job, start the
 * counter while shouldAlive holds, then set the next alarm or job.
 */
package steptracker.stepcounter.pedometer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import app.util.ReminderUtils;
import app.util.CrashReporter;
import app.util.StepUtils;
import app.util.WorkoutUtils;

import app.core.DateUtils;

import steptracker.stepcounter.pedometer.MyApp;
import steptracker.stepcounter.pedometer.service.NotificationService;

public class PedometerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        dispatch(context, intent);

    }

    public static void dispatch(final Context context, Intent intent) {
        // A null action becomes an empty string, which matches no branch, so such an intent only
        // reaches the final counter start when shouldAlive holds.
        String action = intent.getAction() == null ? "" : intent.getAction();
        CrashReporter.getInstance().logBreadcrumb(context, "PedometerReceiver " + action);
        String actionCallback = "fromReceiver";
        long nextDelay = 0;
        int type = 0;
        boolean updateReminder = false;
        boolean scheduleNext = false;
        boolean isJob = false;
        boolean shouldAlive = StepUtils.shouldAlive(context); // 是否处于活动状态
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)
            || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) { // 监听时区变化
            // update alarms and schedule jobs when rebooted
            Log.d("updateReminder", "from action " + action);
            final Context appContext = context.getApplicationContext();
            // Rescheduling runs on its own thread, so dispatch continues at once, and the steps
            // below may run before it ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("updateReminder", "thread start " + SystemClock.elapsedRealtime());
                    ReminderUtils.rescheduleAll(appContext);
                    ReminderUtils.scheduleFixedReminder(appContext);
                    Log.d("updateReminder", "thread end " + SystemClock.elapsedRealtime());
                }
            }).start();

	        if (shouldAlive) {
		        StepUtils.initSteps(context);
	        }
	        Log.d("updateReminder", "end action");
        } else if ("com.kaixin.zouzou.ACTION_BROADCAST_CLICK_REMINDER".equals(action)) {
            if (!shouldAlive) {
                NotificationService.start(context);
            }
        } else if ("com.kaixin.zouzou.ACTION_BROADCAST_SNOOZE_REMINDER_WATER".equals(action)) {
            // 暂时关闭喝水提醒
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(8);
            }
            // 继续提醒另一杯水，5分钟后
            type = 21;
            ReminderUtils.setAlarm(context, type, 5 * 60 * 1000);
            // The early return skips the alarm-job handling and the counter start below. A snooze
            // only clears notification 8 and re-arms a type-21 alarm 300,000 ms (5 minutes) ahead.
            return;
        }

        // Only the plain boot action reaches this check, not the locked-boot one. onUserAgreed
        // runs when isPro is false and canReadConfig accepts the action.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            if (context.getApplicationContext() instanceof MyApp) {
                MyApp app = (MyApp) context.getApplicationContext();
                if (!app.isPro() && app.canReadConfig(action)) {
                    app.onUserAgreed();
                }
            }
        }

        Log.d("PedometerReceiver", "onReceive " + action + ", should alive " + shouldAlive + ",pid: " + android.os.Process.myPid());
        if ("com.kaixin.zouzou.ACTION_BROADCAST_ALARM_JOB".equals(action)) {
            type = intent.getIntExtra("type", 0);
            // 处理完后取消对应的alarm和job，喝水提醒除外
	        boolean handled = true;
            // handled starts true, so every type, unknown ones included, has its alarm and job
            // cancelled after the switch. Only type 20 clears it.
            Log.d("PedometerReceiver", "type " + type);
            switch (type) {
                case 15: {
                	// 提醒消息
                    StepUtils.showReminder(context);
                    break;
                }
                case 16: {
                    updateReminder = true;
                    break;
                }
	            case 28: {
		            StepUtils.showDailyReminder(context);
		            break;
	            }
                case 10: { // 用来发出date change的
                    // The next delay is the gap between DateUtils.tomorrowStartMillis() and now.
                    // For example, if that value lies 3,600,000 ms ahead, the re-armed alarm fires
                    // in one hour.
                    nextDelay = DateUtils.tomorrowStartMillis() - System.currentTimeMillis();
                    context.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_BROADCAST_DATE_CHANGED").setPackage("com.kaixin.zouzou"));

                    if (!shouldAlive) {
                        StepUtils.initSteps(context);
                    }
                    // Like types 11 and 12, this type re-arms itself only while shouldAlive holds.
                    // Otherwise the cancel below leaves nothing pending for it.
                    scheduleNext = shouldAlive;
                    break;
                }
                case 11: { // alive alarm
                    nextDelay = StepUtils.getAliveCheckInterval(context);
                    // This tag replaces the default fromReceiver and is handed to
                    // startCounterWithAction below.
                    actionCallback = "bundle_value_alive_alarm";
                    scheduleNext = shouldAlive;
                    break;
                }
                case 12: { // alive alarm freq
                    nextDelay = StepUtils.getAliveCheckIntervalFreq(context);
                    actionCallback = "bundle_value_alive_alarm_freq";
                    scheduleNext = shouldAlive;
                    isJob = true;
                    break;
                }
                case 20: {
                    ReminderUtils.updateWaterReminder(context);
                    StepUtils.showWaterReminder(context, "com.kaixin.zouzou.ACTION_BROADCAST_SHOW_REMINDER_WATER");
                    // Type 20 keeps its alarm and job instead of having them cancelled after
                    // updateWaterReminder.
                    handled = false;
                    break;
                }
                case 21: {
                    StepUtils.showWaterReminder(context, "com.kaixin.zouzou.ACTION_BROADCAST_SNOOZE_REMINDER_WATER");
                    break;
                }
				case 27: {
					WorkoutUtils.updateStepAlarm(context);
					break;
				}
                default:
                    break;
            }

            // The cancel runs before the re-arm below, so for types 10, 11 and 12 the fresh alarm
            // or job is set after the fired one is cleared.
            if (handled) ReminderUtils.cancelAlarmAndJob(context, type);
            if (updateReminder) ReminderUtils.rescheduleAll(context);
        }

        if (shouldAlive) { // 是否在活动状态
	    	StepUtils.startCounterWithAction(context, actionCallback);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
			Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            // When the counter is not started after a boot, setLastStartDate is called with false
            // instead.
            StepUtils.setLastStartDate(context, false);
        } 
        // 启动下一个周期的计时
        if (scheduleNext) {
            // type and nextDelay come from the switch. For any action other than the alarm-job
            // one, scheduleNext stays false and nothing is set.
            if (!isJob) {
                ReminderUtils.setAlarm(context, type, nextDelay);
            } else {
                ReminderUtils.scheduleJob(context, type, nextDelay);
            }
        }
        
    }
}
