/*
 * Robolectric tests that drive a two-exercise daily workout through ExerciseActivity, moving
 * simulated time forward with the shared seconds helper and checking which fragment is shown.
 * Before each test, start() clears history and builds a downloaded workout: exercise 1 has time 3
 * and rest 10, and exercise 2 lasts 20 s. It then lets 16 s pass so that exercise 1's page is up.
 * end() takes the activity through pause, stop and destroy and clears history again. Each test
 * clicks the add-time, replay, next or pause controls and reads the session's index and rest
 * counters.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseActivityTest.downloadedWorkout;
import static steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseActivityTest.seconds;
import static steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseActivityTest.shown;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cylalor.workouthelper.vo.WorkoutVo;
import com.kaixin.zouzou.R;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.rest.DoActionFragment;
import fragment.DailyRestFragment;

/** Rest length, moving back and pausing during a daily workout. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseRulesTest {
    /**
     * The controller is kept so that end() and the pause test can move the activity through
     * lifecycle states; a is the activity it built.
     */
    ActivityController<ExerciseActivity> controller;
    ExerciseActivity a;

    @Before
    public void start() throws IOException {
        new ExerciseActivityTest().freshHistory();
        Application app = RuntimeEnvironment.getApplication();
        WorkoutVo vo = downloadedWorkout(app,
                "[{\"actionId\":1,\"time\":3,\"rest\":10},{\"actionId\":2,\"time\":20,\"unit\":\"s\"}]");
        controller = Robolectric.buildActivity(ExerciseActivity.class, new Intent(app, ExerciseActivity.class)
                .putExtra("EXTRA_WORKOUT_ID", ExerciseActivityTest.ID).putExtra("EXTRA_WORKOUT_VO", vo)
                .putExtra("type_from", "type_from_daily")).setup();
        a = controller.get();
        // Every test relies on the check below: after 16 simulated seconds, exercise 1's own page
        // is shown and not a rest page.
        seconds(16);
        assertTrue(shown(a) instanceof DoActionFragment);
    }

    @After
    public void end() {
        controller.pause().stop().destroy(); // off the event bus, as the system ends the screen
        new ExerciseActivityTest().freshHistory();
    }

    /**
     * Moves on one simulated second at a time until the shown fragment is a page, or until
     * maxSeconds have passed. It returns whatever is shown at that point, so callers must check
     * the type themselves.
     */
    Fragment waitFor(Class<?> page, int maxSeconds) {
        for (int i = 0; i < maxSeconds && !page.isInstance(shown(a)); i++) seconds(1);
        return shown(a);
    }

    @Test
    public void restLastsThePreviousExercisesRestPlusAddedTime() {
        assertTrue(waitFor(DailyRestFragment.class, 10) instanceof DailyRestFragment);
        // Rest is measured as a difference from this baseline, so rest already counted before this
        // page does not enter the check.
        int restBefore = a.session.getRestTime();
        a.findViewById(R.id.addTimeView).performClick(); // +20 s on the 10 s of exercise 1
        // Twenty seconds in, the rest page must still be up, because the 10 s rest was raised to
        // 30 s.
        seconds(20);
        assertTrue(shown(a) instanceof DailyRestFragment);
        assertTrue(waitFor(DoActionFragment.class, 15) instanceof DoActionFragment);
        int rest = a.session.getRestTime() - restBefore;
        // The upper bound of 30 is the 10 s rest plus the 20 s added. Over 20 proves the added
        // time kept the rest page up past the 20 s just waited.
        assertTrue("rest " + rest, rest > 20 && rest <= 30);
    }

    @Test
    public void previousGoesBackOneExerciseButNotBeforeTheFirst() {
        // Replay on the first exercise has nowhere to go back to, so the index stays 0 and the
        // exercise page stays.
        a.findViewById(R.id.replayView).performClick();
        seconds(1);
        assertEquals(0, a.session.getCurrentIndex());
        assertTrue(shown(a) instanceof DoActionFragment);

        waitFor(DailyRestFragment.class, 10);
        // Next on the rest page after exercise 1 moves straight on to exercise 2, index 1.
        a.findViewById(R.id.nextButton).performClick();
        seconds(5);
        assertEquals(1, a.session.getCurrentIndex());
        a.findViewById(R.id.replayView).performClick();
        seconds(1);
        assertEquals(0, a.session.getCurrentIndex());
        // Going back from exercise 2 sets the index to 0 but shows the rest page that follows
        // exercise 1, not exercise 1 itself.
        assertTrue(shown(a) instanceof DailyRestFragment);
    }

    @Test
    public void pausedExerciseDoesNotRunOnUntilRestarted() {
        waitFor(DailyRestFragment.class, 10);
        a.findViewById(R.id.nextButton).performClick();
        seconds(5);
        Fragment exercise = shown(a);
        a.findViewById(R.id.nextView).performClick(); // the pause button
        // The pause button opens PauseActivity for a result; the check reads the component of that
        // started intent.
        Intent pause = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PauseActivity.class.getName(), pause.getComponent().getClassName());
        // Stopping the activity stands in for PauseActivity covering it. The 30 s that pass would
        // otherwise end the 20 s exercise.
        controller.pause().stop();
        seconds(30); // longer than the 20 s exercise
        assertFalse(a.isFinishing());
        // Identity, not type: the same fragment instance must still be shown.
        assertTrue(shown(a) == exercise);

        // The result is handed straight to the fragment, as the pause page would return it.
        exercise.onActivityResult(1000, 1000, null); // "restart" on the pause page
        controller.start().resume();
        seconds(1);
        // A different DoActionFragment instance shows that the exercise was started again, not
        // left on the old page.
        assertTrue(shown(a) instanceof DoActionFragment && shown(a) != exercise);
    }
}
