package steptracker.stepcounter.pedometer.dailyworkout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cylalor.workouthelper.vo.ActionFrame;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;
import com.kaixin.zouzou.R;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import exercise.ExerciseVo;

/** A daily routine runs its timed exercise after the ready countdown and ends on the done page. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    @Test
    public void aTimedExerciseRunsAndEndsOnTheDonePage() {
        ExerciseVo jacks = new ExerciseVo();
        jacks.id = 7;
        jacks.name = "Jumping jacks";
        jacks.unit = "s";
        jacks.countable = false;
        ActionListVo action = new ActionListVo();
        action.actionId = 7;
        action.srcActionId = 7;
        action.time = 5;
        action.unit = "s";
        WorkoutVo workout = new WorkoutVo(55, Collections.singletonList(action),
                Collections.singletonMap(7, new ActionFrames(Collections.singletonList(new ActionFrame("a.webp", 500)))),
                Collections.singletonMap(7, jacks));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("EXTRA_WORKOUT_VO", workout).putExtra("EXTRA_WORKOUT_ID", 55L).putExtra("type_from", "type_from_daily");
        ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
        Intent done = null;
        boolean exercised = false;
        for (int second = 0; second < 60 && done == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TextView name = activity.findViewById(R.id.nameText);
            exercised |= name != null && "Jumping jacks".contentEquals(name.getText());
            done = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(true, exercised);
        assertNotNull(done);
        assertEquals(DailyExerciseDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(55L, done.getLongExtra("workout_id", 0));
    }
}
