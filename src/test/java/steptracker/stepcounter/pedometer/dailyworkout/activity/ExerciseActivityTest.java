/*
 * Runs downloaded workouts through ExerciseActivity under Robolectric. One helper writes a
 * workout's files straight into its version-1 directory and loads the result through AppConfig.
 * Another packs the same files into a zip at the app's firebase-storage path and publishes the
 * version in the remote-config defaults, so the list screen fetches and unpacks it. The main test
 * follows a course tap from the list through the ready countdown, an exercise, a rest and a second
 * exercise, then checks the history record, the done screen and the refreshed list. freshHistory
 * runs before and after every test because RecentWorkoutHelper keeps its database session in a
 * static field.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.kaixin.zouzou.R;

import com.cylalor.workouthelper.vo.WorkoutVo;
import com.zaldadex.workout.data.model.Workout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import calorie.CalorieFormatter;
import config.AppConfig;
import exercise.ExerciseNavigator;
import fragment.DailyRestFragment;
import steptracker.stepcounter.pedometer.FreshState;

/** A downloaded two-exercise workout runs through ready, exercise, rest and lands in the history. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {
    /**
     * The workout id used throughout: file paths, the version map, the remote-config value and the
     * history record all key on it.
     */
    static final long ID = 5001;

    /** Writes a downloaded workout (version 1) the way its zip unpacks and the loader reads it. */
    static WorkoutVo downloadedWorkout(Context c, String day) throws IOException {
        // Files go into the subdirectory for this id at version 1, under the names workout and
        // language/en.
        String dir = WorkoutFileUtils.getWorkoutSubDir(c, ID, 1);
        // The given day array is spliced in as the exercise list of a single day named d1.
        write(dir + "workout", "[{\"name\":\"d1\",\"exercise\":" + day + "}]");
        // A single frame is shared by both exercises' animations.
        String frames = "[{\"file\":\"1.webp\",\"time\":500}]";
        // Action 1 is Jumping Jacks with unit s, and action 2 is Squats. Each uses the one-frame
        // animation.
        write(dir + "language/en", "[{\"id\":1,\"name\":\"Jumping Jacks\",\"unit\":\"s\",\"manFrames\":" + frames
                + "},{\"id\":2,\"name\":\"Squats\",\"manFrames\":" + frames + "}]");
        // The version saved for this id is 1, matching the directory the files were just written
        // to.
        WorkoutVersionCache.saveVersions(c, Collections.singletonMap(ID, 1));
        return AppConfig.getInstance().getWorkoutVo(c, ID, 0);
    }

    /**
     * Missing parent directories are created first. FileWriter then replaces any earlier file at
     * the path.
     */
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
        // Nulling the static session means no session opened by an earlier test is reused.
        setStaticField(RecentWorkoutHelper.class, "session", null);
        // Empty defaults remove the workout_config value that serveWorkout sets.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
        // FreshState.reset runs in both places this method is used, at setup and at teardown.
        FreshState.reset();
    }

    /**
     * Returns the first fragment that is added and not hidden, taken as the page on screen, or
     * null if there is none.
     */
    static Fragment shown(ExerciseActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    /**
     * Advances the main looper by whole seconds, running the workout's timers that fall due.
     */
    static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /** Puts the workout's zip (version 1) in the storage bucket and its version in the remote config. */
    static void serveWorkout(String day) throws IOException {
        // The zip goes under the Firebase app's files directory, at the path given by
        // getPublicZipPath for this id and version 1.
        File zip = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(),
                "firebase-storage/default/" + WorkoutFileUtils.getPublicZipPath(ID, 1));
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            String frames = "[{\"file\":\"1.webp\",\"time\":500}]";
            // The array alternates entry name and entry content, which is why the loop steps by 2.
            // Besides the workout and language files, it adds an instruction file titled Hot and
            // an empty frame image.
            String[] entries = {"workout", "[{\"name\":\"d1\",\"exercise\":" + day + "}]",
                    "language/en", "[{\"id\":1,\"name\":\"Jumping Jacks\",\"unit\":\"s\",\"manFrames\":"
                            + frames + "},{\"id\":2,\"name\":\"Squats\",\"manFrames\":" + frames + "}]",
                    "instruction", "{\"en\":{\"title\":\"Hot\",\"description\":\"Two moves\"}}", "mimages/1/1.webp", ""};
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
            }
        }
        // Version 1 is published for this id as JSON under the workout_config key.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("workout_config", "{\"" + ID + "\":1}"));
    }

    @Test
    public void workoutRunsToTheHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first exercise runs 3 s with a 10 s rest after it; the second runs 4 s with unit s.
        serveWorkout("[{\"actionId\":1,\"time\":3,\"rest\":10},{\"actionId\":2,\"time\":4,\"unit\":\"s\"}]");
        // The navigator's launch is recorded on the application, and the list screen is built from
        // that intent.
        ExerciseNavigator.INSTANCE.start(app, ID, "type_from_daily", "hot"); // a course tap
        DailyWorkoutListActivity list = Robolectric.buildActivity(DailyWorkoutListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView title = list.findViewById(R.id.tv_title);
        // The title fills only after the zip has been fetched and unpacked. The loop alternates
        // idling the main looper with 20 ms real sleeps, up to 200 rounds (about 4 s).
        for (int i = 0; i < 200 && title.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The title is shown upper-case, as HOT.
        assertEquals("HOT", title.getText().toString());
        list.findViewById(R.id.bottom_btn_ly).performClick();
        // The list starts the exercise screen for a result. The same intent is used later to hand
        // RESULT_OK back to the list.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityController<ExerciseActivity> c = Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
        ExerciseActivity a = c.get();
        assertTrue(shown(a) instanceof ReadyFragment);

        seconds(16); // the 15 s ready countdown
        assertTrue(shown(a) instanceof DoActionFragment);
        seconds(10); // 3 s count-in, then the 3 s exercise
        assertTrue(shown(a) instanceof DailyRestFragment);
        // While the rest page is shown, the session index has already moved to 1, the second
        // exercise.
        assertEquals(1, a.session.getCurrentIndex());
        // The first exercise's time is recorded here; it must be at least its 3 s.
        int first = a.session.getExerciseTime();
        assertTrue(first >= 3);

        // Next ends the rest early, and idling runs the switch to the second exercise.
        a.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof DoActionFragment);
        // Up to 12 s are allowed for the 4 s second exercise and for the workout to finish.
        for (int i = 0; i < 12 && !a.isFinishing(); i++) seconds(1);
        c.pause().stop().destroy(); // as the system does once the finished screen closes

        // Exactly one history record must exist, for this workout.
        List<Workout> history = RecentWorkoutHelper.getWorkouts(false);
        assertEquals(1, history.size());
        assertEquals(ID, history.get(0).getWorkoutId());
        // The saved exercise time must include the first exercise's time plus the second's 4 s.
        assertTrue(history.get(0).getExerciseTime() >= first + 4);
        assertTrue(history.get(0).getRestTime() > 0);
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyExerciseDoneActivity.class.getName(), done.getComponent().getClassName());
        // The done screen's total_time extra must equal the saved exercise time plus the saved
        // rest time.
        assertEquals(history.get(0).getExerciseTime() + history.get(0).getRestTime(), done.getIntExtra("total_time", 0));
        DailyExerciseDoneActivity d = Robolectric.buildActivity(DailyExerciseDoneActivity.class, done).setup().get();
        assertEquals("1 workout completed", ((TextView) d.findViewById(R.id.tv_desc)).getText().toString());

        // Handing RESULT_OK back to the list refreshes it. It must then list both exercises and
        // show 2, visibly, in tv_data_3.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null); // back on the list: its exercises
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_data_3)).getText().toString());
        assertTrue(list.findViewById(R.id.tv_data_3).isShown());
    }

    @Test
    public void caloriesShownRoundHalfUp() {
        // The value is rounded to one decimal place, so 12.35 gives 12.4 rather than 12.3.
        assertEquals("12.4", CalorieFormatter.format(12.35)); // as the done screen and the list show them
    }

    /**
     * The intent carries only EXTRA_WORKOUT_VO. The screen must decide to finish during onCreate.
     */
    @Test
    public void withoutASourceTheScreenClosesAtOnce() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ExerciseActivity.class)
                .putExtra("EXTRA_WORKOUT_VO", downloadedWorkout(app, "[{\"actionId\":1,\"time\":3}]"));
        // Only create() runs, so isFinishing can be true only if onCreate called finish.
        ActivityController<ExerciseActivity> c = Robolectric.buildActivity(ExerciseActivity.class, intent).create();
        assertTrue(c.get().isFinishing());
        c.destroy(); // as the system does with a screen finished in onCreate
    }

    @Test
    public void withoutASourceTheScreenClosesWithoutACrash() {
        Application app = RuntimeEnvironment.getApplication();
        // This intent has no extras at all. After full setup the screen must be finishing, and the
        // pause, stop and destroy steps must run without throwing.
        ActivityController<ExerciseActivity> c = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(app, ExerciseActivity.class)).setup();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
