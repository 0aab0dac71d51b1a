/*
 * Manages one pinned home-screen shortcut that opens MainActivity. It is identified by a fixed
 * shortcut id that all three Companion methods use, and that id must stay identical for the checks
 * to find what createPinShortcut made. canPinShortcut gates a request on API level, launcher
 * support and the shortcut not being pinned yet, and hasPinnedShortcut reports whether it exists.
 * Each method catches exceptions, prints them and falls back to doing nothing or returning false.
 */
package app.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import steptracker.stepcounter.pedometer.MainActivity;

public final class ShortcutHelper {
   /**
    * Single instance through which callers reach the methods, as ShortcutHelper.companion.
    */
   public  static final ShortcutHelper.Companion companion=new Companion(null);

    /**
 * ===================== static member function and field ==========================
 */
    public static final class Companion {
        private Companion() {
        }
        public /* synthetic */  Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }


        /**
         * Throws if activity is null. Does nothing when FeatureUtil reports shortcuts disabled;
         * otherwise asks the launcher to pin the shortcut, which the user can still decline in the
         * system prompt.
         */
        public final void createPinShortcut(ShadowActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            if (FeatureUtil.isShortcutDisabled()) {
            } else {
                try {
                    ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
                    Intent launchIntent = new Intent("android.intent.action.VIEW");
                    // MainActivity receives bundle_key_main_from set to 1 when it is launched from
                    // this shortcut.
                    launchIntent.putExtra("bundle_key_main_from", 1);
                    launchIntent.setClass(activity, MainActivity.class);

                    ShortcutInfo.Builder labelBuilder = new ShortcutInfo.Builder(activity, "com.kaixin.zouzou.sc_map_tracker").setShortLabel(activity.getString(R.string.map_tracker));
                    ShortcutInfo shortcutInfo = labelBuilder.setLongLabel(activity.getString(R.string.map_tracker)).setIntent(launchIntent).setIcon(Icon.createWithResource(activity, R.mipmap.ic_plan_shortcut)).build();
                    Intrinsics.checkNotNullExpressionValue(shortcutInfo, "Builder(activity, ID_SHO…                 .build()");
                    // The result intent is restricted to this package and wrapped in a broadcast
                    // PendingIntent. The system sends it back only after the pin succeeds.
                    Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(shortcutInfo);
                    pinnedShortcutCallbackIntent.setPackage("com.kaixin.zouzou");
                    PendingIntent successCallBack = PendingIntent.getBroadcast(activity, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
                    shortcutManager.requestPinShortcut(shortcutInfo, (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? PendingIntent.getBroadcast(activity, 0, pinnedShortcutCallbackIntent, 0
                    ) : successCallBack).getIntentSender());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * True only on API 26 or higher, when the default launcher accepts pin requests and no
         * pinned shortcut has the fixed id; any exception gives false.
         */
        public final boolean canPinShortcut(ShadowActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false;
            }
            try {
                ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
                /**
                 * Checks if the launcher supports adding shortcuts to the home screen.
                 * @return {@code true} if the launcher supports pinning shortcuts. Note it returns
                 * {@code false} if the default launcher doesn't support it, even when the other
                 * non-default launchers do.
                 */
                if (!shortcutManager.isRequestPinShortcutSupported()) {
                    return false;
                }
                for (ShortcutInfo info : shortcutManager.getPinnedShortcuts()) {
                    if (Intrinsics.areEqual(info.getId(), "com.kaixin.zouzou.sc_map_tracker")) return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * True only on API 26 or higher when a pinned shortcut carries the fixed id; older
         * versions and errors give false.
         */
        public final boolean hasPinnedShortcut(ShadowActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false;
            }
            try {
                ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
                for (ShortcutInfo info : shortcutManager.getPinnedShortcuts()) {
                    if (Intrinsics.areEqual(info.getId(), "com.kaixin.zouzou.sc_map_tracker"))  return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

}
