package steptracker.stepcounter.pedometer.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.core.DateUtils;
import app.core.StepDao;
import app.util.StepUtils;
import steptracker.stepcounter.pedometer.FreshState;

/** The home-screen widget shows today's steps. */
@RunWith(RobolectricTestRunner.class)
public class PedometerAppWidgetTest {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    @Test
    public void aNewWidgetShowsTodaysSteps() {
        Application app = RuntimeEnvironment.getApplication();
        StepDao.recordSteps(app, DateUtils.todayDateKey(), 9, 2345);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(PedometerAppWidget1.class, R.layout.aaa1_widget_1);
        TextView steps = widgets.getViewFor(id).findViewById(R.id.aaa1_tv_steps);
        assertEquals("2345", steps.getText().toString());
    }
}
