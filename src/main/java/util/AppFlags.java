package util;

import android.content.Context;

import share.ShareHelper;

/**
 * App-wide choices that depend on the device.
 */
public class AppFlags {

    /**
     * The store rating is used when the Play Store app is there to take it.
     */
    public static boolean useGoogleRate(Context context) {
        return ShareHelper.isAppEnabled(context, "com.android.vending");
    }
}
