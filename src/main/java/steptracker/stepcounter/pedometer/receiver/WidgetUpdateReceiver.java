/*
 * Refreshes the step widgets of three provider classes when the status broadcast arrives. goAsync
 * keeps the broadcast open while a worker thread restores steps from the extras, counts placed
 * widgets through the shared PedometerAppWidgetBase.widgetIdCache and records a one-time
 * widget-user event. If any widget exists, a main-thread task rebuilds RemoteViews for every
 * cached id. The pending result is finished by that main-thread task, or by the worker or the
 * catch block when no such task was queued.
 */
package steptracker.stepcounter.pedometer.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import app.util.ThreadHandlers;
import app.util.CrashReporter;
import app.util.ErrorLogger;

import java.lang.ref.WeakReference;

import steptracker.stepcounter.pedometer.provider.PedometerAppWidget1;
import steptracker.stepcounter.pedometer.provider.PedometerAppWidget3;
import steptracker.stepcounter.pedometer.provider.PedometerAppWidget4;
import steptracker.stepcounter.pedometer.provider.PedometerAppWidgetBase;

import app.analytics.UvTracker;
import app.analytics.TrackEvent;

public class WidgetUpdateReceiver extends BroadcastReceiver {

	/**
	 * Built lazily by getComponentNames and shared by all instances, in the order widget 1, 3, 4.
	 */
	private static ComponentName[] componentNames;
    /**
     * Fetched lazily, either in loadWidgetIds or in the main-thread task, and then reused by both.
     */
    private AppWidgetManager appWidgetManager = null;

