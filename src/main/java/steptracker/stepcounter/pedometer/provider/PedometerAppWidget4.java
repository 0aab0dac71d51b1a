/*
 * Builds a widget that, besides the shared step binding with 3 columns, shows a badge chosen by
 * how many steps the current week has reached.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import com.kaixin.zouzou.R;

import app.util.StepUtils;

public class PedometerAppWidget4 extends PedometerAppWidgetBase {
    // Badge icons and the step totals needed to reach each of them
    static int[]
            badgeIcons = {R.drawable.badge_0, R.drawable.badge_1, R.drawable.badge_2, R.drawable.badge_3, R.drawable.badge_4, R.drawable.badge_5, R.drawable.badge_6},
            badgeThresholds = {0, 5000, 10000, 15000, 50000, 80000, 120000};

    public static RemoteViews createViews(Context context, int minWidth, int minHeight, int maxW, int maxH) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.aaa1_widget_4);
        bindCommonViews(context, rv, minWidth, minHeight, maxW, maxH, 3, 1);

        int icon = 0;
        // Adds the static steps value kept by the base class to the week figure from StepUtils,
        // giving the total compared with the thresholds.
        int weekSteps = StepUtils.getWeekStats(context, 0).intValue();
        int currentWeekTotal = weekSteps + steps;
        // Scans from the highest threshold down so the first one reached wins; a total of 12000
        // passes 10000 at index 2 and shows badge_2. Any total of 0 or more matches at least the 0
        // threshold; only a negative total leaves icon at 0.
        for (int i = badgeThresholds.length - 1; i >= 0; i--) {
            if (currentWeekTotal >= badgeThresholds[i]) {
                icon = badgeIcons[i];
                break;
            }
        }
        rv.setImageViewResource(R.id.aaa1_iv_badges, icon);
        return rv;
    }

    @Override
    RemoteViews buildViews(Context context, int minWidth, int minHeight, int maxW, int maxH) {
        return createViews(context, minWidth, minHeight, maxW, maxH);
    }
}
