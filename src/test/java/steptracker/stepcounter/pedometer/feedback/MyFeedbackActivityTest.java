/*
 * Two Robolectric tests of MyFeedbackActivity's form. A warning shows while the input is empty and
 * hides as soon as text is typed. A long enough message closes the form with a success toast. Text
 * that is mostly leading spaces also hides the warning, but leaves submit dimmed to 0.6 alpha and
 * the form open after a click.
 */
package steptracker.stepcounter.pedometer.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Feedback: the form asks for enough content before it sends. */
@RunWith(RobolectricTestRunner.class)
public class MyFeedbackActivityTest {

    /**
     * setup() runs create, start and resume, so the views are laid out before the tests read them.
     */
    private MyFeedbackActivity start() {
        ActivityController<MyFeedbackActivity> c = Robolectric.buildActivity(MyFeedbackActivity.class).setup();
        return c.get();
    }

    @Test
    public void aLongEnoughMessageIsSentAndClosesTheForm() {
        MyFeedbackActivity activity = start();
        TextView warning = activity.findViewById(R.id.tv_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        ((EditText) activity.findViewById(R.id.et_input)).setText("It stops counting at night");
        assertEquals(View.INVISIBLE, warning.getVisibility());
        activity.findViewById(R.id.tv_submit).performClick();
        assertTrue(activity.isFinishing());
        // The toast text is matched exactly, so any change to its wording breaks this check.
        assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paddedShortTextHidesTheWarningButIsNotSent() {
        MyFeedbackActivity activity = start();
        TextView submit = activity.findViewById(R.id.tv_submit);
        ((EditText) activity.findViewById(R.id.et_input)).setText("     x");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_warning).getVisibility());
        // An alpha of 0.6 marks submit as not yet usable.
        assertEquals(0.6f, submit.getAlpha(), 0.001f);
        submit.performClick();
        assertFalse(activity.isFinishing());
    }
}
