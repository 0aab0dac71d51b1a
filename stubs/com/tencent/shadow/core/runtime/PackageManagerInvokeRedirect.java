/*
 * Stand-in for the Tencent Shadow plug-in runtime's PackageManager redirection: Shadow answered
 * for the plug-in that the class loader belongs to; a plain app asks its own PackageManager.
 */
package com.tencent.shadow.core.runtime;

import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class PackageManagerInvokeRedirect {

    private static PackageManager packageManager() {
        return ActivityThread.currentApplication().getPackageManager();
    }

    public static PackageInfo getPackageInfo(ClassLoader classLoader, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager().getPackageInfo(packageName, flags);
    }

    public static ResolveInfo resolveActivity(ClassLoader classLoader, Intent intent, int flags) {
        return packageManager().resolveActivity(intent, flags);
    }
}
