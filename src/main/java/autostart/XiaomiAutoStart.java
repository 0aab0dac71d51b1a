package autostart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.permission.AutoStartCategory;
import app.result.AutoStartResult;

/**
 * Xiaomi entry; isCurrentVendor always accepts, so any device routed here is handled as Xiaomi.
 */
public class XiaomiAutoStart extends VendorAutoStart implements AutoStartProvider {
    public XiaomiAutoStart(Context context) {
        super(context, "XiaoMi");
    }

    @Override
    public boolean isCurrentVendor(Context paramContext) {
        return true;
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context paramContext) {
        AutoStartResult mAutoStartResult = new AutoStartResult(0, this.vendor);
        // Three candidate pages are tried in key order 1, 2, 3, and the first that resolves wins;
        // index records which one.
        Intent initIntent = this.overlayIntents.get(1);
        if (canResolveIntent(paramContext, initIntent)) {
            // Adding flag 0 leaves the flags unchanged.
            initIntent.addFlags(0);
            initIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra carries this app's package name so the page can open on its entry.
            initIntent.putExtra("extra_pkgname", paramContext.getPackageName());
            mAutoStartResult.intent = initIntent;
            mAutoStartResult.index = 1;
            return mAutoStartResult;
        }
        Intent targetIntent2 = this.overlayIntents.get(2);
        if (canResolveIntent(paramContext, targetIntent2)) {
            // Builds a "package:<name>" data URI pointing the page at this app.
            Uri mPostRes = Uri.fromParts("package", paramContext.getPackageName(), null);
            targetIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            targetIntent2.setData(mPostRes);
            mAutoStartResult.category = AutoStartCategory.COMMON;
            mAutoStartResult.intent = targetIntent2;
            mAutoStartResult.index = 2;
            return mAutoStartResult;
        }
        Intent mTarget3Intent = this.overlayIntents.get(3);
        if (canResolveIntent(paramContext, mTarget3Intent)) {
            Uri mPostUri = Uri.fromParts("package", paramContext.getPackageName(), null);
            mTarget3Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mTarget3Intent.setData(mPostUri);
            // Entry 3 gets both the package URI and the package-name extra.
            mTarget3Intent.putExtra("extra_pkgname", paramContext.getPackageName());
            mAutoStartResult.intent = mTarget3Intent;
            mAutoStartResult.index = 3;
            return mAutoStartResult;
        }
        return null;
    }


    @Override
    public AutoStartResult getProtectSetting(Context paramContext) {
        AutoStartResult mAutoStartResult = new AutoStartResult(1, this.vendor);
        Intent mObserver = this.protectIntents.get(1);
        if (canResolveIntent(paramContext, mObserver)) {
            // The package name goes under two extra keys, next to the visible app label.
            mObserver.putExtra("packageName", paramContext.getPackageName());
            mObserver.putExtra("package_name", paramContext.getPackageName());
            mObserver.putExtra("package_label", paramContext.getApplicationInfo().loadLabel(paramContext.getPackageManager()));
            mAutoStartResult.index = 1;
            mAutoStartResult.category = AutoStartCategory.GENERAL;
            mAutoStartResult.tag = "xiaomi_battery";
            mAutoStartResult.intent = mObserver;
            // The flag is added after the intent is stored in the result; it is the same object,
            // so the result still sees it.
            mObserver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return mAutoStartResult;
        }
        return null;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context paramContext) {
        AutoStartResult mAutoStartResult = new AutoStartResult(2, this.vendor);
        Intent mObserver = this.autoIntents.get(1);
        if (canResolveIntent(paramContext, mObserver)) {
            mObserver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAutoStartResult.index = 1;
            mAutoStartResult.intent = mObserver;
            return mAutoStartResult;
        }
        return null;
    }

}
