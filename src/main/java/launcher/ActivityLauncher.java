/*
 * Builds an explicit intent for the target activity, puts the key/value pairs into it as extras
 * through BundleUtils, and starts the activity either plainly or for a result.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;

import bundle.BundleUtils;
import kotlin.Pair;

/**
 * Starts an activity with the given key/value pairs as its extras.
 */
public final class ActivityLauncher {
    /**
     * Private, so the class is used only through its static helpers.
     */
    private ActivityLauncher() {
    }

    public static void start(Activity activity, Class<? extends Activity> target, Pair<String, ?>[] extras) {
        activity.startActivity(createIntent(activity, target, extras));
    }

    /**
     * The requestCode comes back to the calling activity's onActivityResult.
     */
    public static void startForResult(Activity activity, Class<? extends Activity> target, int requestCode, Pair<String, ?>[] extras) {
        activity.startActivityForResult(createIntent(activity, target, extras), requestCode);
    }

    private static Intent createIntent(Activity activity, Class<? extends Activity> target, Pair<String, ?>[] extras) {
        Intent intent = new Intent(activity, target);
        intent.putExtras(BundleUtils.of(extras));
        return intent;
    }
}
