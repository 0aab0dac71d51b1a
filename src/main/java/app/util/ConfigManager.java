package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.model.PermissionConfig;
import app.permission.PermissionManager;
import steptracker.stepcounter.pedometer.InstructionsActivity;

/**
 * Decides whether the "how to fix" help is offered: the phone must have a maker's settings screen
 * (auto start, protected apps, battery optimisation) that can keep the step counter alive.
 */
public class ConfigManager {

    private static ConfigManager instance;
    private static boolean loaded;
    private static boolean permissionGuideDebug;

    private final PermissionManager manager = PermissionManager.getInstance();

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
        if (!loaded) {
            load(context);
        }
        return instance;
    }

    /** Works out the settings screens of this phone. */
    public static synchronized void load(Context context) {
        PermissionManager manager = PermissionManager.getInstance();
        manager.init(context, new PermissionConfig());
        manager.enabled = manager.hasActiveItem(context, true, true, true);
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /** The screens are worked out again on the next use. */
    public static synchronized void clear() {
        loaded = false;
        PermissionManager.invalidate();
    }

    public static void reset() {
        clear();
    }

    public static boolean isPermissionGuideDebug() {
        return permissionGuideDebug;
    }

    public static void setPermissionGuideDebug(boolean debug) {
        permissionGuideDebug = debug;
    }

    public boolean isSupported(Context context) {
        return permissionGuideDebug || manager.isEnabled();
    }

    /** Whether a maker's own settings page is known for this phone. */
    public boolean hasBrandPage() {
        return !TextUtils.isEmpty(manager.getTargetName());
    }

    public String getBrandName() {
        return manager.getTargetName();
    }

    public boolean shouldShowFixIssue(Context context, boolean fromSettings) {
        return isSupported(context);
    }

    /** The fix help is shown after the counter was killed, on phones that have the screens. */
    public static boolean shouldShowFix(Context context, boolean fromSettings, boolean killed) {
        return killed && getInstance(context).shouldShowFixIssue(context, fromSettings);
    }

    public void showFixGuide(Activity activity, boolean showAds) {
        InstructionsActivity.start(activity, showAds);
    }

    public void openTroubleShooting(Activity activity, boolean showAds) {
        showFixGuide(activity, showAds);
    }

    /** The "stop counting" help is offered until the user has opened it. */
    public boolean shouldShowStopCounting(Context context, boolean fromSettings) {
        return !StepUtils.isButtonClicked(context, "_stop_counting");
    }

    public void setStopCountingClicked(Context context, boolean clicked) {
        StepUtils.saveBoolean(context, "key_button_clicked" + "_stop_counting", clicked);
    }
}
