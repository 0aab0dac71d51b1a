package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.kaixin.zouzou.R;

import app.model.PermissionConfig;
import app.permission.PermissionManager;
import app.ui.FixIssueDialog;
import app.ui.PermissionGuideDialog;
import app.ui.PermissionGuideManager;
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
    private Dialog guideDialog;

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
        PermissionConfig config = new PermissionConfig();
        config.label = context.getString(R.string.app_name);
        config.icon = R.mipmap.ic_launcher;
        manager.init(context, config);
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
        return isSupported(context) && !StepUtils.getBooleanPref(context, "key_fix_issue_done");
    }

    /** The user has handled every row of the fix guide: the help is not offered any more. */
    public void onIssueFixed(Context context) {
        StepUtils.saveBoolean(context, "key_fix_issue_done", true);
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

    /** Whether a guide dialog of this manager is on screen. */
    public boolean isShowing() {
        return guideDialog != null && guideDialog.isShowing();
    }

    /** The fix guide has been shown once. */
    public boolean isGuideDone(Context context, boolean fromStart) {
        return StepUtils.getBooleanPref(context, "key_fix_issue_showed");
    }

    public boolean needsGuide(Context context, boolean fromStart) {
        return isSupported(context) && !isGuideDone(context, fromStart);
    }

    /**
     * Shows how to keep the counter alive on this phone; returns whether the guide was shown.
     */
    public static boolean showKillGuide(Activity activity, boolean firstTime, boolean fromSettings) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ConfigManager manager = getInstance(activity);
        if (!manager.isSupported(activity) && !fromSettings) {
            return false;
        }
        FixIssueDialog dialog = new FixIssueDialog(activity);
        new PermissionGuideManager(activity, dialog, manager.manager.autoStartItem, manager.manager.protectItem, false).show();
        manager.guideDialog = dialog;
        if (firstTime) {
            StepUtils.saveBoolean(activity, "key_fix_issue_showed", true);
        }
        return true;
    }

    /** A maker's guide page for this phone is known (downloaded into the guide cache). */
    public boolean hasWebGuide() {
        return hasBrandPage();
    }

    /** The guide page of this phone has been downloaded into the permission guide's cache. */
    public boolean isWebGuideReady(Context context) {
        return manager.cachePath != null && hasBrandPage() && new java.io.File(manager.cachePath, getBrandName()).exists();
    }

    /** The guide is offered a second time after the counter was killed again. */
    public boolean needsSecondGuide(Context context) {
        return StepUtils.getIntSafe(context, "key_killed_status", 0) == 1;
    }

    /** Shows a guide dialog of this manager unless the screen is going away. */
    public void showGuide(Activity activity, Dialog dialog, boolean cancelable, boolean record, boolean fromSettings) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.setCancelable(cancelable);
        new PermissionGuideManager(activity, (PermissionGuideDialog) dialog, manager.autoStartItem, manager.protectItem, false).show();
        guideDialog = dialog;
    }
}
