/*
 * Shared base for the step-count home screen widgets. It keeps today's step count in a static
 * field, builds each widget's views through the subclass's buildViews, and pushes them to
 * AppWidgetManager. Standard widget callbacks refresh the count with syncSteps and update the
 * given widget ids. A custom status broadcast instead takes the count from its extras, looks up
 * this provider class's ids in work posted through ThreadHandlers.postToWorker, and applies the
 * update through postToMain. Ids are cached per provider class name, and onEnabled, onDisabled,
 * onUpdate and onAppWidgetOptionsChanged all clear that cache.
 */
package steptracker.stepcounter.pedometer.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.kaixin.zouzou.R;

import app.util.ErrorLogger;
import app.util.DensityUtil;
import app.util.StepUtils;
import app.util.ThreadHandlers;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import steptracker.stepcounter.pedometer.activity.EmptyActivity;

abstract public class PedometerAppWidgetBase extends AppWidgetProvider {
    /**
     * Step count shown on every widget; it is set from broadcast extras or from StepUtils and read
     * by the subclasses when they build views.
     */
    static int steps;
    /**
     * Maps a provider class name to its widget ids; the worker reads and fills it inside a block
     * synchronized on the map, so the check and the insert happen together.
     */
    public static Map<String, int[]> widgetIdCache = Collections.synchronizedMap(new HashMap<String, int[]>());

    /**
     * Returns the views for one widget, given its size bounds in dp.
     */
    abstract RemoteViews buildViews(Context context, int minWidth, int minHeight, int maxW, int maxH);

    /**
     * Handles the status broadcast. goAsync keeps the receiver alive, and the PendingResult is
     * finished once on each path: by the posted main task when there is one, by the worker
     * otherwise, or in the catch below if posting to the worker throws.
     */
    private void handleStatusBroadcast(Context context, Intent intent) {
        if (context == null) return;
        // goAsync keeps the broadcast alive past onReceive; finish is called once the work
        // posted for it has run.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        try {
            ThreadHandlers.postToWorker(new Runnable() {
                @Override
                public void run() {
                    boolean posted = false;
                    try {
                        // Only a weak reference to the context is held while the work waits; if
                        // the context has been collected, nothing is updated.
                        if (contextRef == null || contextRef.get() == null) return;
                        Context context = contextRef.get();
                        // The count from the extras is applied first; syncSteps below may then
                        // replace it with StepUtils.todaySteps.
                        PedometerAppWidgetBase.restoreSteps(intent.getExtras());
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        String className = PedometerAppWidgetBase.this.getClass().getName();
                        ComponentName appWidget = new ComponentName(context.getPackageName(), className);
                        int[] appWidgetId;
                        synchronized (widgetIdCache) {
                            appWidgetId = widgetIdCache.get(className);
                            if (appWidgetId == null) {
                                appWidgetId = appWidgetManager
                                        .getAppWidgetIds(appWidget);
                                widgetIdCache.put(className, appWidgetId);
                            }
                        }
                        if (appWidgetId != null && appWidgetId.length > 0) syncSteps(context);
                        final int[] idsCopy = appWidgetId;
                        // With no ids, nothing is posted and the finally below finishes the
                        // broadcast.
                        if (appWidgetId != null && appWidgetId.length > 0) {
                            ThreadHandlers.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (contextRef.get() == null) return;
                                        Context context2 = contextRef.get();
                                        updateAll(context2, appWidgetManager, idsCopy);
                                    } finally {
                                        if (pendingResult != null) {
                                            pendingResult.finish();
                                        }
                                    }
                                }
                            });
                            posted = true;
                        }
                    } finally {
                        if (!posted && pendingResult != null) {
                            pendingResult.finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.reportException(context, "PedometerAppWidget-receive", e, false);
            if (pendingResult != null) {
                pendingResult.finish();
            }
        }
    }

    /**
     * Reloads today's steps through StepUtils when the cached count is 0 or differs from
     * StepUtils.todaySteps, then copies that value.
     */
    public static void syncSteps(Context context) {
        if (steps == 0 || steps != StepUtils.todaySteps) {
            StepUtils.initSteps(context);
            steps = StepUtils.todaySteps;
        }
    }

