/*
 * Drives the Health tab of MainActivity on a tall screen under Robolectric. The water card's cup
 * images add and remove drinks, which are counted through StepUtils. The weight dialog saves
 * weights by day, and the weight and BMI cards show them in pounds. The cards' action texts open
 * their dialogs and settings. Helpers find views by type, click them and run the main looper so
 * posted work completes before each assertion.
 */
package app.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.kaixin.zouzou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.util.StepUtils;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.Screen;
import steptracker.stepcounter.pedometer.SettingListActivity;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;
import steptracker.stepcounter.pedometer.FreshState;

/** Health: the water card counts the cups drunk today; weights, BMI and the cards' settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HealthFragmentTest {

    @Before
    public void freshState() {
        // Each test starts from a cleared app state, so earlier cups and weights never leak in.
        FreshState.reset();
    }

    private static int cups(Context context) {
        // Sums today's water data with the current cup unit into a list, one entry per cup, and
        // returns its size.
        ArrayList<Integer> cups = new ArrayList<>();
        StepUtils.getSumCups(context, StepUtils.getWaterData(context, null),
                StepUtils.getWaterCupUnit(context, null), cups);
        return cups.size();
    }

    /** Taps the water card's plus button, or the cup at the given position. */
    private static void tap(MainActivity main, int cup) {
        WaterCupLayout water = Screen.find(main.getWindow().getDecorView(), WaterCupLayout.class);
        // The card's ImageView children, in layout order. Index -1 picks the last one, which the
        // helper's doc names as the plus button.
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
        // Three cups are drunk, then the cup at position 1 is tapped. It and the later cup are
        // taken back, which leaves one.
        tap(main, 1);
        assertEquals(1, cups(main));
    }

    private static void idle() {
        // Advances the main looper clock by two seconds, so delayed work such as showing dialogs
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The action text of the card holding the given view. */
    private static View action(MainActivity main, int id) {
        RecyclerView list = Screen.find(main.getWindow().getDecorView(), RecyclerView.class);
        // Walks the list's laid-out cards until one contains the given id, then returns that
        // card's tv_action view.
        for (int i = 0; ; i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                return list.getChildAt(i).findViewById(R.id.tv_action);
            }
        }
    }

    /** Enters a weight through the weight card's dialog, for today or a month back. */
    private static void enterWeight(MainActivity main, String weight, boolean monthBack) {
        action(main, R.id.cc_weight).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (monthBack) {
            // Pages the dialog back a month before typing, so the weight is saved for that earlier
            // day.
            dialog.findViewById(R.id.pre_month_btn).performClick();
        }
        ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().setText(weight);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void confirmingALoneDecimalPointKeepsTheWeightDialogOpenWithItsError() {
        MainActivity main = Screen.mainOnTab(2);
        enterWeight(main, ".", false);
        // Confirming "." must not close the dialog. It stays open with the invalid-number error on
        // the input.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.number_invalid),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getError()));
    }

    @Test
    public void pagingTheWeightDialogBackAMonthShowsThatDaysWeight() {
        MainActivity main = Screen.mainOnTab(2);
        enterWeight(main, "180.0", true);
        enterWeight(main, "176.4", false);
        action(main, R.id.cc_weight).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pre_month_btn).performClick();
        // The weight saved a month back comes back as "180", not "180.0".
        assertEquals("180", ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().getText().toString());
    }

    @Test
    public void weightsInPoundsShowAsEnteredAndTheCardsOpenTheirSettings() {
        // en-US: pounds and inches, height 67 in
        MainActivity main = Screen.mainOnTab(2);
        enterWeight(main, "180.0", true);
        enterWeight(main, "176.4", false);
        // With en-US units, 176.4 is shown as entered in pounds, and 27.62 is the BMI for it at 67
        // in.
        String shown = Screen.texts(main);
        assertTrue(shown, shown.contains("176.4 lbs") && shown.contains("27.62"));
        e4.CombinedChart chart = Screen.find(main.getWindow().getDecorView(), e4.CombinedChart.class);
        ArrayList<Float> plotted = new ArrayList<>();
        // The first line data set plots the two saved weights in date order: the month-back 180.0,
        // then today's 176.4.
        for (g4.Entry entry : chart.getData().getLineData().getDataSets().get(0).getEntries()) {
            plotted.add(entry.getValue());
        }
        assertEquals("[180.0, 176.4]", plotted.toString());

        action(main, R.id.tv_bmi_text).performClick();
        idle();
        Dialog bmiDialog = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("InputWeightHeightDialog")).getDialog();
        ((EditText) bmiDialog.findViewById(R.id.weight)).setText("198.4");
        bmiDialog.findViewById(R.id.btn_next).performClick();
        idle();
        shown = Screen.texts(main);
        // The weight entered in the BMI dialog replaces the shown one. 31.07 is the BMI for 198.4
        // lbs at 67 in.
        assertTrue(shown, shown.contains("198.4 lbs") && shown.contains("31.07"));

        action(main, R.id.gl_1).performClick();
        // The water card's action starts SettingListActivity. The started intent is used to build
        // that activity and check its text.
        SettingListActivity water = Robolectric.buildActivity(SettingListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(Screen.texts(water).contains("Cup size"));
    }
}
