/*
 * ColorOS lookups whose choices depend on the ROM major version kept in romVersion.
 * isCurrentVendor sets that version and must run first; until it does, romVersion is 0 and the
 * protect and overlay lookups return null. Version 3 uses simple entry fallbacks. Versions above 3
 * need Android O and two resolving entries, and they return the battery entry tagged oppo_a11.
 */
package autostart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.regex.Pattern;

import app.permission.AutoStartCategory;
import app.result.AutoStartResult;
import app.guide.PermissionUtils;

public class OppoAutoStart extends VendorAutoStart implements AutoStartProvider {

    /**
     * Matches a value that starts with V followed by digits and captures those digits as group 1;
     * for example, "V5.2" captures "5".
     */
    private final static Pattern versionPattern = Pattern.compile("V([0-9]+).*");

    /**
     * Written only by isCurrentVendor and read by getProtectSetting and getOverlaySetting, so its
     * value depends on that call having run on this instance.
     */
    int romVersion = 0;

    public OppoAutoStart(Context context) {
        super(context, "Oppo");
    }

    public static int getColorOsVersion(Context context) {
        // Reads the ro.build.version.opporom system property and extracts the number that group 1
        // of versionPattern matches.
        return PermissionUtils.extractVersionNumber("ro.build.version.opporom", versionPattern, 1);
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context context) {
        AutoStartResult result = new AutoStartResult(0, vendor);
        // Only offered below Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = overlayIntents.get(1);

            if (canResolveIntent(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.intent = intent;
                result.index = 1;
                return result;
            }
        }
        return null;
    }

    @Override
    public AutoStartResult getProtectSetting(Context context) {
        AutoStartResult result = new AutoStartResult(1, vendor);

        // ROM 3 picks one entry by API level: key 1 with this app's package URI on M and later,
        // key 2 below M. The R9tm model is excluded before either is tried.
        if (romVersion == 3) {
            if (Build.MODEL.equalsIgnoreCase("OPPO R9tm")) {
                return null;
            }

            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent = protectIntents.get(1);

                // A missing entry leaves intent null, and canResolveIntent below turns that into a
                // null result.
                if (null != intent) {
                    // setData replaces any data the config set on this entry with this app's
                    // package: URI.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);

                    result.index = 1;
                }
            } else {
                intent = protectIntents.get(2);
                if (null != intent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.index = 2;
                }
            }

            if (canResolveIntent(context, intent)) {
                // Adding NEW_TASK again on the below-M path changes nothing, because addFlags ORs
                // the flags together.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.intent = intent;
                return result;
            } else {
                return null;
            }
        } else if (romVersion > 3) {
            // Entries 1 and 3 must both resolve, but only entry 1 is returned, tagged oppo_a11,
            // with index 3.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent battery = protectIntents.get(1);
                Intent protect = protectIntents.get(3);
                if (canResolveIntent(context, battery) && canResolveIntent(context, protect)) {
                    battery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.intent = battery;
                    result.category = AutoStartCategory.BATTERY;
                    result.tag = "oppo_a11";
                    result.index = 3;
                    return result;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context context) {
        AutoStartResult result = new AutoStartResult(2, vendor);
        // ROM 3 tries key 1 and then key 2, and sets no category or tag.
        if (romVersion == 3) {
            Intent intent = autoIntents.get(1);
            if (canResolveIntent(context, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.intent = intent;
                result.index = 1;
            } else if (canResolveIntent(context, intent = autoIntents.get(2))) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.intent = intent;
                result.index = 2;
            } else {
                return null;
            }
            return result;
        } else if (romVersion > 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The battery entry (key 3) must resolve along with either key 2 or key 4. In both
                // cases the battery entry is returned with index 3, so the result does not record
                // which companion key matched.
                Intent battery = autoIntents.get(3);
                Intent active = autoIntents.get(2);
                if (canResolveIntent(context, battery) && canResolveIntent(context, active)) {
                    battery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.intent = battery;
                    result.category = AutoStartCategory.BATTERY;
                    result.tag = "oppo_a11";
                    result.index = 3;
                } else if (canResolveIntent(context, battery) && canResolveIntent(context, active = autoIntents.get(4))) {
                    battery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.intent = battery;
                    result.category = AutoStartCategory.BATTERY;
                    result.tag = "oppo_a11";
                    result.index = 3;
                } else {
                    return null;
                }
                return result;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean isCurrentVendor(Context context) {
        romVersion = getColorOsVersion(context);
        // Versions below 3 are rejected.
        if (romVersion >= 3) {
            // supported from ROM version 3 on
            return true;
        }
        return false;
    }
}
