/*
 * Builds the RemoteViews for one widget layout. The shared binding sets the tap action, step text,
 * padding and text size, with 3 passed as the column count, and this class then adds the step
 * icon. buildViews sends rebuilds from the base class to the same static method.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import com.kaixin.zouzou.R;

public class PedometerAppWidget1 extends PedometerAppWidgetBase {
    public static RemoteViews createViews(Context context, int minWidth, int minHeight, int maxW, int maxH) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.aaa1_widget_1);
        bindCommonViews(context, rv, minWidth, minHeight, maxW, maxH, 3, 1);
        rv.setImageViewResource(R.id.aaa1_iv_steps, R.drawable.widget_step_counter);
        return rv;
    }

    @Override
    RemoteViews buildViews(Context context, int minWidth, int minHeight, int maxW, int maxH) {
        return createViews(context, minWidth, minHeight, maxW, maxH);
    }
}
