/*
 * Builds the RemoteViews for a widget layout using only the shared binding of tap action, step
 * text, padding and text size, with 2 as the column count. buildViews routes base class updates to
 * this static builder.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import com.kaixin.zouzou.R;

public class PedometerAppWidget3 extends PedometerAppWidgetBase {
    public static RemoteViews createViews(Context context, int minWidth, int minHeight, int maxW, int maxH) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.aaa1_widget_3);
        bindCommonViews(context, rv, minWidth, minHeight, maxW, maxH, 2, 1);
        return rv;
    }

    @Override
    RemoteViews buildViews(Context context, int minWidth, int minHeight, int maxW, int maxH) {
        return createViews(context, minWidth, minHeight, maxW, maxH);
    }
}
