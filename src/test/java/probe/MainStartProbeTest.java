package probe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import steptracker.stepcounter.pedometer.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainStartProbeTest {
    static void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(v.getClass().getSimpleName()).append(": ").append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb);
        }
    }

    static void tree(View v, String ind) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup && ind.length() < 40) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        try {
            c.setup();
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            throw t;
        }
        View decor = c.get().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        StringBuilder sb = new StringBuilder();
        dump(c.get().getWindow().getDecorView(), sb);
        System.out.println("SCREEN:\n" + sb);
        for (int t = 1; t < 4; t++) {
            try {
                c.get().tabLayout.getTabAt(t).select();
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 1080, 1920);
                ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                sb = new StringBuilder();
                dump(decor, sb);
                System.out.println("TAB " + t + ":\n" + sb);
            } catch (Throwable e) {
                System.out.println("TAB " + t + " FAILED");
                e.printStackTrace(System.out);
            }
        }
    }
}
