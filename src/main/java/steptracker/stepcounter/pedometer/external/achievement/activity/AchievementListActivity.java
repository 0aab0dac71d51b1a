/*
 * Launches the list subclass, which inherits page selection and lifecycle from
 * AchievementContainerActivity. startWithAds puts a boolean show-ads extra beside the item type
 * that onCreate switches on.
 */
package steptracker.stepcounter.pedometer.external.achievement.activity;

import android.content.Context;
import android.content.Intent;

import app.util.StepUtils;

/**
 * 成就列表页
 */
public class AchievementListActivity extends AchievementContainerActivity {

    /**
     * 启动成就页面
     *
     * @param itemType 参见{@code AchievementListFragment}
     */
    public static void startWithAds(Context context, int itemType, boolean showAds) {
        Intent intent = new Intent(context, AchievementListActivity.class);
        intent.putExtra("key_item_type", itemType);
        intent.putExtra("key_show_ads", showAds);
        StepUtils.startActivitySafe(context, intent);
    }


}
