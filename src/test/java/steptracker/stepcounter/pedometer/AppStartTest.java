/*
 * Starts the app the way the launcher would and checks that it reaches a usable main screen. The
 * launcher activity is looked up from the package manager's launch intent rather than named in the
 * test. It is run with the main looper advanced ten seconds so the splash flow's delayed work can
 * start the next activity, and that intent must name MainActivity. Each tab is then clicked in
 * turn; its visible non-empty texts are printed and the whole window is rendered to a PNG, which
 * needs native graphics mode. A second test feeds a denied permission result straight into
 * MainActivity and expects the settings dialog.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.kaixin.zouzou.R;

import app.ui.GoToSettingsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, as the user starts the app: the manifest's Application and launcher activity, the
 * splash flow running on to MainActivity, and its four tabs. Also the README's start command: it
 * prints what each tab shows and writes a PNG of it to target/start-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void theSplashHandsOnToMainActivityWhoseTabsShowTheirContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the class named by the launch intent's component, so the test follows whatever
        // the manifest marks as launcher; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // Reads the intent the splash started instead of letting Robolectric launch it, then
        // builds MainActivity from that same intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Clicking the tab's own view takes the same path as a user tap; the one-second idle
            // lets the tab's content load and lay out before it is read.
            tabs.getTabAt(i).view.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<String> texts = new ArrayList<>();
            collectTexts(main.getWindow().getDecorView(), texts);
            System.out.println("Tab " + i + " (" + tabs.getTabAt(i).getText() + "): " + texts);
            // Writes start-0.png through start-3.png under target, relative to the test's working
            // directory.
            writePng(main.getWindow().getDecorView(), new File("target/start-" + i + ".png"));
            assertEquals(i, tabs.getSelectedTabPosition());
            // Requires at least three non-empty visible texts in the whole window for each tab.
            assertTrue(texts.size() > 2);
        }
    }

    @Test
    public void aDeniedActivityPermissionThatCannotBeAskedAgainOffersTheSettingsDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Delivers the result directly, as the system would after the permission prompt: request
        // code 300 with PERMISSION_DENIED (-1) for ACTIVITY_RECOGNITION.
        main.onRequestPermissionsResult(300, new String[]{"android.permission.ACTIVITY_RECOGNITION"}, new int[]{-1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GoToSettingsDialog);
        assertTrue(dialog.isShowing());
    }

    /**
     * Walks the tree depth-first. isShown is false for any view under a hidden ancestor, so a
     * hidden branch is cut off at its root; empty TextViews are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // The bitmap takes the root's laid-out size; createBitmap rejects a zero width or height,
        // so the root must already have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
