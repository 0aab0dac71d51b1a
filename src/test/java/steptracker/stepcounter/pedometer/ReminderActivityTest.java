/*
 * Exercises the reminder screen end to end. Each test opens ReminderActivity for one reminder
 * through the key_type extra, taps its switch, time area and save button, and then checks the
 * stored preference and what was scheduled. Schedules are read back in two ways: jobs from
 * JobScheduler by the id 110 plus type, and alarms from the shadow AlarmManager. fire() delivers
 * those alarms by hand to PedometerReceiver and then to the notification service the receiver
 * starts.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaixin.zouzou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.ui.TimePickerDialog;
import app.util.StepUtils;
import steptracker.stepcounter.pedometer.dailyworkout.widget.ReminderPicker;
import steptracker.stepcounter.pedometer.receiver.PedometerReceiver;
import steptracker.stepcounter.pedometer.service.NotificationService;

/** Reminders: a reminder switched on in its screen is stored and scheduled at the picked time, one switched off is not. */
@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    private Context app;

    @Before
    public void allowExactAlarms() {
        FreshState.reset();
        app = RuntimeEnvironment.getApplication();
        // canScheduleExactAlarms is made to report true for the whole test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private ReminderActivity open(int type) {
        // The key_type extra selects which reminder the screen shows; the activity is built
        // through resume.
        Intent intent = new Intent(app, ReminderActivity.class).putExtra("key_type", type);
        return Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
    }

    private static Object pendingJob(Context context, int type) {
        // Job ids are 110 plus the given type, for example 138 for type 28; returns null when no
        // such job is pending.
        return ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(110 + type);
    }

    @Test
    public void anExerciseReminderSwitchedOnIsSavedAndScheduled() {
        ReminderActivity activity = open(3);
        // One switch tap flips the reminder from its starting state; saving must store it as on,
        // leave job 138 pending and close the screen.
        activity.findViewById(R.id.sc_button).performClick();
        activity.findViewById(R.id.tv_save_button).performClick();
        assertTrue(StepUtils.getBooleanSafe(app, "key_reminder_daily_switch", false));
        assertNotNull(pendingJob(activity, 28));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDailyReportReminderSwitchedOffIsNoLongerScheduled() {
        ReminderActivity activity = open(0);
        // The assertion uses true as its default, so it passes only if false was actually written.
        activity.findViewById(R.id.sc_button).performClick();
        activity.findViewById(R.id.tv_save_button).performClick();
        assertFalse(StepUtils.getBooleanSafe(app, "key_reminder_switch", true));
        assertNull(pendingJob(activity, 15));
    }

    @Test
    public void leavingWithoutSavingKeepsTheOldSetting() {
        ReminderActivity activity = open(3);
        activity.findViewById(R.id.sc_button).performClick();
        // Back with an unsaved change shows a confirm dialog instead of finishing. Its negative
        // button leaves without saving, so neither the switch nor job 138 changes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(StepUtils.getBooleanSafe(app, "key_reminder_daily_switch", false));
        assertNull(pendingJob(activity, 28));
    }

    /** The time dialog's wheels set to hour:minute (a 24-hour time), then Done. */
    private static void pick(int hour, int minute) {
        // The latest dialog must be the time picker the caller just opened; the two-second idle
        // lets the wheels settle on the set time before Done reads them.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ((ReminderPicker) picker.findViewById(R.id.reminderPicker)).setTime(hour, minute);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        picker.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm set for the reminder type: its time of day, after it has fired and posted its notification. */
    private int fire(Context screen, int type) {
        // Looks through every scheduled alarm for the one whose saved PendingIntent carries this
        // type extra, and returns -1 if none does.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getIntExtra("type", -1) == type) {
                // Delivers the alarm's intent straight to the receiver, then runs the service it
                // started (create, then onStartCommand with start id 1) so that the notification
                // is actually posted.
                new PedometerReceiver().onReceive(app, fired);
                Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                Robolectric.buildService(NotificationService.class, show).create().startCommand(0, 1);
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.getTriggerAtMs());
                // Encodes the trigger time as hour*100+minute, so 21:05 gives 2105.
                return at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE);
            }
        }
        return -1;
    }

    @Test
    public void stepAndWaterRemindersKeepTheirAmAndPmTimesAndFire() {
        StepUtils.setProfileSet(app, false);
        ReminderActivity step = open(0);
        step.findViewById(R.id.rl_reminder_time_area).performClick();
        pick(21, 5);
        step.findViewById(R.id.tv_save_button).performClick();
        // The step reminder time is stored in the same hour*100+minute form.
        assertEquals(2105, StepUtils.getLongPrefSafe(app, "key_reminder_time", -1));
        assertEquals(2105, fire(step, 15));

        ReminderActivity water = open(1);
        water.findViewById(R.id.sc_button).performClick();
        water.findViewById(R.id.rl_reminder_time_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The water time area opens a range dialog: row 0 sets the start and row 1 sets the end,
        // each through the time picker.
        MaterialDialog range = (MaterialDialog) ShadowDialog.getLatestDialog();
        range.getRecyclerView().getChildAt(0).performClick();
        pick(6, 30);
        range.getRecyclerView().getChildAt(1).performClick();
        pick(21, 45);
        range.getActionButton(DialogAction.POSITIVE).performClick();
        water.findViewById(R.id.tv_save_button).performClick();
        // Start and end are packed into one long with the start shifted 16 bits up: 630 << 16 is
        // 41287680, and adding 2145 gives 41289825.
        assertEquals((630L << 16) | 2145, StepUtils.getLongPrefSafe(app, "key_reminder_water_time", -1));
        int at = fire(water, 20);
        // The water alarm may fall at any HH:30 between the start and the end, so only its minute
        // and its range are checked.
        assertTrue(at % 100 == 30 && at >= 630 && at <= 2145);
        // One notification from each fired reminder, two in all.
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
