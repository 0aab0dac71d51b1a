/*
 * One Robolectric test takes a fresh user through two step totals in MainActivity. It then builds
 * AchievementListActivity and GetAchievementActivity from the intents the app starts. It checks
 * three things: each row's badges against the reached level, the pop-up's top-to-bottom layout and
 * text, and its confetti. The tall 400 by 1400 dp screen qualifier gives the checked views room,
 * since each must have a visible rect.
 */
package steptracker.stepcounter.pedometer.external.achievement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import achievement.AchievementData;
import app.util.StepUtils;
import nl.dionsegijn.konfetti.KonfettiView;
import steptracker.stepcounter.pedometer.FreshState;
import steptracker.stepcounter.pedometer.MainActivity;

/** A new user walks 4000, then 8500 steps: each achievement row lists its badges, and the new badge pops up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AchievementListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theRowsMarkTheBadgesReachedAndThePopupLaysOutTheNewOne() {
        // Shared state is reset and achievement data reloaded, so progress starts from a new user.
        FreshState.reset();
        AchievementData.reload(app);
        StepUtils.todaySteps = 4000;
        // MainActivity first sees 4000 steps. A new intent then brings it 8500, and idle(2) lets
        // delayed work run after each step total.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(2);
        StepUtils.todaySteps = 8500;
        main.newIntent(new Intent(app, MainActivity.class));
        idle(2);
        // Drains every activity started so far, so the next read returns the list screen's intent.
        while (shadowOf(app).getNextStartedActivity() != null) { }

        // The activity to launch is taken from the intent this call starts; 13 and false are
        // passed as they stand.
        AchievementListActivity.startWithAds(main.get(), 13, false);
        AchievementListActivity list = Robolectric.buildActivity(AchievementListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(1);
        RecyclerView rows = list.findViewById(R.id.rv_list);
        // Child views 1 to 4 of the outer list are matched with achievement types 1 to 4; child 0
        // is not checked.
        for (int type = 1; type <= 4; type++) {
            RecyclerView badges = rows.getChildAt(type).findViewById(R.id.rv_list);
            AchievementData data = AchievementData.load(app, type);
            // Each row's inner adapter holds one badge per level of that type.
            assertEquals(data.levels.length, badges.getAdapter().getItemCount());
            for (int i = 0; i < badges.getChildCount(); i++) {
                View badge = badges.getChildAt(i);
                // Only attached children are checked. A badge at or before getReachedIndex is
                // drawn with no color filter, and later ones have one. For a reached index of 1,
                // positions 0 and 1 are unfiltered and position 2 is filtered.
                boolean reached = badges.getChildAdapterPosition(badge) <= data.getReachedIndex();
                assertEquals(reached, ((ImageView) badge.findViewById(R.id.iv_fg)).getColorFilter() == null);
            }
        }
        // After 8500 steps the saved level of type 1 is 2.
        assertEquals(2, AchievementData.load(app, 1).getSavedLevel(""));

        GetAchievementActivity.launchByCode(app, -1);
        GetAchievementActivity popup = Robolectric.buildActivity(GetAchievementActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(0);
        int[] ids = {R.id.tv_get_achievement, R.id.iv_achievement_bg, R.id.tv_achievement_title, R.id.tv_achievement_desc, R.id.btn_check_it};
        // Holds the previous view's bottom edge, so each view in ids must start at or below the
        // one before it.
        int bottom = 0;
        for (int id : ids) {
            View view = popup.findViewById(id);
            Rect box = new Rect();
            assertTrue(view.getGlobalVisibleRect(box));
            // The resource entry name is the failure message, so a failing check names the view.
            assertTrue(popup.getResources().getResourceEntryName(id), box.top >= bottom);
            bottom = box.bottom;
            if (view instanceof TextView) {
                assertTrue(((TextView) view).getText().length() > 0);
            }
        }
        assertNotNull(((ImageView) popup.findViewById(R.id.iv_achievement_fg)).getDrawable());
        KonfettiView confetti = popup.findViewById(R.id.main_ribbon_id);
        assertTrue(confetti.isActive());
    }

    /**
     * Advances the main looper by the given seconds plus 100 ms. For example, idle(2) runs
     * everything due within 2100 ms, and idle(0) still runs work due within 100 ms.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 100));
    }
}
