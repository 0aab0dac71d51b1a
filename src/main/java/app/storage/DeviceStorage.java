/*
 * Chooses the Context used for the app's storage and publishes it to AppContextHolder: the
 * device-protected storage context when the flag is set, otherwise the application context.
 * setUseDeviceStorage must run before init for the flag to affect the choice.
 */
package app.storage;

import android.content.Context;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceStorage {
    public static final DeviceStorage instance = new DeviceStorage();
    private static boolean useDeviceStorage = false;

    private DeviceStorage() {
    }

    public final Context getDeviceContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Device-protected storage exists only from API 24 (N); on older versions, or when the
        // context is already device-protected, the input comes back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !context.isDeviceProtectedStorage()) {
            context = context.createDeviceProtectedStorageContext();
            Intrinsics.checkNotNullExpressionValue(context, "deviceContext");
        }
        return context;
    }


    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context holderContext = context;
        if (useDeviceStorage) {
            Context deviceContext = getDeviceContext(context);
            // With the flag set, the holder keeps the device-protected context rather than the
            // application context.
            AppContextHolder.instance.setContext(deviceContext);
        } else {
            holderContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(holderContext, "context.applicationContext");
            AppContextHolder.instance.setContext(holderContext);
        }

    }

    public final void setUseDeviceStorage(boolean value) {
        useDeviceStorage = value;
    }
}
