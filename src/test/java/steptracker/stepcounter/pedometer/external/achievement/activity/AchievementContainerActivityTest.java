package steptracker.stepcounter.pedometer.external.achievement.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Achievements: the daily-steps list shows how far the next badge is. */
@RunWith(RobolectricTestRunner.class)
public class AchievementContainerActivityTest {

    @Test
    public void aNewWalkerSeesTheFirstDailyBadgeAhead() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AchievementContainerActivity.class)
                .putExtra("key_item_type", 1);
        AchievementContainerActivity activity = Robolectric.buildActivity(AchievementContainerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        TextView progress = list.getChildAt(0).findViewById(R.id.tv_desc);
        assertEquals("3,000 steps more to Starter", progress.getText().toString());
        TextView firstBadge = list.getChildAt(1).findViewById(R.id.tv_desc);
        assertEquals("Starter", firstBadge.getText().toString());
    }
}
