/*
 * Opens the plan calendar, checks that its title is filled, and taps the list item at adapter
 * position 1. With no purchase made, that tap must start TitleLessContainerActivity.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The walking plan's calendar lists the plan by weeks; an unpaid user's day opens the offer. */
@RunWith(RobolectricTestRunner.class)
public class PlanCalendarActivityTest {

    @Test
    public void aDayOfThePlanOpensTheOfferForAnUnpaidUser() {
        PlanCalendarActivity activity = Robolectric.buildActivity(PlanCalendarActivity.class).setup().get();
        assertFalse(((TextView) activity.findViewById(R.id.tv_title)).getText().toString().isEmpty());
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The RecyclerView is measured and laid out by hand so it binds view holders. Without
        // this, findViewHolderForAdapterPosition would find none to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The shadow only records the intent the click launched; the target screen is not run.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TitleLessContainerActivity.class.getName(), next.getComponent().getClassName());
    }
}
