package spotlight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide cover puts its tip and arrow beside the hole over the target. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCoverViewTest {

    @Test
    public void aTipAboveTheHoleEndsClearOfIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View target = new View(activity);
        root.addView(target, new FrameLayout.LayoutParams(100, 100, Gravity.BOTTOM));
        activity.setContentView(root);
        ScreenCoverView cover = new ScreenCoverView(activity);
        cover.highlight(target, 0);
        TextView tip = new TextView(activity);
        tip.setText("tip");
        cover.setTipView(tip, 20, 0);
        cover.attachTo(activity.getWindow());
        shadowOf(Looper.getMainLooper()).idle();
        cover.draw(new Canvas(Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888)));
        // the target lies in the lower half, so the tip and its 20 px arrow sit above the hole
        assertTrue(tip.getBottom() + " / " + target.getTop(), tip.getBottom() + 20 <= target.getTop());
    }
}
