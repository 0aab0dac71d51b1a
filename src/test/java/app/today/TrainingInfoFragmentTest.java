package app.today;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;

/** The plan day's info page (container type 1) lists the parts of the walk. */
@RunWith(RobolectricTestRunner.class)
public class TrainingInfoFragmentTest {

    @Test
    public void withTheWarmUpGuideTheListShowsTheWarmUp() {
        FreshState.reset();
        Application app = RuntimeEnvironment.getApplication();
        ContainerActivity.start(app, 1, 0);
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // the guide's plan day has no warm-up of its own, so the one row is the forced 4 min warm-up
        RecyclerView list = page.findViewById(R.id.rv_training_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
