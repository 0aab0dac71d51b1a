/*
 * Checks whether the app is exempt from battery optimizations, and asks the user for that
 * exemption through the system prompt. The request is started through Logger.startActivitySafely,
 * so failures are reported, not thrown.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.tencent.shadow.core.runtime.UriConverter;

public class PermissionChecker {
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        // Below Android M there are no battery optimizations, so the app counts as exempt; a null
        // PowerManager gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String name = context.getPackageName();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(name);
            }
        } else {
            isIgnoring = true;
        }
        return isIgnoring;
    }

    public static void requestIgnoreBatteryOptimizations(Context context) {
        String name = context.getPackageName();
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package URI points the system prompt at this app.
        intent.setData(UriConverter.parse("package:" + name));
        Logger.startActivitySafely(context, intent);
    }
}
