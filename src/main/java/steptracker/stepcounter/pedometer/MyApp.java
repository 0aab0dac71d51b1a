/*
 * Initializes the application once per process and keeps a few app-wide flags. The constructor
 * registers activity-lifecycle tracking and records the starting locale. onCreate then sets crash
 * handling and an analytics filter, and only the process whose name matches the hard-coded package
 * name goes on to the full setup. That setup runs the agreement check, device storage, the
 * initComponents chain and the event-reporting listener. initComponents runs only when
 * canReadConfig succeeds, and exploreInitialized records whether it ran.
 */
package steptracker.stepcounter.pedometer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import agreement.AgreementManager;
import base.BaseApplication;
import consent.ConsentDialog;
import app.core.AppConfig;
import events.EventTracker;
import global.AppContext;
import imageloader.GlideLoader;
import lifecycle.ActivityCallbacks;
import app.guide.EventReporter;
import security.SslProviderInstaller;
import state.AppState;
import app.storage.DeviceStorage;
import tracker.ActivityTracker;
import app.util.ErrorLogger;
import app.util.AnrUuidHandler;
import app.util.CompetitorChecker;
import app.util.CrashLogger;
import app.util.CrashReporter;
import app.util.LanguageUtils;
import worker.WorkerConfig;
import app.workout.RecentWorkoutHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class MyApp extends BaseApplication {
    /**
     * isPro reports true only when both this flag and pro2Unlocked are true.
     */
    private boolean pro1Unlocked = false;
    private boolean pro2Unlocked = false;
    /**
     * Written only in onCreate for the main process: true after canReadConfig passed and
     * initComponents ran, false otherwise; other processes leave it false.
     */
    public boolean exploreInitialized = false;

    static {
        // Runs once at class load, before any activity inflates layouts, so AppCompat can resolve
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The callback object is built and registered here rather than in onCreate so activity
     * tracking sees every activity, including the first one.
     */
    public MyApp() {
        ActivityCallbacks ac = new ActivityCallbacks();
        registerActivityLifecycleCallbacks(ac);
        ActivityTracker.register(ac);

        // Seeds the shared locale from the platform default; onConfigurationChanged replaces it
        // when the system configuration changes.
        currentLocale = Locale.getDefault();
    }

    /**
     * Only on platform versions below Lollipop (API 21): installs a security provider and prepares
     * a TLSv1.2 context; any exception is printed and startup continues.
     */
    private void upgradeTls() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                SslProviderInstaller.install(getApplicationContext());
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the default key managers, trust managers and
                // random source.
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Analytics event filter that allows events only while the stored consent is not the
     * non-personalized kind.
     */
    static class AppStateCheck implements analytics2.Analytics.EventFilter {
        final MyApp app;

        public AppStateCheck(MyApp app) {
            this.app = app;
        }

        @Override
        public boolean allow() {
            return !AppConfig.isConsentNonPersonalized(app);
        }
    }

    /**
     * Has no members; onCreate creates one instance and discards it.
     */
    static class StartupMarker {
    }

    /**
     * Finds this process's name by matching its pid in ActivityManager's running-process list. If
     * that lookup throws, it reads the first line of /proc/<pid>/cmdline instead. It returns null
     * when the service is missing, no entry matches, or the fallback also fails.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        String processName = null;
        try {
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            // A missing ActivityManager returns null directly; the /proc fallback is used only
            // when an exception is thrown.
            if (am == null)
                return null;
            List l = am.getRunningAppProcesses();
            Iterator i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        } catch (Throwable t) {
            // Fall back to the process command line
            try {
                File mfile = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
                BufferedReader mbufferedreader = new BufferedReader(new FileReader(mfile));
                // Trimming removes surrounding whitespace from the command line before it is used
                // as the name.
                String name = mbufferedreader.readLine().trim();
                mbufferedreader.close();
                return name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Still null when the loop found no process with this pid.
        return processName;
    }

    /**
     * Applies the TLS setup first, then starts AppState with logging on and a callback that routes
     * its log output into ErrorLogger.
     */
    private void initServices(final Context context) {
        upgradeTls();

        AppState.setLoggingEnabled(true);
        // The callback always answers false to allow, while log forwards every message to
        // ErrorLogger.
        AppState.init(context.getApplicationContext(), "", new AppState.Callback() {
            @Override
            public boolean allow() {
                return false;
            }

            @Override
            public void log(String w, String l) {
                ErrorLogger.trackEventSimple(context, w, l);
            }
        });
    }

    /**
     * Publishes this instance through AppContext.app before the event tracker is initialized with
     * the given context.
     */
    private void initModules(Context context) {
        AppContext.app = this;
        EventTracker.INSTANCE.init(context);
    }

    /**
     * Static, so every component reads the same locale; it is written by the constructor and by
     * onConfigurationChanged.
     */
    public static Locale currentLocale;

    public void onUserAgreed() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Lets LanguageUtils supply a language-specific context; if it returns null, the unwrapped
        // base context is attached instead.
        Context wrapper = LanguageUtils.wrap(base);
        if (wrapper == null)
            wrapper = base;
        super.attachBaseContext(wrapper);
    }

    /**
     * Order matters here: initModules sets AppContext.app before initServices and
     * RecentWorkoutHelper run.
     */
    protected void initComponents() {
        initModules(this);
        initServices(this);
        RecentWorkoutHelper.init(this);
    }

    public boolean isPro() {
        // Logs both flags on every call before combining them.
        Log.d("MyApp", "is pro1  " + pro1Unlocked + ",pro2 " + pro2Unlocked);
        return pro1Unlocked && pro2Unlocked;
    }

    /**
     * Returns true unless opening or reading the "config" preferences throws; the value read is
     * only logged, so a missing key yields "0" and still passes.
     */
    public boolean canReadConfig(String from) {
        boolean canRead = false;
        try {
            String key = "non_sense";
            SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
            String a = sp.getString(key, "0");
            Log.d("MyApp", "test from " + from + ", pass with " + a);
            canRead = true;
        } catch (Exception e) {
        }
        return canRead;
    }

    /**
     * 监听系统语言变化
     */
    @Override
    public void onConfigurationChanged(Configuration c) {
        // A null configuration skips the locale update but is still passed to the superclass.
        if (c != null) {
            Locale locale = c.locale;
            if (locale != currentLocale) {
                currentLocale = locale;
            }
        }
        super.onConfigurationChanged(c);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before any other startup work so exceptions thrown later in onCreate reach
        // this handler.
        Thread.setDefaultUncaughtExceptionHandler(new AnrUuidHandler(this));

        // Clears the static agreement flag on every process start, before the main process runs
        // checkAgreement.
        AgreementManager.accepted = false;

        String processName = getProcessName(this);
        Log.d("MyApp", "processName is " + processName);
        // An exact name match marks the main process; its test group is then null, while every
        // other process uses its own name, possibly null, as the test group.
        boolean mainProcess = "com.kaixin.zouzou".equals(processName);
        AppConfig.setTestGroup(mainProcess ? null : processName);
        boolean isMainProcess = processName != null && processName.endsWith(":main");
        boolean isChildProcess = processName != null && processName.endsWith(":KeeperService");
        // Crash reporting is installed for the exact main process and for processes whose names
        // end in ":main" or ":KeeperService"; other processes skip it.
        if (mainProcess || isMainProcess || isChildProcess) {
            new StartupMarker();
            CrashReporter.getInstance().installCrashHandler(this);
        }

        // Set in every process, unlike the main-process-only setup below.
        analytics2.Analytics.setFilter(new AppStateCheck(this));

        if (mainProcess) {
            // The consent result is only written to the crash log here; onCreate continues without
            // waiting for it.
            AgreementManager.checkAgreement(this, true, new ConsentDialog.ResultCallback() {
                @Override
                public void onResult(boolean ret) {
                    CrashLogger.getInstance().logError("MyApp", "result = " + ret);
                }
            });

            Context context = MyFileProvider.getStorageContext(this);
            CompetitorChecker.getInstance().start2(context);

            WorkerConfig.setEnabled(false);

            // Device storage is switched on and initialized before canReadConfig and
            // initComponents run.
            DeviceStorage dis = DeviceStorage.instance;
            dis.setUseDeviceStorage(true);
            dis.init(this);

            // If the preferences read throws, initComponents is skipped and exploreInitialized
            // stays false.
            boolean canRead = canReadConfig("initExplore");
            if (canRead) {
                initComponents();
                exploreInitialized = true;
            } else {
                exploreInitialized = false;
            }

            //上报event事件
            EventReporter.getInstance().setListener(new EventReporter.EventListener() {
                @Override
                public void onEvent(Context context, String object, String behavior, String extraInfo) {
                    ErrorLogger.trackEventWithLabel(context, object, behavior, extraInfo);
                }

                @Override
                public void onError(Throwable t) {
                    ErrorLogger.reportCrash(t);
                }
            });

            GlideLoader.initialize(this);
        }
    }
}
