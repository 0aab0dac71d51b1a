package probe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    static void dump(View v, String ind, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        sb.append(ind).append(v.getClass().getSimpleName()).append(" ").append(id);
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ", sb);
    }

    void probe(Class<? extends Activity> c, Intent extras) {
        StringBuilder sb = new StringBuilder("=== " + c.getSimpleName() + "\n");
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
            if (extras != null) i.putExtras(extras);
            Activity a = Robolectric.buildActivity(c, i).setup().get(); last = a;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            dump(a.getWindow().getDecorView(), "", sb);
            sb.append("finishing=").append(a.isFinishing()).append('\n');
            Intent n;
            while ((n = shadowOf(a).getNextStartedActivity()) != null) sb.append("started ").append(n).append(" ").append(n.getExtras()).append('\n');
            Intent s;
            while ((s = shadowOf(a).getNextStartedService()) != null) sb.append("service ").append(s).append('\n');
        } catch (Throwable t) {
            sb.append("EXC ").append(t).append('\n');
            for (StackTraceElement e : t.getStackTrace()) if (!e.getClassName().startsWith("org.robolectric") && !e.getClassName().startsWith("java") && !e.getClassName().startsWith("sun") && !e.getClassName().startsWith("org.junit")) sb.append("   ").append(e).append('\n');
            Throwable cause = t.getCause();
            if (cause != null) { sb.append("CAUSE ").append(cause).append('\n'); for (StackTraceElement e : cause.getStackTrace()) sb.append("   ").append(e).append('\n'); }
        }
        System.out.println(sb);
    }

    Activity last;
    void probeClick(Class<? extends Activity> c, Intent extras, String... ids) {
        probe(c, extras);
        for (String id : ids) {
            StringBuilder sb = new StringBuilder("--- click " + id + "\n");
            try {
                int rid = last.getResources().getIdentifier(id, "id", last.getPackageName());
                last.findViewById(rid).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                dump(last.getWindow().getDecorView(), "", sb);
                sb.append("finishing=").append(last.isFinishing()).append('\n');
                Intent n;
                while ((n = shadowOf(last).getNextStartedActivity()) != null) sb.append("started ").append(n).append(" ").append(n.getExtras()).append('\n');
            } catch (Throwable t) { sb.append("EXC ").append(t).append('\n'); for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().indexOf("robolectric") < 0 && !e.getClassName().startsWith("java")) sb.append("   ").append(e).append('\n'); }
            System.out.println(sb);
        }
    }
    @Test public void shareMore() { probeClick(steptracker.stepcounter.pedometer.ShareReportActivity.class, null, "iv_more"); }
    @Test public void shareAct() { probeClick(steptracker.stepcounter.pedometer.activity.ShareActivity.class, null, "btn_share"); }
    @Test public void workout0() { Intent i = new Intent(); i.putExtra("key_pos", 0); probe(steptracker.stepcounter.pedometer.activity.WorkoutActivity.class, i); }
    @Test public void ach1() { Intent i = new Intent(); i.putExtra("key_item_type", 1); probe(steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity.class, i); }
    @Test public void ach0() { Intent i = new Intent(); i.putExtra("key_item_type", 0); probe(steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity.class, i); }
    @Test public void achDebugClick() { probeClick(steptracker.stepcounter.pedometer.external.achievement.activity.DebugShowAchievementActivity.class, null, "btn_show_achieve_page"); }
    @Test public void debugDailyClick() { probe(steptracker.stepcounter.pedometer.dailyworkout.activity.DebugDailyAllExerciseActivity.class, null); }
    @Test public void planPrepareClick() { probe(steptracker.stepcounter.pedometer.PlanPrepareActivity.class, null); try { androidx.recyclerview.widget.RecyclerView rv = last.findViewById(com.kaixin.zouzou.R.id.rv_list); rv.findViewHolderForAdapterPosition(0).itemView.performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); StringBuilder sb = new StringBuilder("--- clicked plan 0\n"); dump(last.getWindow().getDecorView(), "", sb); Intent n; while ((n = shadowOf(last).getNextStartedActivity()) != null) sb.append("started ").append(n).append(" ").append(n.getExtras()).append('\n'); System.out.println(sb);} catch (Throwable t) { System.out.println("EXC " + t); } }
}
