/*
 * Writes a downloaded workout into its folder, with a day file under workout and exercise details
 * under language/en. It records the workout's version and loads it through AppConfig.getWorkoutVo
 * by id and day index. The tests check how a unit passes between a day's entry and the exercise
 * details, and that only the requested day supplies units. They also check that a missing
 * download, a missing day or exercises without frames give null. Each test uses its own workout
 * id.
 */
package app.workout2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cylalor.workouthelper.vo.WorkoutVo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.workout.WorkoutVersionCache;
import app.workout3.WorkoutFileUtils;
import config.AppConfig;

/** Loading a downloaded workout day: units, frames and the cases that give no workout. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutLoaderTest {
    final Context c = RuntimeEnvironment.getApplication();

    void download(long id, String exercises) throws IOException {
        // The folder for version 2 of this id; the path must end in a separator, since file names
        // are appended to it directly.
        String dir = WorkoutFileUtils.getWorkoutSubDir(c, id, 2);
        // One day, d1, with action 1 for 30 and no unit, and action 2 for 12 with unit "s".
        write(dir + "workout", "[{\"name\":\"d1\",\"exercise\":[{\"actionId\":1,\"time\":30},"
                + "{\"actionId\":2,\"time\":12,\"unit\":\"s\"}]}]");
        write(dir + "language/en", exercises);
        // Records version 2 for this id, matching the folder written above.
        WorkoutVersionCache.saveVersions(c, Collections.singletonMap(id, 2));
    }

    static void write(String path, String text) throws IOException {
        // Creates the folders first, since FileWriter does not create them.
        new File(path).getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(path)) {
            w.write(text);
        }
    }

    static String exercise(int id, String unit, boolean frames) {
        // For example, exercise(2, null, false) gives {"id":2,"name":"E2"}; frames adds two
        // entries of 300 each.
        return "{\"id\":" + id + ",\"name\":\"E" + id + "\"" + (unit == null ? "" : ",\"unit\":\"" + unit + "\"")
                + (frames ? ",\"manFrames\":[{\"file\":\"a.webp\",\"time\":300},{\"file\":\"b.webp\",\"time\":300}]" : "") + "}";
    }

    @Test
    public void unitsPassBetweenTheDayAndTheExercise() throws IOException {
        download(7001, "[" + exercise(1, "s", true) + "," + exercise(2, null, true) + "]");
        WorkoutVo vo = AppConfig.getInstance().getWorkoutVo(c, 7001, 0);
        assertNotNull(vo);
        // Action 1 has no unit in the day, so the day's entry takes "s" from the exercise.
        assertEquals("s", vo.getDataList().get(0).unit); // from the exercise
        assertFalse(vo.getExerciseVoMap().get(2).countable); // "s" from the day
        assertEquals("s", vo.getExerciseVoMap().get(2).unit);
        // These are the two frames that exercise() wrote for action 1.
        assertEquals(2, vo.getActionFramesMap().get(1).size());
    }

    @Test
    public void unitsComeFromTheRequestedDayOnly() throws IOException {
        String dir = WorkoutFileUtils.getWorkoutSubDir(c, 7005, 2);
        write(dir + "workout", "[{\"name\":\"d1\",\"exercise\":[{\"actionId\":1,\"time\":30,\"unit\":\"s\"}]},"
                + "{\"name\":\"d2\",\"exercise\":[{\"actionId\":1,\"time\":12}]}]");
        write(dir + "language/en", "[" + exercise(1, null, true) + "]");
        WorkoutVersionCache.saveVersions(c, Collections.singletonMap(7005L, 2));
        // Day index 1 is d2, whose entry has no unit.
        WorkoutVo vo = AppConfig.getInstance().getWorkoutVo(c, 7005, 1);
        assertNotNull(vo);
        assertNull(vo.getDataList().get(0).unit); // not the "s" of the other day
        assertTrue(vo.getExerciseVoMap().get(1).countable);
    }

    @Test
    public void noWorkoutWithoutDownloadDayOrFrames() throws IOException {
        assertNull(AppConfig.getInstance().getWorkoutVo(c, 7002, 0)); // never downloaded
        download(7003, "[" + exercise(1, "s", true) + "," + exercise(2, null, true) + "]");
        assertNull(AppConfig.getInstance().getWorkoutVo(c, 7003, 1)); // only day 0 exists
        download(7004, "[" + exercise(1, "s", false) + "," + exercise(2, null, false) + "]");
        assertNull(AppConfig.getInstance().getWorkoutVo(c, 7004, 0)); // no frames to show
    }
}