    /**
     * Opens EmptyActivity as a launcher entry, with an extra marking the launch as coming from a
     * widget. CLEAR_TOP closes any activities above an existing instance of it in the task.
     */
    private static Intent createLaunchIntent(Context context) {
        Intent intent = new Intent(context, EmptyActivity.class)
                .setPackage("com.kaixin.zouzou");
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("launch_from", "lfrom_widget");
        return intent;
    }

    void updateAll(Context context, AppWidgetManager appWidgetManager,
                   int[] appWidgetIds) {
        // Update each of the widgets
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, this);
        }
    }

    /**
     * Binds the parts every widget shares: a tap that opens the app, the step text, padding and a
     * text size scaled to fit. column caps the side padding; row is not read here.
     */
    static void bindCommonViews(Context context, RemoteViews rv, int minWidth, int minHeight, int maxW, int maxH, int column, int row) {
        PendingIntent pi = PendingIntent.getActivity(context, 5,
                createLaunchIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Below Android M the immutable flag does not exist, so a second PendingIntent without
        // flags is used there. Request code 5 is the same for all widgets, and FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier one.
        rv.setOnClickPendingIntent(R.id.app_widget_layout,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                        PendingIntent.getActivity(context, 5,
                                createLaunchIntent(context),
                                0)
                        : pi);
        String textSteps = String.valueOf(steps);
        rv.setTextViewText(R.id.aaa1_tv_steps, textSteps);
        // Padding comes from the slack between the maximum and minimum sizes, with side padding
        // capped at a fifth of one column's width. Example: min 250×110, max 320×180 and 3 columns
        // give padTB 46 and padLR 23, capped to 16.
        int padTB = (maxH - minHeight) * 2 / 3, padLR = (maxW - minWidth) / 3, mpadLR = (minWidth / (column * 5));
        if (padLR > mpadLR) padLR = mpadLR;
        rv.setViewPadding(R.id.app_widget_layout,
                DensityUtil.dpToPx(context, padLR), 0, DensityUtil.dpToPx(context, padLR), DensityUtil.dpToPx(context, padTB));
        // Text is half the minimum height, shrunk for counts longer than four digits; a height of
        // 110 gives 55 dp, and 12345 gives 4 × 55 / 5 = 44 dp.
        int sz = minHeight / 2;
        if (textSteps.length() > 4) {
            sz = 4 * sz / textSteps.length();
        }
        rv.setTextViewTextSize(R.id.aaa1_tv_steps, TypedValue.COMPLEX_UNIT_DIP, sz);
    }

    /**
     * Reads the widget's current size bounds in dp from its options and replaces its views with a
     * fresh build from the given provider.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, PedometerAppWidgetBase base) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT),
                maxW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                maxH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        Log.d("PedometerAppWidget", "updateAppWidget " + appWidgetId + ",w " + minW + ",h " + minH + ",W " + maxW + ",H " + maxH);
        RemoteViews rv = base.buildViews(context, minW, minH, maxW, maxH);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("PedometerAppWidget", "onAppWidgetOptionsChanged");
        // A size change drops the cached ids, so the next status broadcast fetches them again.
        widgetIdCache.clear();
        updateWidget(context, appWidgetManager, appWidgetId, this);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("PedometerAppWidget", "onDisabled");
        widgetIdCache.clear();
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("PedometerAppWidget", "onEnabled");
        widgetIdCache.clear();
        StepUtils.initVersionInfo(context);
        syncSteps(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        Log.d("PedometerAppWidget", "onReceive " + action);
        if (action != null) {
            // The status broadcast is handled here. Every other action goes to the standard
            // AppWidgetProvider dispatch, with any throwable printed and swallowed; an intent
            // without an action is ignored.
            if ("com.kaixin.zouzou.BROADCAST_STATUS".equals(action)) {
                handleStatusBroadcast(context, intent);
            } else {
                try {
                    super.onReceive(context, intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d("PedometerAppWidget", "onUpdate " + Arrays.toString(appWidgetIds));
        widgetIdCache.clear();
        syncSteps(context);
        updateAll(context, appWidgetManager, appWidgetIds);
    }

    /**
     * A null bundle leaves the count unchanged; a bundle without the key sets it to 0.
     */
    public static void restoreSteps(Bundle bundle) {
        if (bundle != null) {
            steps = bundle.getInt("bundle_key_steps");
        }
    }
}
