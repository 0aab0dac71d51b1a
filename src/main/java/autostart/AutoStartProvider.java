/*
 * Contract for vendor-specific lookups that each return a settings result for a context, plus a
 * check whether the device matches the vendor.
 */
package autostart;

import android.content.Context;

import app.result.AutoStartResult;

public interface AutoStartProvider {
    AutoStartResult getAutoStartSetting(Context context);

    AutoStartResult getProtectSetting(Context context);

    AutoStartResult getOverlaySetting(Context context);

    boolean isCurrentVendor(Context context);
}
