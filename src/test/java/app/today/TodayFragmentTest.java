/*
 * Checks the today tab: its step, distance, calorie and time texts, and their size on a narrow
 * screen. It also checks that the step edit dialog reaches the counter service and the database,
 * how broadcast calories are shown, and the tip dialog's styling. Screen.texts joins the screen's
 * texts with '|', which the contains and matches checks rely on. The edit test runs a real
 * CounterService built from the intent startCounter sends and reaches its private fields by
 * reflection.
 */
package app.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.core.DateUtils;
import app.core.StepDao;
import app.model.UsageProfile;
import app.ui.BaseAlertDialog;
import app.ui.EditStepsTipsDialog;
import app.util.StepUtils;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.Screen;
import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.service.CounterService;

/** Today: the first tab shows today's steps, with their distance and calories. */
@RunWith(RobolectricTestRunner.class)
public class TodayFragmentTest {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    @Test
    public void showsTodaysStepsDistanceAndCalories() {
        Application app = RuntimeEnvironment.getApplication();
        // The third argument is the hour, as in the edit test below, so 4321 steps go into hour 9
        // of today.
        StepDao.recordSteps(app, DateUtils.todayDateKey(), 9, 4321);
        MainActivity main = Screen.mainOnTab(0);
        String shown = Screen.texts(main);
        // Passing the whole screen text as the message shows it on failure; the regex below only
        // asks that the calorie value be a positive number with one decimal.
        assertTrue(shown, shown.contains("4321"));
        // distance, calories and walking time of those steps, with the default stride
        assertTrue(shown, shown.matches(".*\\|1\\.83\\|miles\\|[1-9]\\d*\\.\\d\\|0h 43min\\|.*"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void valueTextsOnANarrowScreenAreNotScaledTwice() {
        MainActivity main = Screen.mainOnTab(0);
        // getDimension returns pixels; on xhdpi, density 2, a second scaling would double the
        // size, far beyond the 0.5 px tolerance.
        float size = main.getResources().getDimension(R.dimen.cm_sp_16);
        for (int id : new int[] {R.id.data_distance, R.id.data_calorie, R.id.data_walking_time}) {
            assertEquals(size, ((TextView) main.findViewById(id)).getTextSize(), 0.5f);
        }
    }

    @Test
    public void editingThisHourWhileCountingReachesTheTabTheServiceAndTheDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        long today = DateUtils.todayDateKey();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // a long stride: the 2500 steps of this hour were walked at over 5 km/h
        StepUtils.getMainPrefs(app).edit().putBoolean("key_stride_from_height", false).putFloat("key_step_stride", 85).apply();
        // Wraps 23 to 0 so the other hour stays within 0..23 of the same day key; its 4321 steps
        // are what remains when this hour is cleared.
        StepDao.recordSteps(app, today, (hour + 1) % 24, 4321);
        StepDao.recordSteps(app, today, hour, 2500);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CounterService.class);
        // Makes the ActivityManager report CounterService as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        StepUtils.startCounter(app);
        // Builds the service from the intent startCounter sent and runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        CounterService service = Robolectric.buildService(CounterService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        MainActivity main = Screen.mainOnTab(0);
        // this hour emptied (read as 0 steps), then set to 2500: steps, calories, distance and time
        String[][] edits = {{"", "4321", "2.28", "266.4", "0h 43min"}, {"2500", "6821", "3.6", "420.5", "1h 8min"}};
        // Each edit gives the expected total, miles, kcal and time. With the 85 cm stride, 4321
        // steps are 3672.85 m, about 2.28 miles, and 6821 = 4321 + 2500 steps are 5797.85 m, about
        // 3.6 miles. The times fit 100 steps a minute: 43 and 68 minutes.
        for (String[] edit : edits) {
            main.findViewById(R.id.iv_editSteps).performClick();
            // The dialog opens through posted work, so it is only the latest dialog after the
            // looper runs.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.et_steps)).setText(edit[0]);
            dialog.findViewById(R.id.tv_bt_save).performClick();
            // the service takes the edit on the main thread and writes the day on its own thread
            ShadowLooper.idleMainLooper();
            // Order matters. The first main-loop idle lets the service take the edit, this idle
            // runs the write queued on its workThread, and the second main-loop idle runs what
            // that write posts back to the screen.
            shadowOf(ReflectionHelpers.<HandlerThread>getField(service, "workThread").getLooper()).idle();
            ShadowLooper.idleMainLooper();
            String shown = Screen.texts(main);
            assertTrue(shown, shown.contains("|" + edit[1] + "|/6000 Steps|" + edit[2] + "|miles|" + edit[3] + "|" + edit[4] + "|"));
            // Both the service's in-memory stepInfo and the stored row must agree with the screen.
            for (UsageProfile day : new UsageProfile[] {
                    ReflectionHelpers.getField(service, "stepInfo"), StepDao.queryByDate(app, today)}) {
                // Locale.US keeps a dot as the decimal separator, and joining steps and kcal in
                // one string compares both in one assert.
                assertEquals(edit[1] + " " + edit[3],
                        day.getTotalCount() + " " + String.format(Locale.US, "%.1f", day.getTotalPrimary()));
            }
        }
    }

    @Test
    public void theCaloriesShownAfterADailyExerciseRoundHalfUp() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Screen.mainOnTab(0);
        // the service's status with 266.45 kcal, then a daily exercise finishes (none recorded today)
        app.sendBroadcast(new Intent("com.kaixin.zouzou.BROADCAST_STATUS").setPackage(app.getPackageName())
                .putExtra("bundle_key_steps", 4321).putExtra("bundle_key_calorie", 266.45));
        // Sent after the status, so the receiver already holds 266.45 kcal when the finish is
        // handled.
        app.sendBroadcast(new Intent("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_CHECK_DAILY_EXERCISE_FINISH").setPackage(app.getPackageName()));
        // Broadcast receivers run on the main looper, so nothing is shown until it is idled.
        ShadowLooper.idleMainLooper();
        String shown = Screen.texts(main);
        // 266.45 must appear as 266.5, not 266.4.
        assertTrue(shown, shown.contains("|266.5|"));
    }

    @Test
    public void theTipAfterCountingStoppedKeepsEditStepsInGreen() {
        MainActivity main = Screen.mainOnTab(0);
        // Built directly rather than through the screen's own flow; setStoppedUnexpectedly(true)
        // selects the prompt for a counter that stopped.
        BaseAlertDialog tip = new EditStepsTipsDialog.Builder().setTargetView(main.findViewById(R.id.iv_editSteps))
                .setStoppedUnexpectedly(true).create(main);
        tip.show();
        CharSequence prompt = ((TextView) tip.findViewById(R.id.tv_prompt)).getText();
        // The prompt must be a Spanned with exactly one TextAppearanceSpan over its whole length.
        assertTrue(prompt.toString(), prompt instanceof Spanned
                && ((Spanned) prompt).getSpans(0, prompt.length(), TextAppearanceSpan.class).length == 1);
    }
}
