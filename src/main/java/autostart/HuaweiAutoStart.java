/*
 * Picks Huawei settings screens from the intent maps that VendorAutoStart loads for the "HuaWei"
 * config section. Each lookup tries numbered entries in a fixed order and returns the first one
 * that resolves on the device, or null if none does. The EMUI major version, read in the
 * constructor, decides which overlay entry is chosen, and the hwmt7 device name changes the
 * category for some entries. isCurrentVendor matches on the launcher package name.
 */
package autostart;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.permission.AutoStartCategory;
import app.result.AutoStartResult;
import app.guide.PermissionUtils;

public class HuaweiAutoStart extends VendorAutoStart implements AutoStartProvider {

    /**
     * Shared by all instances: each constructor call overwrites it and getOverlaySetting reads it.
     * It stays 0 when no version could be parsed.
     */
    static int emuiVersion = 0;

    public HuaweiAutoStart(Context context) {
        super(context, "HuaWei");
        emuiVersion = HuaweiAutoStart.getEmuiVersion();
    }

    /**
     * Finds the "EmotionUI_" marker in the system property, skips its 10 characters and parses the
     * text before the first dot. For example, "EmotionUI_8.0.0" leaves "8.0.0", splits to "8" and
     * gives 8. A missing marker, nothing after it, or a parse failure leaves 0.
     */
    public static int getEmuiVersion() {
        int emuiVersion = 0;
        String property = PermissionUtils.readSystemProperty("ro.build.version.emui");
        int beginIndex = property.indexOf("EmotionUI_");
        if (beginIndex >= 0) {
            beginIndex += 10;
            if (beginIndex < property.length()) {
                try {
                    // The segment is parsed as a float and then truncated to an int.
                    float version = Float.parseFloat(property.substring(beginIndex).split("\\.")[0]);
                    emuiVersion = (int) version;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return emuiVersion;
    }

    private static boolean isHwMt7Device() {
        if ("hwmt7".equals(Build.DEVICE)) {
            return true;
        }
        return false;
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context context) {

        // Only offered below Android M; from M on this method returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AutoStartResult result = new AutoStartResult(0, vendor);

            Intent intent = overlayIntents.get(1);

            // No NEW_TASK flag is added on this path, and the category stays as constructed unless
            // the device is hwmt7.
            if (canResolveIntent(context, intent)) {
                if (isHwMt7Device()) {
                    result.category = AutoStartCategory.AUTO_START;
                }

                result.index = 1;
                result.intent = intent;
                return result;
            }

        }
        return null;
    }

    @Override
    public AutoStartResult getProtectSetting(Context context) {
        AutoStartResult result = new AutoStartResult(1, vendor);

        // Entry 1 is marked PROTECT; the fallback entry 2 keeps the category the constructor set.
        Intent intent = protectIntents.get(1);
        if (canResolveIntent(context, intent)) {
            result.category = AutoStartCategory.PROTECT;
            result.index = 1;
        } else if (canResolveIntent(context, intent = protectIntents.get(2))) {
            result.index = 2;
        } else {
            return null;
        }

        result.intent = intent;
        // The flag is added to the Intent object held in protectIntents, so it remains on that
        // instance for later calls.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return result;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context context) {
        AutoStartResult result = new AutoStartResult(2, vendor);
        Intent intent;
        // The order of checks decides the result. Entry 1 wins outright, entry 5 is tried only on
        // EMUI 8, entry 2 only on EMUI 5 or later, and entries 3 and 4 on any version. For
        // example, EMUI 9 skips entry 5; if entry 2 then resolves, it gets BATTERY and
        // huawei_battery because 9 >= 8.
        if (canResolveIntent(context, intent = autoIntents.get(1))) {
            result.index = 1;
            result.intent = intent;
        } else if ((emuiVersion == 8)
                && canResolveIntent(context, intent = autoIntents.get(5))) {
            result.index = 5;
            result.intent = intent;
            result.category = AutoStartCategory.BATTERY;
            result.tag = "huawei_battery";
        } else if (emuiVersion >= 5 && canResolveIntent(context, intent = autoIntents.get(2))) {
            result.index = 2;
            result.intent = intent;
            if (emuiVersion >= 8) {
                result.category = AutoStartCategory.BATTERY;
                result.tag = "huawei_battery";
            }
        } else if (canResolveIntent(context, intent = autoIntents.get(3))) {
            result.index = 3;
        } else if (canResolveIntent(context, intent = autoIntents.get(4))) {
            result.index = 4;
            if (isHwMt7Device()) {
                result.category = AutoStartCategory.BATTERY;
                result.tag = "huawei_mate7";
            }
        } else {
            return null;
        }

        result.intent = intent;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    @Override
    public boolean isCurrentVendor(Context context) {
        // Returns true only for the two listed launcher package names; any other launcher gives
        // false.
        String launcherPackageName = PermissionUtils.getLauncherPackageName(context);
        if (launcherPackageName.equals("com.huawei.android.launcher") || launcherPackageName.equals("com.huawei.android.internal.app")) {
            return true;
        }
        return false;
    }
}
