/*
 * Opens the settings list, taps its fourth row, sets the number picker in the dialog that opens
 * and confirms. It then checks the stored first day of the week and that the list now shows that
 * day's full name. Static caches are reset before each test, and the tall screen qualifier keeps
 * enough rows laid out for the fourth child to exist.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kaixin.zouzou.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util.StepUtils;

/** Settings: the settings list changes the week start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingListActivityTest {

    @Before
    public void freshState() {
        FreshState.reset();
    }

    /**
     * Searches the subtree for a TextView with exactly this text; unlike Screen, it ignores
     * visibility, so a hidden view also counts.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets a frame pass, a while after the last tap. */
    static void aMomentLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theWeekCanStartOnSaturday() {
        SettingListActivity activity = Robolectric.setupActivity(SettingListActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_list);
        aMomentLater();
        // getChildAt counts laid-out children, so index 3 is the fourth row on screen, which is
        // the fourth item only while the list is scrolled to the top.
        list.getChildAt(3).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(R.id.npv_number1)).setValue(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the dialog close and the list rebind with the new value before it is checked.
        aMomentLater();
        assertEquals(6, StepUtils.getFirstOfWeek(activity));
        String saturday = activity.getResources().getStringArray(R.array.week_name_full)[6];
        assertTrue(shows(list, saturday));
    }
}
