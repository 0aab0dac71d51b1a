/*
 * Collects static device helpers. They check whether notifications and exact alarms are allowed,
 * open the matching system settings screens, read the locale, manufacturer and status bar height,
 * and compare the SDK level. The status bar height and the SDK level are cached in static fields
 * after their first read. Activity starts go through startActivitySafely, which adds a new-task
 * flag where needed and reports failures instead of throwing.
 */
package app.util2;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.shadow.core.runtime.ShadowActivity;
import com.tencent.shadow.core.runtime.UriConverter;

import java.util.Locale;

import app.util.DensityUtil;


public class Logger {
    /**
     * -1 means not yet read. If the dimension resource is not found, the value stays -1 and the
     * lookup runs again on the next call.
     */
    private static int statusBarHeight = -1;
    /**
     * Filled with the SDK level by whichever version helper runs first, and shared by all of them
     * afterwards.
     */
    private static int androidSdkVersion = -1;

    public static void logDebug(String msg, String detail) {
    }

    public static void logInfo(String detail) {
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        // Below Android O this does nothing, since the app notification settings action needs API
        // 26.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE,context.getPackageName());
            context.startActivity(intent);
        }
    }

    public static void performGc() {
        try {
            System.gc();
            System.runFinalization();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Locale getLocale(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        Configuration config = context.getResources().getConfiguration();
        // From API 24 the first entry of the locale list is used; earlier releases only have the
        // single locale field.
        return sdk >= Build.VERSION_CODES.N ?
                config.getLocales().get(0) : config.locale;
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // A manufacturer of "unknown" is replaced by the brand. The result is lowercased with the
        // English locale, so it does not change with the device language, and null becomes an
        // empty string.
        if ("unknown".equals(manufacturer)) {
            manufacturer = Build.BRAND;
        }
        return manufacturer == null ? "" : manufacturer.toLowerCase(Locale.ENGLISH);
    }

    public static int getStatusBarHeight(Context context) {
        if (-1 == statusBarHeight) {
            try {
                int resourceId = context.getApplicationContext().getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getApplicationContext().getResources().
                            getDimensionPixelSize(resourceId);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                // The 28 dp fallback is used only when the resource lookup throws
                // NotFoundException.
                statusBarHeight = DensityUtil.dpToPx(context, 28);
            }
        }
        return statusBarHeight;
    }

    public static boolean canScheduleExactAlarms(Context context) {
        boolean canScheduleAlarms = true;
        // Below Android 12 the result stays true, because exact alarms need no special access
        // there.
        if (isAndroid12OrAbove()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The inner check repeats the outer one so the API 31 method is reached only on
                // API 31 or higher.
                canScheduleAlarms = alarmManager.canScheduleExactAlarms();
            }
        }
        return canScheduleAlarms;
    }

    private static boolean canScheduleAlarmsIfRequired(Context context) {
        if (isAndroid12OrAbove()) {
            // This gives the same result as calling canScheduleExactAlarms directly, since that
            // method already returns true below Android 12.
            return canScheduleExactAlarms(context);
        } else {
            return true;
        }
    }

    public static boolean canShowNotifications(Context context) {
        // Below Android O notifications are treated as enabled, and the system is not asked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || areNotificationsEnabled(context);
    }

    public static boolean isNotificationAndAlarmReady(Context context) {
        // Both checks must pass, and the alarm check runs only when notifications are allowed.
        return canShowNotifications(context) && canScheduleAlarmsIfRequired(context);
    }

    public static boolean isDarkMode(Context context) {
        // Only the night bits of uiMode are compared, so an undefined night mode counts as not
        // dark.
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isAndroid11OrAbove() {
        if(-1 == androidSdkVersion) {
            androidSdkVersion = Build.VERSION.SDK_INT;
        }
        return androidSdkVersion >= Build.VERSION_CODES.R;
    }

    public static boolean isAndroid12OrAbove() {
        if(-1 == androidSdkVersion) {
            androidSdkVersion = Build.VERSION.SDK_INT;
        }
        return androidSdkVersion >= Build.VERSION_CODES.S;
    }

    public static boolean isAndroid13OrAbove() {
        if(-1 == androidSdkVersion) {
            androidSdkVersion = Build.VERSION.SDK_INT;
        }
        return androidSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isAndroidMOrAbove() {
        if(-1 == androidSdkVersion) {
            androidSdkVersion = Build.VERSION.SDK_INT;
        }
        return androidSdkVersion >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidKitKatOrBelow() {
        if(-1 == androidSdkVersion) {
            androidSdkVersion = Build.VERSION.SDK_INT;
        }
        return androidSdkVersion <= Build.VERSION_CODES.KITKAT;
    }

    public static void logThrowable(Throwable error) {
    }

    public static void requestExactAlarmPermission(Context context) {
        Uri packageNameUri = UriConverter.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageNameUri);
        // FLAG_ACTIVITY_NEW_TASK is added unless the context is a ShadowActivity, because Android
        // requires it when an activity is started from a context that is not an activity.
        if (!(context instanceof ShadowActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            app.util.ErrorLogger.reportException(context, "Utils-startActivity", e, false);
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // A null context returns silently. Otherwise the given intent gets a new flag, unless the
        // context is a ShadowActivity.
        if (null == context) {
            return;
        }

        try {
            if (!(context instanceof ShadowActivity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            app.util.ErrorLogger.reportException(context, "Utils-startActivity", e, false);
        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Intent flags are OR-ed together, so adding NEW_TASK again in startActivitySafely has no
        // further effect.
        intent. addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The package URI makes the details screen open for this app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        startActivitySafely(context, intent);
    }
}
