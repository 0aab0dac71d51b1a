package workout;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers of the exercise screens.
 */
public class WorkoutUtils {

    /** Locks the screen to portrait while locked is true; false lets it follow the sensor again. */
    public static void setOrientationLocked(boolean locked, Activity activity) {
        if (activity == null) return;
        activity.setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Hides the status bar. */
    public static void setWindowFlags(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
