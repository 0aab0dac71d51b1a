/*
 * Runs as a short-lived started service that posts one notification per start command and then
 * stops itself. The static helpers send the intent, and onStartCommand hands it to handle. An
 * intent with no action posts the step notification with today's figures or with the figures in
 * its extras. Any other action is mapped by name to a reminder posted through notify. Every
 * notification opens EmptyActivity, and the water reminder also carries a snooze button that
 * broadcasts back to this app.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowService;

import app.util.ErrorLogger;
import app.util.StepUtils;

import steptracker.stepcounter.pedometer.activity.EmptyActivity;

/**
 * Posts the app's notifications on request: the step notification (started with the steps and
 * calories, or with no action for today's figures) and the exercise, achievement, goal, walk,
 * daily-exercise and water reminders named by the intent's action.
 */
public class NotificationService extends ShadowService {

    /**
     * Actions may come with or without this prefix; handle strips it before matching, so both
     * forms reach the same case.
     */
    private static final String ACTION_PREFIX = "com.kaixin.zouzou.ACTION_BROADCAST_";
    private static final String REMINDER_CHANNEL = "reminder_channel";
    /**
     * Each kind has its own id, so posting a kind again replaces only its earlier notification;
     * the id is also the request code of its launch intent.
     */
    private static final int ID_STEPS = 1;
    private static final int ID_EXERCISE = 4;
    private static final int ID_ACHIEVEMENT = 5;
    private static final int ID_NEAR_GOAL = 6;
    private static final int ID_REMINDER = 7;
    /** The id PedometerReceiver cancels when the water reminder is snoozed. */
    private static final int ID_WATER = 8;
    private static final int ID_DAILY = 9;

    public static void start(Context context) {
        // startService may throw, for example when background starts are not allowed, so the
        // failure is reported rather than raised.
        try {
            context.startService(new Intent(context, NotificationService.class));
        } catch (Exception e) {
            ErrorLogger.reportException(context, "NotificationService-start", e, false);
        }
    }

    public static void showDailyNotification(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(ACTION_PREFIX + "SHOW_REMINDER_DAILY");
        try {
            context.startService(intent);
        } catch (Exception e) {
            ErrorLogger.reportException(context, "NotificationService-daily", e, false);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            handle(intent);
        } catch (Exception e) {
            ErrorLogger.reportException(this, "NotificationService", e, false);
        }
        // stopSelf with startId stops the service only when no later start has arrived, and
        // START_NOT_STICKY keeps a killed service from being restarted on its own.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            int steps = StepUtils.todaySteps;
            double calories = StepUtils.todayCalories;
            // The extras replace today's figures only when the steps extra is present; an absent
            // calorie extra then falls back to today's calories.
            if (intent != null && intent.hasExtra("bundle_key_steps")) {
                steps = intent.getIntExtra("bundle_key_steps", steps);
                calories = intent.getDoubleExtra("bundle_key_calorie", calories);
            }
            showSteps(steps, calories);
            return;
        }
        // Both the prefixed action and the bare SHOW_NEAR_GOAL select the near-goal case; unknown
        // names reach default and post nothing.
        switch (action.substring(action.startsWith(ACTION_PREFIX) ? ACTION_PREFIX.length() : 0)) {
            case "SHOW_EXCEISE_COMPLETE":
                notify(ID_EXERCISE, getString(R.string.notify_exercise_complete), null);
                break;
            case "SHOW_ACHIEVEMENT":
                notify(ID_ACHIEVEMENT, getString(R.string.notify_achievement,
                        intent.getIntExtra("value", 0)), null);
                break;
            case "SHOW_NEAR_GOAL":
                notify(ID_NEAR_GOAL, getString(R.string.notify_near_goal), null);
                break;
            case "SHOW_REMINDER":
                notify(ID_REMINDER, getString(R.string.notify_walk_reminder), null);
                break;
            case "SHOW_REMINDER_DAILY":
                notify(ID_DAILY, getString(R.string.notify_daily_reminder), null);
                break;
            case "SHOW_REMINDER_WATER":
            case "SNOOZE_REMINDER_WATER":
                // The snooze intent names an action, not a class, so setPackage limits its
                // delivery to this app.
                Intent snooze = new Intent(ACTION_PREFIX + "SNOOZE_REMINDER_WATER").setPackage(getPackageName());
                notify(ID_WATER, getString(R.string.notify_water_reminder),
                        PendingIntent.getBroadcast(this, ID_WATER, snooze,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                break;
            default:
                break;
        }
    }

    private void showSteps(int steps, double calories) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android O on; creating an existing channel id again adds no
        // second channel, so each post can call it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("step_counter_channel",
                    getString(R.string.step_counter_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = CounterService.buildNotification(this, "step_counter_channel",
                steps, StepUtils.getGoal(this), calories, launchIntent(ID_STEPS), null);
        // The notification is built by CounterService with the goal read here; when the build
        // returns null, no step notification is posted.
        if (notification != null) {
            manager.notify(ID_STEPS, notification);
        }
    }

    private void notify(int id, String text, PendingIntent snooze) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(REMINDER_CHANNEL,
                    getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, REMINDER_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification_v21)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(launchIntent(id))
                .setAutoCancel(true);
        if (snooze != null) {
            builder.addAction(0, getString(R.string.notify_snooze), snooze);
        }
        manager.notify(id, builder.build());
    }

    private PendingIntent launchIntent(int requestCode) {
        // An explicit MAIN/LAUNCHER intent with NEW_TASK, which a start from a service context
        // needs, and CLEAR_TOP.
        Intent i = new Intent(this, EmptyActivity.class).setPackage(getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setAction(Intent.ACTION_MAIN);
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent for this request code, and
        // FLAG_IMMUTABLE supplies the mutability flag that recent Android versions require.
        return PendingIntent.getActivity(this, requestCode, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
