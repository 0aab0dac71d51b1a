package appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * What the policy notice says about this app: its name as the launcher shows it.
 */
public class AppInfo {
    public String appName;

    public static AppInfo get(Context context) {
        AppInfo info = new AppInfo();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        info.appName = String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
        return info;
    }
}
