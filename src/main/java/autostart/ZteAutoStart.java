package autostart;

import android.content.Context;
import android.content.Intent;

import app.result.AutoStartResult;

/**
 * ZTE entry; isCurrentVendor always accepts.
 */
public class ZteAutoStart extends VendorAutoStart implements AutoStartProvider {
    public ZteAutoStart(Context context) {
        super(context, "ZTE");
    }

    @Override
    public boolean isCurrentVendor(Context paramContext) {
        return true;
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context paramContext) {
        AutoStartResult mAutoStartResult = new AutoStartResult(0, this.vendor);
        // Only entry 1 of overlayIntents is tried; if it does not resolve there is no fallback.
        Intent mTarget2Intent = this.overlayIntents.get(1);
        if (canResolveIntent(paramContext, mTarget2Intent)) {
            mAutoStartResult.index = 1;
            mAutoStartResult.intent = mTarget2Intent;
            mTarget2Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return mAutoStartResult;
        }

        return null;
    }

    @Override
    public AutoStartResult getProtectSetting(Context paramContext) {
        // No protect page is offered for this vendor, so callers always get null here.
        return null;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context paramContext) {
        AutoStartResult mAutoStartResult = new AutoStartResult(2, this.vendor);
        // Reads entry 1 of autoIntents; null is returned when no activity handles it.
        Intent mObserver = this.autoIntents.get(1);
        if (canResolveIntent(paramContext, mObserver)) {
            mAutoStartResult.index = 1;
            mAutoStartResult.intent = mObserver;
            mObserver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return mAutoStartResult;
        }


        return null;
    }

}
