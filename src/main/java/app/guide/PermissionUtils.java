/*
 * Checks the overlay permission across API levels, picks the vendor-specific auto-start handler
 * from the device manufacturer, builds a battery-optimization settings request, and reads system
 * properties. Property reads run a getprop child process first and fall back to reflection on
 * SystemProperties, and extractVersionNumber parses an integer out of the value read. The launcher
 * lookup goes through the plugin runtime's redirected resolveActivity and caches its answer in a
 * static field shared by all callers.
 */
package app.guide;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.permission.AutoStartCategory;
import autostart.AutoStartProvider;
import autostart.HuaweiAutoStart;
import autostart.LenovoAutoStart;
import autostart.MeizuAutoStart;
import autostart.NoOpAutoStart;
import autostart.OppoAutoStart;
import autostart.SamsungAutoStart;
import autostart.VivoAutoStart;
import autostart.XiaomiAutoStart;
import autostart.ZteAutoStart;
import app.result.AutoStartResult;

public class PermissionUtils {

    /**
     * Cache for getLauncherPackageName; an empty value means not yet resolved, so a failed lookup
     * is retried on the next call.
     */
    static String launcherPackage = "";

    /**
     * 判断是否有悬浮窗权限
     * {@link Settings#canDrawOverlays(Context)}
     */

    public static boolean canDrawOverlays(Context context) {

        // API 19 to 22 have no Settings.canDrawOverlays, so the overlay app-op is queried through
        // AppOpsManager.checkOpNoThrow by reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On this manufacturer the pre-M check is skipped and the permission is reported as
            // granted.
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                return true;
            }
            AppOpsManager appOpsManager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            int result = 1;
            try {
                Method method = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    method = AppOpsManager.class.getMethod("checkOpNoThrow", new Class[]{int.class,
                            int.class, String.class});
                }
                method.setAccessible(true);
                int op = 24; // 24 为悬浮窗权限
                // Checks the op for the calling uid and this package; the boxed Integer result is
                // compared with MODE_ALLOWED below.
                result = (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(),
                        context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                // Any reflection or invocation failure is reported as granted rather than blocking
                // the caller.
                return true;
            }
            return result == AppOpsManager.MODE_ALLOWED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            //api < 19 正常无此权限
            return true;
        }
    }

    /**
     * True only when at least one activity can handle the intent; a null intent returns false
     * before PackageManager is touched.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
        if (info != null && info.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when no activity handles the battery-optimization settings action, so callers
     * must check for null before using result.intent.
     */
    public static AutoStartResult buildBatteryOptimizationRequest(final Context context) {
        AutoStartResult result = new AutoStartResult(1, "common");
        result.category = AutoStartCategory.BATTERY_OPTIMIZATION;
        result.enabled = true;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (canResolveIntent(context, intent)) {
            result.intent = intent;
        } else {
            return null;
        }
        return result;
    }

    /**
     * Never returns null: an unmatched brand, or a matched provider whose isCurrentVendor check
     * fails, yields a NoOpAutoStart.
     */
    public static AutoStartProvider getAutostartChecker(final Context context) {
        String brand = Build.MANUFACTURER;
        // Some builds report MANUFACTURER as "unknown", so BRAND is used instead.
        if ("unknown".equals(brand)) brand = Build.BRAND;
        AutoStartProvider startAuthority = null;
        // Locale.ENGLISH keeps lowercasing independent of the device locale so the case labels
        // still match; a null brand maps to "" and falls to default.
        switch (brand == null ? "" : brand.toLowerCase(Locale.ENGLISH)) {

            case "xiaomi":
                startAuthority = new XiaomiAutoStart(context);
                break;

            case "huawei":
                startAuthority = new HuaweiAutoStart(context);
                break;

            case "vivo":
                startAuthority = new VivoAutoStart(context);
                break;

            case "meizu":
                startAuthority = new MeizuAutoStart(context);
                break;

            case "samsung":
                startAuthority = new SamsungAutoStart(context);
                break;

            case "oppo":
            // Both brand names share one provider.
            case "realme":
                startAuthority = new OppoAutoStart(context);
                break;

            case "zte":
                startAuthority = new ZteAutoStart(context);
                break;

            case "lenovo":
                startAuthority = new LenovoAutoStart(context);
                break;

            default:
                startAuthority = null;
                break;
        }
        // The name-based choice is only a first guess; the provider's own isCurrentVendor check
        // must confirm it.
        if (startAuthority != null && startAuthority.isCurrentVendor(context)) {
            return startAuthority;
        }
        return new NoOpAutoStart(context);
    }

    public static String getLauncherPackageName(Context context) {
        try {
            if (launcherPackage == null || launcherPackage.equals("")) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // Resolves the default HOME activity; a null result throws inside the try, so the
                // cache stays empty and the method returns "".
                ResolveInfo resolveInfo = resolveActivity_shadow(context.getPackageManager(), intent, PackageManager.MATCH_DEFAULT_ONLY);
                String packageName = resolveInfo.activityInfo.packageName;
                launcherPackage = "" + packageName;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return launcherPackage;
    }

    /**
     * Returns only the first line that getprop prints; an IOException returns null so
     * readSystemProperty can fall back to reflection.
     */
    public static String runGetProp(String name) {

        String line = null;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Closing again here and destroying the process also covers the path where readLine
            // throws.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * 读取系统属性，先走 getprop，再反射 SystemProperties，都失败时返回 "1.0"
     */
    public static String readSystemProperty(String propName) {
        // Only a null from getprop moves on to reflection; any other value, including an empty
        // line, is returned as is.
        String line = runGetProp(propName);
        if ( line != null) {
            return line;
        }

        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getDeclaredMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            return (String) getMethod.invoke(clz, propName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 1.0 + "";
    }

    /**
     * Example: pattern "V(\\d+)" with index 1 on a value "V12.5" finds "12" and returns 12; no
     * match, a null group or a non-numeric group returns 0.
     */
    public static int extractVersionNumber(String prop, final Pattern matchPattern,
                                            final int matchIndex) {
        String version = readSystemProperty(prop);
        final Matcher matcher = matchPattern.matcher(version);
        if (matcher.find()) {
            final String versionNumber = matcher.group(matchIndex);
            if (versionNumber != null) {
                try {
                    return Integer.parseInt(versionNumber);
                } catch (Throwable ignored) {
                }
            }
        }
        return 0;
    }

    /**
     * 屏幕尺寸是否为 large 及以上
     */
    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bucket, so SIZE_LARGE (3) and SIZE_XLARGE (4) pass while
        // SMALL and NORMAL fail.
        int sceenMode = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return sceenMode >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * The packageManager argument is not used; resolution is delegated to
     * PackageManagerInvokeRedirect with this class's class loader, so the plugin runtime handles
     * the lookup.
     */
    public static ResolveInfo resolveActivity_shadow(android.content.pm.PackageManager packageManager, android.content.Intent intent, int flags) {
        return PackageManagerInvokeRedirect.resolveActivity(PermissionUtils.class.getClassLoader(), intent, flags);}
}
