/*
 * Serves shared files from device-protected storage on Android N and later by giving FileProvider
 * a device-protected context when it attaches, so the paths it resolves point there.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
    public static Context getStorageContext(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !context.isDeviceProtectedStorage()) {
            context = context.createDeviceProtectedStorageContext();
        }
        return context;
    }
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(getStorageContext(context), info);
    }
}
