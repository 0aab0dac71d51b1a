/*
 * Lenovo lookups: there is no auto-start entry, protect uses protectIntents key 1, and overlay
 * uses autoIntents key 1 with key 2 as fallback. Each is returned with NEW_TASK added only when
 * its intent resolves.
 */
package autostart;

import android.content.Context;
import android.content.Intent;

import app.result.AutoStartResult;
import app.guide.PermissionUtils;

public class LenovoAutoStart extends VendorAutoStart implements AutoStartProvider {

    public LenovoAutoStart(Context context) {
        super(context, "Lenovo");
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context context) {
        // Always null, so no Lenovo auto-start screen is offered.
        return null;
    }

    @Override
    public AutoStartResult getProtectSetting(Context context) {
        AutoStartResult result = new AutoStartResult(1, vendor);
        Intent intent = protectIntents.get(1);
        if (canResolveIntent(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = intent;
            result.index = 1;
        } else {
            return null;
        }
        return result;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context context) {
        AutoStartResult result = new AutoStartResult(2, vendor);
        Intent intent;
        // Key 1 is preferred; key 2 is used only when key 1 is absent from the config or does not
        // resolve.
        if (canResolveIntent(context, intent = autoIntents.get(1))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = intent;
            result.index = 1;
        } else if (canResolveIntent(context, intent = autoIntents.get(2))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.intent = intent;
            result.index = 2;
        } else {
            return null;
        }
        return result;
    }

    @Override
    public boolean isCurrentVendor(Context context) {
        // Returns true only for the two listed package names.
        String launcherPackageName = PermissionUtils.getLauncherPackageName(context);
        if (launcherPackageName.equals("com.lenovo.launcher") || launcherPackageName.equals("com.lenovo.security")) {
            return true;
        }
        return false;
    }
}
