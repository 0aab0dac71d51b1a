/*
 * Supplies ZTE intents for the auto-start and overlay settings pages. isCurrentVendor always
 * returns true, and getProtectSetting always returns null, so no protection page is offered. Both
 * other getters take key 1 of their map and return null when it does not resolve.
 */
package autostart;

import android.content.Context;
import android.content.Intent;

import app.result.AutoStartResult;

public class ZteAutoStart extends VendorAutoStart implements AutoStartProvider {
    public ZteAutoStart(Context context) {
        super(context, "ZTE");
    }

    @Override
    public boolean isCurrentVendor(Context context) {
        return true;
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context context) {
        AutoStartResult result = new AutoStartResult(0, this.vendor);
        Intent intent = this.overlayIntents.get(1);
        if (canResolveIntent(context, intent)) {
            result.index = 1;
            result.intent = intent;
            // Setting the flag after result.intent is assigned still affects the result, since
            // both refer to one Intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }

        return null;
    }

    @Override
    public AutoStartResult getProtectSetting(Context context) {
        return null;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context context) {
        AutoStartResult result = new AutoStartResult(2, this.vendor);
        Intent intent = this.autoIntents.get(1);
        if (canResolveIntent(context, intent)) {
            result.index = 1;
            result.intent = intent;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return result;
        }


        return null;
    }

}
