/*
 * Holds the PendingIntent flag to use: FLAG_IMMUTABLE on API 23 and later, otherwise 0.
 */
package ipc;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentFlags {
    public static final int pendingIntentFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
}
