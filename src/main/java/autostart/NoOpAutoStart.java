/*
 * Fallback provider built with an empty vendor name, so VendorAutoStart loads no config. Every
 * lookup returns null, and isCurrentVendor returns false.
 */
package autostart;

import android.content.Context;

import app.result.AutoStartResult;

public class NoOpAutoStart extends VendorAutoStart implements AutoStartProvider {

    public NoOpAutoStart(Context context) {
        super(context, "");
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context context) {
        return null;
    }

    @Override
    public AutoStartResult getProtectSetting(Context context) {
        return null;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context context) {
        return null;
    }

    @Override
    public boolean isCurrentVendor(Context context) {
        return false;
    }

}
