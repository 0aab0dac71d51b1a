package app.today;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.util.StepUtils;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.Screen;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;
import steptracker.stepcounter.pedometer.FreshState;

/** Health: the water card counts the cups drunk today. */
@RunWith(RobolectricTestRunner.class)
public class HealthFragmentTest {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    private static int cups(Context context) {
        ArrayList<Integer> cups = new ArrayList<>();
        StepUtils.getSumCups(context, StepUtils.getWaterData(context, null),
                StepUtils.getWaterCupUnit(context, null), cups);
        return cups.size();
    }

    /** Taps the water card's plus button, or the cup at the given position. */
    private static void tap(MainActivity main, int cup) {
        WaterCupLayout water = Screen.find(main.getWindow().getDecorView(), WaterCupLayout.class);
        ArrayList<View> images = new ArrayList<>();
        for (int i = 0; i < water.getChildCount(); i++) {
            if (water.getChildAt(i) instanceof ImageView) {
                images.add(water.getChildAt(i));
            }
        }
        View target = images.get(cup < 0 ? images.size() - 1 : cup);
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCupAddedOnTheWaterCardIsCounted() {
        MainActivity main = Screen.mainOnTab(2);
        tap(main, -1);
        tap(main, -1);
        assertEquals(2, cups(main));
    }

    @Test
    public void tappingADrunkCupTakesItAndTheLaterOnesBack() {
        MainActivity main = Screen.mainOnTab(2);
        tap(main, -1);
        tap(main, -1);
        tap(main, -1);
        tap(main, 1);
        assertEquals(1, cups(main));
    }
}
