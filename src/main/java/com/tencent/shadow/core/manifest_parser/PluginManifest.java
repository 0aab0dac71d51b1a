/*
 * Gives the plugin runtime a fixed description of one plugin application through the runtime's
 * PluginManifest interface: its package name, Application class, default theme, and tables of
 * activities, services, receivers and content providers. All data sits in static final fields that
 * are filled once, when the class is initialized, and nothing here computes or validates anything.
 * Each getter returns its field directly, and each table getter returns the same array instance on
 * every call, so all callers share one array. Class names and action strings are plain literals,
 * so a misspelling only shows up when something later tries to use that name. Theme values are
 * resource ids from the generated R class, so this class must be built against the same resources
 * as the plugin.
 */
package com.tencent.shadow.core.manifest_parser;

import com.kaixin.zouzou.R;

public class PluginManifest implements com.tencent.shadow.core.runtime.PluginManifest {

    /**
     * Every provider authority and every custom broadcast action below also starts with this
     * package followed by a dot. Those strings are separate literals, not built from this
     * constant, so changing the package name means editing each of them by hand.
     */
    private static final String applicationPackageName = "com.kaixin.zouzou";
    /**
     * Fully qualified name of the Application subclass, held only as a string. Nothing here checks
     * that the class exists, so a wrong name fails only when the class is later looked up.
     */
    private static final String applicationClassName = "steptracker.stepcounter.pedometer.MyApp";
    /**
     * Resource id from the generated R class, so its numeric value is fixed at build time and can
     * change between builds; nothing in this class relies on its value. The same id is passed
     * explicitly for one of the achievement activities below.
     */
    private static final int applicationTheme = R.style.AppTheme;
    /**
     * Null stands for "no component factory declared". getAppComponentFactory returns this null
     * unchanged, so callers must handle a null result.
     */
    private static final String appComponentFactory = null;
    /**
     * One entry per activity: the fully qualified class name, a theme resource id, and two further
     * integers passed to the constructor as they are. A theme of 0 is used where the entry gives
     * no theme of its own. Entries are told apart by full class name, so the two classes whose
     * simple name is ShareActivity, in different packages, are separate entries. Several entries
     * come from library packages rather than the app's own packages, so removing such a library
     * means removing its entries too, or they would name classes that no longer exist.
     */
    private static final com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo[] activities = {
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.EmptyActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.LowRateInstructionActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity", R.style.FeedbackTheme, 3504, 0x10),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.DebugDailyAllExerciseActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.DailyExerciseDoneActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.ExitActivity", 0, 4016, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseInfoActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.DailyWorkoutIntroActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.DailyWorkoutListActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.DailyHistoryActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.DailyRecentlyActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.DailyAdjustOrderActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.DailyCategoryListActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.dailyworkout.activity.PauseActivity", 0, 4016, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.MainActivity", 0, 4016, 0x30),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.SplashActivity", R.style.SplashTheme, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.ReportDetailActivity", 0, 0, 0x30),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.ProfileActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.WebViewActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.InstructionsActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.StepLengthActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.ReminderActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.SettingListActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.RecordsContainerActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.PlanPrepareActivity", R.style.PlanPrepareStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.ContainerActivity", R.style.PlanStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.ContinueWorkoutActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.ExitWorkoutActivity", R.style.WorkOutStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.PlanCalendarActivity", R.style.PlanStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.ResultActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.ShareActivity", 0, 0, 0x20),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity", R.style.PlanTrialStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.StretchActivity", R.style.PlanTrialStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.TTSConfigActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.WorkoutActivity", R.style.WorkOutStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.external.achievement.activity.DebugShowAchievementActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.NewRecordActivity", R.style.NewRecordStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.ShareReportActivity", 0, 3504, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("app.lp.common.core.activity.PolicyActivity", R.style.AppTheme3, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.DebugActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity", R.style.AppTheme4, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.external.achievement.activity.AchievementListActivity", R.style.AppTheme, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity", R.style.NewRecordStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.GPUpdateDesActivity", 0, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("steptracker.stepcounter.pedometer.activity.DialogContainerActivity", R.style.DialogStyle, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("com.cylalor.permissionguide.activity.PermissionGuideActivity", R.style.Transparent, 0, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("com.zjsoft.share_lib.ShareActivity", 0, 4016, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("com.zjsoft.share_lib.SendActivity", R.style.Fullscreen, 4016, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("com.my.target.common.MyTargetActivity", 0, 4016, 0),
        new com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo("com.zj.lib.tts.ui.notts.WelvaBexActivity", R.style.TranBackgroundAppTheme, 0, 0),
    };
    /**
     * Services are listed by class name only, with no intent filters. The list mixes the app's own
     * services with services from androidx work and room libraries. Their order here is the order
     * getServices hands back.
     */
    private static final com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo[] services = {
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("steptracker.stepcounter.pedometer.service.CounterService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("steptracker.stepcounter.pedometer.service.WorkOutService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("steptracker.stepcounter.pedometer.service.NotificationKillerService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("steptracker.stepcounter.pedometer.service.NotificationService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("steptracker.stepcounter.pedometer.service.CheckJobService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("steptracker.stepcounter.pedometer.service.MusicControllerService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("steptracker.stepcounter.pedometer.service.DriveSyncService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("steptracker.stepcounter.pedometer.service.GoogleFitService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("app.lp.common.core.service.DownloadService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("androidx.work.impl.background.systemalarm.SystemAlarmService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("androidx.work.impl.background.systemjob.SystemJobService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("androidx.work.impl.foreground.SystemForegroundService"),
        new com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo("androidx.room.MultiInstanceInvalidationService"),
    };
    /**
     * Each entry pairs a receiver class name with the actions it is registered for. Entries with
     * no actions pass null, not an empty array, so code reading the filters must test for null
     * before iterating. Nested classes are written in binary form with '$' (for example
     * ConstraintProxy$BatteryChargingProxy), which is the form Class.forName expects; writing a
     * dot there instead would name a class that does not exist. Some actions appear under more
     * than one receiver, for example BOOT_COMPLETED under both the pedometer receiver and
     * RescheduleReceiver, and ACTION_POWER_CONNECTED under the pedometer receiver and
     * BatteryChargingProxy, so one broadcast with such an action matches several entries.
     */
    private static final com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo[] receivers = {
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("steptracker.stepcounter.pedometer.receiver.PedometerReceiver", new String[]{"android.bluetooth.adapter.action.STATE_CHANGED", "android.intent.action.BOOT_COMPLETED", "android.intent.action.LOCKED_BOOT_COMPLETED", "android.intent.action.USER_PRESENT", "android.intent.action.BATTERY_LOW", "android.intent.action.BATTERY_OKAY", "android.intent.action.SCREEN_ON", "android.intent.action.SCREEN_OFF", "android.intent.action.ACTION_POWER_CONNECTED", "android.intent.action.ACTION_POWER_DISCONNECTED", "android.intent.action.TIMEZONE_CHANGED", "com.kaixin.zouzou.ACTION_BROADCAST_ALARM_JOB", "com.kaixin.zouzou.ACTION_BROADCAST_CLICK_GOAL", "com.kaixin.zouzou.ACTION_BROADCAST_CLICK_NEW_RECORD", "com.kaixin.zouzou.ACTION_BROADCAST_CLICK_REMINDER", "com.kaixin.zouzou.ACTION_BROADCAST_SNOOZE_REMINDER_WATER"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("steptracker.stepcounter.pedometer.receiver.WidgetUpdateReceiver", new String[]{"com.kaixin.zouzou.BROADCAST_STATUS"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("steptracker.stepcounter.pedometer.receiver.OnUpgradeReceiver", new String[]{"android.intent.action.MY_PACKAGE_REPLACED"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("steptracker.stepcounter.pedometer.provider.PedometerAppWidget1", new String[]{"android.appwidget.action.APPWIDGET_UPDATE"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("steptracker.stepcounter.pedometer.provider.PedometerAppWidget3", new String[]{"android.appwidget.action.APPWIDGET_UPDATE"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("steptracker.stepcounter.pedometer.provider.PedometerAppWidget4", new String[]{"android.appwidget.action.APPWIDGET_UPDATE"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("com.zaldadex.servicekeeper.service.WatcherService$MathReceiver", null),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("com.zaldadex.servicekeeper.service.KeeperReceiver", null),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("com.zaldadex.servicekeeper.service.WatcherPeriodReceiver", null),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("com.zaldadex.servicekeeper.receiver.BootReceiver", null),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("com.evernote.android.job.v14.PlatformAlarmReceiver", null),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("com.evernote.android.job.JobBootReceiver", null),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("androidx.work.impl.utils.ForceStopRunnable$BroadcastReceiver", null),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy", new String[]{"android.intent.action.ACTION_POWER_CONNECTED", "android.intent.action.ACTION_POWER_DISCONNECTED"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy", new String[]{"android.intent.action.BATTERY_OKAY", "android.intent.action.BATTERY_LOW"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy", new String[]{"android.intent.action.DEVICE_STORAGE_LOW", "android.intent.action.DEVICE_STORAGE_OK"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy", new String[]{"android.net.conn.CONNECTIVITY_CHANGE"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("androidx.work.impl.background.systemalarm.RescheduleReceiver", new String[]{"android.intent.action.BOOT_COMPLETED", "android.intent.action.TIME_SET", "android.intent.action.TIMEZONE_CHANGED"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver", new String[]{"androidx.work.impl.background.systemalarm.UpdateProxies"}),
        new com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo("androidx.work.impl.diagnostics.DiagnosticsReceiver", new String[]{"androidx.work.diagnostics.REQUEST_DIAGNOSTICS"}),
    };
    /**
     * Each entry gives a provider class name, its authority string and a boolean flag that is
     * passed to the constructor unchanged. The flag is true only for the two FileProvider-based
     * entries (MyFileProvider and androidx FileProvider) and false for all others. Every authority
     * in this table is distinct; a new provider needs an authority that differs from all of them.
     */
    private static final com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo[] providers = {
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("steptracker.stepcounter.pedometer.provider.PedometerProvider", "com.kaixin.zouzou.PROVIDER", false),
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("steptracker.stepcounter.pedometer.provider.WorkOutProvider", "com.kaixin.zouzou.workout.PROVIDER", false),
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("steptracker.stepcounter.pedometer.provider.MyFileProvider", "com.kaixin.zouzou.fileprovider", true),
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("steptracker.stepcounter.pedometer.utils.MultiprocessPreferences", "com.kaixin.zouzou.PREFFERENCE_AUTHORITY", false),
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("com.cylalor.kotpref.initializer.KotprefInitProvider", "com.kaixin.zouzou.kotprefinitprovider", false),
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("androidx.core.content.FileProvider", "com.kaixin.zouzou.helper", true),
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("com.my.target.common.MyTargetContentProvider", "com.kaixin.zouzou.mytargetcontentprovider", false),
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("androidx.startup.InitializationProvider", "com.kaixin.zouzou.androidx-startup", false),
        new com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo("androidx.lifecycle.ProcessLifecycleOwnerInitializer", "com.kaixin.zouzou.lifecycle-process", false),
    };

    /**
     * Returns the constant, so the result is never null and stays the same on every call. It is
     * not read from the installed package, so it does not follow the host's real package name.
     */
    @Override
    public final String getApplicationPackageName() {
        return applicationPackageName;
    }

    /**
     * Returns the class name string as stored, never null. Loading the class is up to the caller.
     */
    @Override
    public final String getApplicationClassName() {
        return applicationClassName;
    }

    /**
     * Always returns null, since the field is a null constant. No branch in this class ever
     * supplies a factory name.
     */
    @Override
    public final String getAppComponentFactory() {
        return appComponentFactory;
    }

    /**
     * Returns the raw resource id. Resolving it into a theme needs the plugin's own resources,
     * because the id was produced by the plugin's build.
     */
    @Override
    public final int getApplicationTheme() {
        return applicationTheme;
    }

    /**
     * Returns the shared static array itself, not a copy. Replacing an element of the returned
     * array would change what every later caller of getActivities sees for the rest of the
     * process.
     */
    @Override
    public final com.tencent.shadow.core.runtime.PluginManifest.ActivityInfo[] getActivities() {
        return activities;
    }

    /**
     * Same shared-array behaviour as getActivities. The result is never null, because the field is
     * initialized with a non-empty array literal.
     */
    @Override
    public final com.tencent.shadow.core.runtime.PluginManifest.ServiceInfo[] getServices() {
        return services;
    }

    /**
     * Returns the shared receiver array. Individual entries may carry a null action array, as set
     * up in the receivers table, so callers get a non-null outer array whose inner filters can
     * still be null.
     */
    @Override
    public final com.tencent.shadow.core.runtime.PluginManifest.ReceiverInfo[] getReceivers() {
        return receivers;
    }

    /**
     * Returns the shared provider array in declaration order. Each authority here begins with the
     * application package name, so code that matches a URI authority against these entries will
     * find at most one match.
     */
    @Override
    public final com.tencent.shadow.core.runtime.PluginManifest.ProviderInfo[] getProviders() {
        return providers;
    }
}
