package steptracker.stepcounter.pedometer.dailyworkout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.cylalor.workouthelper.vo.WorkoutVo;
import com.zaldadex.workout.data.model.Workout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.rest.DoActionFragment;
import app.rest.ReadyFragment;
import app.workout.RecentWorkoutHelper;
import app.workout.WorkoutVersionCache;
import app.workout3.WorkoutFileUtils;
import config.AppConfig;
import fragment.DailyRestFragment;

/** A downloaded two-exercise workout runs through ready, exercise, rest and lands in the history. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {
    static final long ID = 5001;

    /** Writes a downloaded workout (version 1) the way its zip unpacks and the loader reads it. */
    static WorkoutVo downloadedWorkout(Context c, String day) throws IOException {
        String dir = WorkoutFileUtils.getWorkoutSubDir(c, ID, 1);
        write(dir + "workout", "[{\"name\":\"d1\",\"exercise\":" + day + "}]");
        String frames = "[{\"file\":\"1.webp\",\"time\":500}]";
        write(dir + "language/en", "[{\"id\":1,\"name\":\"Jumping Jacks\",\"unit\":\"s\",\"manFrames\":" + frames
                + "},{\"id\":2,\"name\":\"Squats\",\"manFrames\":" + frames + "}]");
        WorkoutVersionCache.saveVersions(c, Collections.singletonMap(ID, 1));
        return AppConfig.getInstance().getWorkoutVo(c, ID, 0);
    }

    static void write(String path, String text) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(path)) {
            w.write(text);
        }
    }

    /** The history store keeps its database session in a static: start and end each test without it. */
    @Before
    @After
    public void freshHistory() {
        setStaticField(RecentWorkoutHelper.class, "session", null);
    }

    static Fragment shown(ExerciseActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void workoutRunsToTheHistory() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        WorkoutVo vo = downloadedWorkout(app,
                "[{\"actionId\":1,\"time\":3,\"rest\":10},{\"actionId\":2,\"time\":4,\"unit\":\"s\"}]");
        assertNotNull(vo);
        assertEquals(2, vo.getDataList().size());
        Intent intent = new Intent(app, ExerciseActivity.class).putExtra("EXTRA_WORKOUT_ID", ID)
                .putExtra("EXTRA_WORKOUT_DAY", 0).putExtra("EXTRA_WORKOUT_VO", vo)
                .putExtra("type_from", "type_from_daily");
        ActivityController<ExerciseActivity> c = Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
        ExerciseActivity a = c.get();
        assertTrue(shown(a) instanceof ReadyFragment);

        seconds(16); // the 15 s ready countdown
        assertTrue(shown(a) instanceof DoActionFragment);
        seconds(10); // 3 s count-in, then the 3 s exercise
        assertTrue(shown(a) instanceof DailyRestFragment);
        assertEquals(1, a.session.getCurrentIndex());
        int first = a.session.getExerciseTime();
        assertTrue(first >= 3);

        a.findViewById(com.kaixin.zouzou.R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof DoActionFragment);
        for (int i = 0; i < 12 && !a.isFinishing(); i++) seconds(1);
        c.pause().stop().destroy(); // as the system does once the finished screen closes

        List<Workout> history = RecentWorkoutHelper.getWorkouts(false);
        assertEquals(1, history.size());
        assertEquals(ID, history.get(0).getWorkoutId());
        assertTrue(history.get(0).getExerciseTime() >= first + 4);
        assertTrue(history.get(0).getRestTime() > 0);
        assertEquals(DailyExerciseDoneActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
