/*
 * Lazily created singleton that reports whether one of two specific mail apps is installed, by
 * scanning the whole installed-package list for an exact package name. Any Exception or Error
 * during the scan is printed, and the answer becomes false.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class InstalledAppChecker {

    private static InstalledAppChecker sInstance;

    private InstalledAppChecker() {
    }

    /**
     * synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized InstalledAppChecker getInstance() {
        if (sInstance == null) {
            sInstance = new InstalledAppChecker();
        }
        return sInstance;
    }

    public boolean hasEmailClient(Context context) {
        try {
            PackageManager pckManager = context.getPackageManager();
            // Flag 0 asks for no extra PackageInfo fields; only packageName is read.
            List<PackageInfo> applications = pckManager.getInstalledPackages(0);

            // A null or empty list falls through to false.
            if (applications != null && applications.size() > 0) {
                for (PackageInfo packageInfo : applications) {
                    // Entries with empty names are skipped before the exact, case-sensitive
                    // comparison.
                    if (!TextUtils.isEmpty(packageInfo.packageName)) {
                        if (packageInfo.packageName.equals("com.android.email")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same scan as hasEmailClient, matched against the Gmail package name.
     */
    public boolean hasGmailClient(Context context) {
        try {
            PackageManager pckManager = context.getPackageManager();
            List<PackageInfo> applications = pckManager.getInstalledPackages(0);

            if (applications != null && applications.size() > 0) {
                for (PackageInfo packageInfo : applications) {
                    if (!TextUtils.isEmpty(packageInfo.packageName)) {
                        if (packageInfo.packageName.equals("com.google.android.gm")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

}
