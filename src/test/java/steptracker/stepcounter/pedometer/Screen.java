/*
 * Helpers that walk an activity's view tree as a user would see it, looking only at views whose
 * isShown is true. mainOnTab builds MainActivity, lets it settle, clicks a tab through the first
 * shown TabLayout and settles again. texts, find and findText each recurse depth-first from the
 * given root, and the search methods stop at the first match.
 */
package steptracker.stepcounter.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests read off a screen: its visible texts and its views of a type. */
public final class Screen {

    /** MainActivity as the app starts it, on the given tab. */
    public static MainActivity mainOnTab(int tab) {
        // Two seconds of main-looper time after setup, and again after the tab click, let delayed
        // loading and layout finish; if no TabLayout is shown, find returns null and this line
        // throws.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        find(main.getWindow().getDecorView(), TabLayout.class).getTabAt(tab).view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    /** The visible texts, with digit grouping taken out of numbers. */
    public static String texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Joins the texts with | and drops a comma, period, no-break space or space that sits
        // between a digit and three more digits, so 12,345 becomes 12345.
        return String.join("|", texts).replaceAll("(\\d)[,.\u00a0 ](\\d\\d\\d)", "$1$2");
    }

    private static void collect(View view, List<String> texts) {
        // isShown checks every ancestor, so returning here skips the whole hidden subtree; empty
        // TextViews are still added, unlike in AppStartTest.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static <T> T find(View view, Class<T> type) {
        // A view of the right type that is not shown is passed over, but its children are still
        // searched; the first shown match in depth-first order wins, and the result is null if
        // there is none.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view with this text. */
    public static TextView findText(View view, String text) {
        // Only an exact match of the whole text counts.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Screen() {
    }
}
