package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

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

import app.util.StepUtils;

/** Reminders: a reminder switched on in its screen is stored and scheduled, one switched off is not. */
@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    private Context app;

    @Before
    public void allowExactAlarms() {
        FreshState.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private ReminderActivity open(int type) {
        Intent intent = new Intent(app, ReminderActivity.class).putExtra("key_type", type);
        return Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
    }

    private static Object pendingJob(Context context, int type) {
        return ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(110 + type);
    }

    @Test
    public void anExerciseReminderSwitchedOnIsSavedAndScheduled() {
        ReminderActivity activity = open(3);
        activity.findViewById(R.id.sc_button).performClick();
        activity.findViewById(R.id.tv_save_button).performClick();
        assertTrue(StepUtils.getBooleanSafe(app, "key_reminder_daily_switch", false));
        assertNotNull(pendingJob(activity, 28));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDailyReportReminderSwitchedOffIsNoLongerScheduled() {
        ReminderActivity activity = open(0);
        activity.findViewById(R.id.sc_button).performClick();
        activity.findViewById(R.id.tv_save_button).performClick();
        assertFalse(StepUtils.getBooleanSafe(app, "key_reminder_switch", true));
        assertNull(pendingJob(activity, 15));
    }

    @Test
    public void leavingWithoutSavingKeepsTheOldSetting() {
        ReminderActivity activity = open(3);
        activity.findViewById(R.id.sc_button).performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(StepUtils.getBooleanSafe(app, "key_reminder_daily_switch", false));
        assertNull(pendingJob(activity, 28));
    }
}
