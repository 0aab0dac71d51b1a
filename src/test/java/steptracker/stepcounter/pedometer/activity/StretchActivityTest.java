package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.kaixin.zouzou.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.today.RestFragment;
import app.today.WarmUpFragment;

/** The first routine (six 30 s stretches) runs stretch, rest, stretch on its own and opens the summary. */
@RunWith(RobolectricTestRunner.class)
public class StretchActivityTest {

    static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void routineRunsToTheSummary() {
        Application app = RuntimeEnvironment.getApplication();
        StretchActivity a = Robolectric.buildActivity(StretchActivity.class,
                new Intent(app, StretchActivity.class).putExtra("key_type", 0)).setup().get();
        seconds(1);
        Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(page instanceof WarmUpFragment);
        // the count-in (13 s at most) and the first 30 s stretch, then its rest
        for (int i = 0; i < 50 && !(page instanceof RestFragment); i++) {
            seconds(1);
            page = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        assertTrue(page instanceof RestFragment);
        assertFalse(a.isFinishing());
        for (int i = 0; i < 400 && !a.isFinishing(); i++) seconds(1);
        assertTrue(a.isFinishing());
        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals(TitleLessContainerActivity.class.getName(), summary.getComponent().getClassName());
    }

    @Test
    public void pausedRoutineWaitsForResume() {
        Application app = RuntimeEnvironment.getApplication();
        StretchActivity a = Robolectric.buildActivity(StretchActivity.class,
                new Intent(app, StretchActivity.class).putExtra("key_type", 0)).setup().get();
        seconds(2);
        a.findViewById(R.id.iv_pause).performClick();
        seconds(600);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_resume).performClick();
        seconds(600);
        assertTrue(a.isFinishing());
    }
}