    /**
     * widgetUserFlag keeps the last UvTracker.wasTracked answer, and widgetUserCount counts the
     * lookups. Both are static and outlive a single broadcast.
     */
    static boolean widgetUserFlag;
    static int widgetUserCount;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (context != null && intent != null) {
            if ("com.kaixin.zouzou.BROADCAST_STATUS".equals(intent.getAction())) {
                updateWidgets(context, intent);
            }
        }

    }

    private void updateWidgets(final Context context, final Intent intent) {
        // goAsync lets work continue after onReceive returns; finish is called once the tasks
        // posted for it have run.
        final PendingResult result = goAsync();
        // The tasks hold the context weakly. If it is cleared before they run, they skip the work
        // and only finish the result.
        final WeakReference<Context> ref = new WeakReference<>(context);
        try {
            ThreadHandlers.postToWorker(new Runnable() {
                @Override
                public void run() {
                    // posted turns true only after the main-thread task is queued, and that task
                    // then owns the finish call. Otherwise the finally below finishes the result.
                    boolean posted = false;
                    try {
                        if (ref != null && ref.get() != null) {
                            final Context context = ref.get();
                            // Steps are restored before widgets are counted, so this runs even
                            // when no widget is placed.
                            PedometerAppWidgetBase.restoreSteps(intent.getExtras());
                            final ComponentName[] names = getComponentNames(context);
                            final int count = loadWidgetIds(context, names);
                            if (count > 0) {
                                // The lookup runs on the first broadcast with widgets, and again
                                // on each later one while the flag is false. Example: count 0,
                                // lookup returns false, trackOnce is called and count becomes 1;
                                // the next broadcast then looks up again.
                                if (widgetUserCount == 0 || !widgetUserFlag) {
                                    widgetUserFlag = UvTracker.wasTracked(context, TrackEvent.Uv_WidgetUser, null);
                                    widgetUserCount++;
                                }
                                if (!widgetUserFlag) UvTracker.trackOnce(context, TrackEvent.Uv_WidgetUser);
                                ThreadHandlers.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (ref.get() == null) {
                                                return;
                                            }
                                            Context context1 = ref.get();
                                            if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(
                                                context1);
                                            // Ids come from the cache that loadWidgetIds filled. A
                                            // class whose entry is null is skipped.
                                            for (ComponentName name : names) {
                                                String className = name.getClassName();
                                                int[] appWidgetIds = PedometerAppWidgetBase.widgetIdCache.get(
                                                    className);
                                                if (appWidgetIds != null) {
                                                    for (int appWidgetId : appWidgetIds) {
                                                        updateWidget(context1, appWidgetManager, appWidgetId,
                                                            className);
                                                    }
                                                }
                                            }
                                        } finally {
                                            if (result != null) {
                                                result.finish();
                                            }
                                        }
                                    }
                                });
                                posted = true;
                            }
                        }
                    } finally {
                        if (!posted && result != null) {
                            result.finish();
                        }
                    }
                }
            });

        } catch (Exception e) {
            ErrorLogger.reportException(context, "WidgetUpdateReceiver-receive", e, false);
            if (result != null) {
                result.finish();
            }
        }
    }

    /**
     * @return widget 数量
     */
    private int loadWidgetIds(Context context, ComponentName[] names) {
        // Counts widgets in two passes. The first sums cached id arrays and stops at the first
        // class with no entry, after which every class is queried and cached afresh. Example:
        // cached [5, 7] for widget 1 and nothing for widget 3 stops the first pass at c = 2, the
        // reset drops it to 0, and the fresh sums decide the result. With [5, 7], [] and [9] all
        // cached, c = 3 and no query is made.
        int c = 0 ;
        boolean shouldLoad = false;
        // 查看缓存中是否有值
        for (ComponentName name : names) {
            int[] widgeIds = PedometerAppWidgetBase.widgetIdCache.get(name.getClassName());
            if (widgeIds != null) {
                c += widgeIds.length;
            } else {
                shouldLoad = true;
                break;
            }
        }

        if (shouldLoad) {
            if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(context);
            c = 0;
            for (ComponentName name : names) {
                int[] widgeIds = null;
                try {
                    widgeIds = appWidgetManager.getAppWidgetIds(name);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CrashReporter.getInstance().logBreadcrumb(context, "getAppWidgetIds IllegalStateException: " + e.getMessage());
                }
                // The entry is stored even when the query threw and left it null.
                PedometerAppWidgetBase.widgetIdCache.put(name.getClassName(), widgeIds);
                if (widgeIds != null) {
                    c += widgeIds.length;
                }
            }
        }

        // syncSteps runs only when at least one widget exists. The manager is fetched first here
        // if neither pass needed it.
        if (c > 0) {
            if (appWidgetManager == null) appWidgetManager = AppWidgetManager.getInstance(context);
            PedometerAppWidgetBase.syncSteps(context);
        }
        return c;
    }

    private ComponentName[] getComponentNames(Context context) {
        // Filled from the package name on the first call. Later calls return the same array,
        // whatever context they pass.
        if (componentNames == null) {
            componentNames = new ComponentName[3];
            String packageName = context.getPackageName();
            componentNames[0] = new ComponentName(packageName, PedometerAppWidget1.class.getName());
            componentNames[1] = new ComponentName(packageName, PedometerAppWidget3.class.getName());
            componentNames[2] = new ComponentName(packageName, PedometerAppWidget4.class.getName());
        }
        return componentNames;
    }

    private static void updateWidget(Context context, AppWidgetManager manager, int id, String className) {
        // The four size options go unchanged to the matching provider's createViews. A class name
        // that matches none of the three leaves views null and the widget untouched.
        Bundle options = manager.getAppWidgetOptions(id);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        RemoteViews views = null;
        if (PedometerAppWidget1.class.getName().equals(className)) {
            views = PedometerAppWidget1.createViews(context, minWidth, minHeight, maxWidth, maxHeight);
        } else if (PedometerAppWidget3.class.getName().equals(className)) {
            views = PedometerAppWidget3.createViews(context, minWidth, minHeight, maxWidth, maxHeight);
        } else if (PedometerAppWidget4.class.getName().equals(className)) {
            views = PedometerAppWidget4.createViews(context, minWidth, minHeight, maxWidth, maxHeight);
        }

        if (views != null) {
            // Tell the AppWidgetManager to perform an update on the current app widget
            manager.updateAppWidget(id, views);
        }
    }

}
