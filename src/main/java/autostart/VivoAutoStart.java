/*
 * Finds Vivo settings pages for auto-start, protection and overlay, each gated by Android API
 * level and by whether its candidate intent resolves. isCurrentVendor reads the ROM version from
 * the "ro.vivo.rom" property and caches it in romVersion, which stays 0 until that call. Each
 * getter returns a filled AutoStartResult or null.
 */
package autostart;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.guide.PermissionUtils;
import app.permission.AutoStartCategory;
import app.result.AutoStartResult;

import java.util.regex.Pattern;

public class VivoAutoStart extends VendorAutoStart implements AutoStartProvider {
    int romVersion;
    private static final Pattern romVersionPattern;

    public VivoAutoStart(Context context) {
        super(context, "Vivo");
        romVersion = 0;
    }

    static {
        // Group 1 captures the digits after "rom_"; for "rom_4.5" that group is "4".
        romVersionPattern = Pattern.compile("rom_([0-9]+).*");
    }

    @Override
    public boolean isCurrentVendor(Context context) {
        this.romVersion = VivoAutoStart.readRomVersion(context);
        // Only a ROM version of 4 or more counts as Vivo here, so a version of 3 or 0 returns
        // false.
        return this.romVersion >= 4;
    }

    @Override
    public AutoStartResult getAutoStartSetting(Context context) {
        AutoStartResult result = new AutoStartResult(0, this.vendor);
        // Only releases below Android M (API 23) get this page; from M on the method returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Intent intent = this.overlayIntents.get(1);
            if (canResolveIntent(context, intent)) {
                // NEW_TASK lets the intent be started from a non-Activity context.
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
        AutoStartResult result = new AutoStartResult(1, this.vendor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = this.protectIntents.get(2);
            Intent entry1Intent = this.protectIntents.get(1);
            // Entries 2 and 1 must both resolve, but only entry 2 is launched, so entry 1 serves
            // as a presence check.
            if ((canResolveIntent(context, intent)) && (canResolveIntent(context, entry1Intent))) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.intent = intent;
                result.category = AutoStartCategory.GENERAL;
                result.tag = "vivo_v7";
                result.index = 2;
                return result;
            }
        }
        return null;
    }

    @Override
    public AutoStartResult getOverlaySetting(Context context) {
        AutoStartResult result = new AutoStartResult(2, this.vendor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String model = Build.MODEL;
            // Models whose name contains "Y71A" or "y71a" skip this page and get null.
            if ((!model.contains("Y71A")) && (!model.contains("y71a"))) {
                Intent intent = this.autoIntents.get(1);
                if (canResolveIntent(context, intent)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    result.intent = intent;
                    result.category = AutoStartCategory.GENERAL;
                    result.tag = "vivo_v7";
                    result.index = 1;
                    return result;
                }
            }
        }
        return null;
    }

    public static int readRomVersion(Context context) {
        return PermissionUtils.extractVersionNumber("ro.vivo.rom", romVersionPattern, 1);
    }
}
