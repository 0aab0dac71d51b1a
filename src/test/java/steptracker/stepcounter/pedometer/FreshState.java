package steptracker.stepcounter.pedometer;

import static org.robolectric.util.ReflectionHelpers.setStaticField;

import java.util.HashMap;

import app.analytics.UvTracker;
import app.core.StepCache;
import app.util.StepUtils;
import app.util.UnitConverter;
import app.util.WorkoutCache;
import app.util.WorkoutUtils;
import steptracker.stepcounter.pedometer.provider.PedometerAppWidgetBase;
import steptracker.stepcounter.pedometer.service.CounterService;

/**
 * Robolectric gives each test a new app with empty preferences, but the app's static caches of its
 * preferences and of today's totals live on in the test JVM: drop them, as a new process would.
 */
public final class FreshState {

    public static void reset() {
        setStaticField(StepUtils.class, "cachedMainPrefs", null);
        setStaticField(StepUtils.class, "configPrefsRef", null);
        setStaticField(StepUtils.class, "configCacheRef", null);
        setStaticField(StepUtils.class, "prefsCache", new HashMap<>());
        setStaticField(CounterService.class, "prefsRef", null);
        setStaticField(WorkoutUtils.class, "prefsRef", null);
        setStaticField(WorkoutUtils.class, "configRef", null);
        setStaticField(WorkoutCache.class, "cachedPrefs", null);
        setStaticField(UvTracker.class, "prefsRef", null);
        setStaticField(StepCache.class, "instance", null);
        setStaticField(UnitConverter.class, "instance", null);
        setStaticField(StepCache.class, "cachedSteps", null);
        setStaticField(StepCache.class, "initStarted", false);
        StepUtils.loadDate = -1;
        StepUtils.todaySteps = 0;
        PedometerAppWidgetBase.widgetIdCache.clear();
    }

    private FreshState() {
    }
}
