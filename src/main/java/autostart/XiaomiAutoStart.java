/*
 * Builds Xiaomi settings intents for auto-start, battery protection and overlay. isCurrentVendor
 * always returns true, so choosing this provider is left to the caller. Each getter takes an
 * intent from an inherited map, checks that it resolves, adds extras or data naming this app, and
 * returns an AutoStartResult or null.
 */
package autostart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.permission.AutoStartCategory;
import app.result.AutoStartResult;

public class XiaomiAutoStart extends VendorAutoStart implements AutoStartProvider {
    public XiaomiAutoStart(Context context) {
        super(context, "XiaoMi");
    }

    @Override
    public boolean isCurrentVendor(Context context) {
        return true;
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context context) {
        // The first argument is 0 here, 1 in getProtectSetting and 2 in getOverlaySetting.
        AutoStartResult result = new AutoStartResult(0, this.vendor);
        // Three candidate pages are tried in key order 1, 2, 3, and the first that resolves wins;
        // index records which one.
        Intent initIntent = this.overlayIntents.get(1);
        if (canResolveIntent(context, initIntent)) {
            initIntent.addFlags(0);
            initIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Entry 1 identifies the app only through the extra_pkgname extra, with no data URI.
            initIntent.putExtra("extra_pkgname", context.getPackageName());
            result.intent = initIntent;
            result.index = 1;
            return result;
        }
        Intent targetIntent2 = this.overlayIntents.get(2);
        if (canResolveIntent(context, targetIntent2)) {
            // Uri.fromParts gives an opaque URI such as package:com.example.app for a package
            // named com.example.app.
            Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
            targetIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            targetIntent2.setData(packageUri);
            // Only entry 2 sets a category; entries 1 and 3 keep the result's default.
            result.category = AutoStartCategory.COMMON;
            result.intent = targetIntent2;
            result.index = 2;
            return result;
        }
        Intent targetIntent3 = this.overlayIntents.get(3);
        if (canResolveIntent(context, targetIntent3)) {
            Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
            targetIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            targetIntent3.setData(packageUri);
            // Entry 3 carries the package both as the data URI and as the extra_pkgname extra.
            targetIntent3.putExtra("extra_pkgname", context.getPackageName());
            result.intent = targetIntent3;
            result.index = 3;
            return result;
        }
        return null;
    }


    @Override
    public AutoStartResult getProtectSetting(Context context) {
        AutoStartResult result = new AutoStartResult(1, this.vendor);
        Intent intent = this.protectIntents.get(1);
        if (canResolveIntent(context, intent)) {
            // The package name goes under two extra keys, alongside the app label loaded through
            // the PackageManager.
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
            result.index = 1;
            result.category = AutoStartCategory.GENERAL;
            result.tag = "xiaomi_battery";
            result.intent = intent;
            // The flag is added after result.intent is assigned; it still reaches the returned
            // result because both refer to the same Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }
        return null;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context context) {
        AutoStartResult result = new AutoStartResult(2, this.vendor);
        // Key 1 of autoIntents gets no extras, only NEW_TASK.
        Intent intent = this.autoIntents.get(1);
        if (canResolveIntent(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.index = 1;
            result.intent = intent;
            return result;
        }
        return null;
    }

}
