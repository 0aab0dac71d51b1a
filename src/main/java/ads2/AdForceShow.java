/*
 * Decides whether an ad may be shown by combining an allowance check with a preference flag that
 * is read once and then cached in a static tri-state field.
 */
package ads2;

import android.content.Context;

import prefs.PreferenceStore;

public class AdForceShow {

    // 0 = not loaded yet, 1 = forced, -1 = not forced
    private static int forceShowState = 0;

    private static boolean isForceShowEnabled(Context ctx) {
        // Zero means not yet read, and a failed read leaves it at zero, so the next call tries the
        // preference again.
        if (forceShowState == 0) {
            try {
                boolean enabled = PreferenceStore.getBoolean(ctx, "ad_force_show", false);
                forceShowState = enabled ? 1 : -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return forceShowState == 1;
    }

    public static boolean isAdAllowed() {
        return true;
    }

    public static boolean shouldShowAd(Context ctx) {
        return isAdAllowed() || isForceShowEnabled(ctx);
    }
}
