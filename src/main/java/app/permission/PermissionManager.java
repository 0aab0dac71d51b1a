/*
 * A lazily created shared instance decides which device permission-setting items (auto-start,
 * protect, battery) apply and picks a target name from their tags. It passes that name and a cache
 * folder to GuideDownloader to fetch guide data. init must run before anything else, because the
 * resolution step and queryDefaultStatus read config. Items are worked out once and then reused.
 * After invalidate(), the next hasActiveItem call works them out again.
 */
package app.permission;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import app.guide.GuideDownloader;
import app.guide.PermSpCache;
import app.guide.PermissionUtils;
import app.result.AutoStartResult;
import app.model.PermissionConfig;
import autostart.AutoStartProvider;
import autostart.HuaweiAutoStart;
import autostart.SamsungAutoStart;

public class PermissionManager {
    public boolean enabled;
    /**
     * Once true, resolveTargets does nothing until needsRecheck is set again.
     */
    private boolean initialized;
    public AutoStartResult autoStartItem;
    public AutoStartResult protectItem;
    public AutoStartResult batteryItem;
    public AutoStartResult fallbackItem;
    public String cachePath;

    public PermissionConfig config;
    private static PermissionManager instance;
    private String targetName;

    /**
     * Static, so invalidate() affects the shared state. Cleared at the start of the next
     * resolution that gets a non-null context.
     */
    private static boolean needsRecheck;

    /**
     * Runs only on the first call or after invalidate, and only with a non-null context. A null
     * context leaves both flags unchanged, so a later call retries.
     */
    private void resolveTargets(Context context) {
        if (!initialized || needsRecheck) {
            if (context != null) {
                needsRecheck = false;
                initialized = true;
                boolean autoStartProtectRequested = false;
                AutoStartProvider autostartChecker = PermissionUtils.getAutostartChecker(context);
                // When config.autoStartEnabled is true, this field is not assigned here and keeps
                // its earlier value.
                if (!this.config.autoStartEnabled) {
                    this.autoStartItem = autostartChecker.getOverlaySetting(context);
                }

                // A stored value of 1 under this key drops the auto-start item, whatever the
                // checker returned.
                if (1 == PermSpCache.getOrPutInt(context, "key_perm_dont_show_autostart",null,0)) {
                    Log.e("test-", "check: autostart");
                    this.autoStartItem = null;
                }
                this.protectItem = autostartChecker.getProtectSetting(context);
                // On API 23+ with no protect setting, this falls back to a battery-optimization
                // request. The fallback is skipped for a Huawei checker that already has an
                // auto-start item. The flag records that the fallback was used.
                if (this.protectItem == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (!(autostartChecker instanceof HuaweiAutoStart) || this.autoStartItem == null)) {
                    autoStartProtectRequested = true;
                    this.protectItem = PermissionUtils.buildBatteryOptimizationRequest(context);
                }

                // Applies to Samsung only. If the fallback was not used, there is no auto-start
                // item, a protect item exists and the app is not exempt, the battery request
                // becomes the auto-start item.
                if (autostartChecker instanceof SamsungAutoStart && !autoStartProtectRequested && this.autoStartItem == null && this.protectItem != null && Build.VERSION.SDK_INT >=Build.VERSION_CODES.M && !isIgnoringBatteryOptimizations(context)) {
                    this.autoStartItem = PermissionUtils.buildBatteryOptimizationRequest(context);
                }

                if (1 == PermSpCache.getOrPutInt(context, "key_perm_dont_show_protect",null,0)) {
                    Log.e("test-", "check: PROTECT");
                    this.protectItem = null;
                }

                // An auto-start item tagged "huawei_battery" replaces the protect item, so only
                // one of them is shown.
                if (this.autoStartItem != null && "huawei_battery".equals(this.autoStartItem.tag)) {
                    this.protectItem = null;
                }

                // This item is set only while overlay drawing is allowed; otherwise it is cleared.
                if (PermissionUtils.canDrawOverlays(context)) {
                    this.batteryItem = PermissionUtils.getAutostartChecker(context).getAutoStartSetting(context);
                } else {
                    this.batteryItem = null;
                }

                // Target name comes from the first item that has one: protect, then auto-start, then battery.
                if (this.protectItem != null) {
                    String protectName = this.protectItem.tag;
                    if (protectName != null) {
                        this.targetName = protectName;
                    }
                }

                // targetName is never reset here, so a name from an earlier run stays. For
                // example, if the protect tag is null and the auto-start tag is "x", the name
                // becomes "x".
                if (TextUtils.isEmpty(this.targetName) && this.autoStartItem != null) {
                    String autoStartName = this.autoStartItem.tag;
                    if (autoStartName != null) {
                        this.targetName = autoStartName;
                    }
                }

                if (TextUtils.isEmpty(this.targetName) && this.batteryItem != null) {
                    String batteryName = this.batteryItem.tag;
                    if (batteryName != null) {
                        this.targetName = batteryName;
                    }
                }
            }
        }
    }

    public static void invalidate() {
        needsRecheck = true;
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * Devices below API 23 count as exempt. A missing PowerManager counts as not exempt.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(packageName);
    }

    public String getTargetName() {
        return this.targetName;
    }

    public PermissionManager() {
        this.initialized = false;
        this.cachePath = null;
    }

    /**
     * With cacheDir "/data/x" the cache path becomes "/data/x/pg"; otherwise "pg" sits under the
     * app cache dir. The guide URL is global and is replaced only when a non-empty one is given.
     */
    public void init(Context context, PermissionConfig config) {
        File baseFolder;
        if (!TextUtils.isEmpty(config.cacheDir)) {
            baseFolder = new File(config.cacheDir, "pg");
        } else {
            baseFolder = new File(context.getCacheDir(), "pg");
        }
        this.cachePath = baseFolder.getAbsolutePath();
        this.config = config;
        if (!TextUtils.isEmpty(config.guideUrl)) {
            GuideDownloader.guideDataUrl = config.guideUrl;
        }
        resolveTargets(context);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int queryDefaultStatus(Context context) {
        return queryStatus(context, config.callback);
    }

    public int queryStatus(Context context, GuideDownloader.DownloadCallback callback) {
        // targetName is null if no item had a tag.
        return GuideDownloader.getInstance().startDownloadGuide(context, this.cachePath, this.targetName, callback);
    }

    /**
     * For example, (false, true, false) returns true only when protectItem is set after
     * re-resolving.
     */
    public boolean hasActiveItem(Context context, boolean checkAutoStart, boolean checkProtect, boolean checkBattery) {
        resolveTargets(context);
        if (checkAutoStart && this.autoStartItem != null) {
            return true;
        }
        if (checkProtect && this.protectItem != null) {
            return true;
        }
        return checkBattery && this.batteryItem != null;
    }
}
