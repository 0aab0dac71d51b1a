/*
 * Two tests of the achievement pop-up. In the first, a step level reached at 12000 steps is
 * launched by code, shown only once, and reported by a local close broadcast. In the second, a
 * badge opened with explicit values shows its title and reports nothing. Each test clears the main
 * prefs and reloads achievement data first. It counts ACTION_LOCAL_BROADCAST_CLOSE_ACHIEVEMENT
 * broadcasts in a one-element array, since a local captured by the anonymous receiver must stay
 * effectively final.
 */
package steptracker.stepcounter.pedometer.external.achievement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.kaixin.zouzou.R;

import achievement.AchievementData;
import achievement.AchievementHelper;
import app.util.StepUtils;

/** A new step level pops up once, with its badge and text, and tells the app when it closes. */
@RunWith(RobolectricTestRunner.class)
public class GetAchievementActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewLevelIsShownOnceAndItsCloseIsTold() {
        StepUtils.getMainPrefs(app).edit().clear().commit();
        AchievementData.reload(app);
        // The goal count and today's steps are set before check so that it records the step level
        // that 12000 steps reach.
        StepUtils.lastGoalCount = 0;
        StepUtils.todaySteps = 12000;
        AchievementHelper.check(app, null);
        int[] closed = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { closed[0]++; }
        }, new IntentFilter("ACTION_LOCAL_BROADCAST_CLOSE_ACHIEVEMENT"));

        // Code -1 launches the pending news that check recorded.
        GetAchievementActivity.launchByCode(app, -1);
        Intent popup = shadowOf(app).getNextStartedActivity();
        ActivityController<GetAchievementActivity> c = Robolectric.buildActivity(GetAchievementActivity.class, popup).setup();
        String desc = ((TextView) c.get().findViewById(R.id.tv_achievement_desc)).getText().toString();
        // The description names Lv.2, the level reached at 12000 steps.
        assertTrue(desc, desc.contains("Lv.2"));
        // 100 ms of idling lets work posted by the pop-up run before the next launch.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);

        // the step level is not news any more: the next news is the daily-steps badge
        GetAchievementActivity.launchByCode(app, 0);
        // Once shown, the step level is no longer pending, so code 0 starts nothing and the next
        // pending item is 1.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, AchievementHelper.nextPending(app));

        c.get().findViewById(R.id.iv_close).performClick();
        // After close and teardown, a second of idling lets the broadcast arrive before it is
        // counted.
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, closed[0]);
        // The static step count is put back to 0 so later tests do not start from 12000.
        StepUtils.todaySteps = 0;
    }

    @Test
    public void aBadgeOpenedFromTheListShowsItsLevelAndTellsNothing() {
        StepUtils.getMainPrefs(app).edit().clear().commit();
        AchievementData.reload(app);
        StepUtils.todaySteps = 0;
        int[] told = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { told[0]++; }
        }, new IntentFilter("ACTION_LOCAL_BROADCAST_CLOSE_ACHIEVEMENT"));

        // nothing new reached: a pop-up without a level closes at once
        GetAchievementActivity.launchWithValue(app, 1, -1, 0);
        // With nothing reached and level -1, create alone already finishes the pop-up, before it
        // is ever shown.
        assertTrue(Robolectric.buildActivity(GetAchievementActivity.class, shadowOf(app).getNextStartedActivity()).create().get().isFinishing());

        // These values open a badge whose title reads Stroller.
        GetAchievementActivity.launchWithValue(app, 1, 2, 1);
        ActivityController<GetAchievementActivity> c = Robolectric.buildActivity(GetAchievementActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("Stroller", ((TextView) c.get().findViewById(R.id.tv_achievement_title)).getText().toString());
        c.get().findViewById(R.id.iv_close).performClick();
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // A pop-up opened with explicit values sends no close broadcast.
        assertEquals(0, told[0]);
    }
}
