package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaixin.zouzou.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.today.RestFragment;
import app.today.WarmUpFragment;
import app.tts.ConfigFlags;
import app.tts.TtsManager;
import app.tts.TtsPrefs;

/** The first routine (six 30 s stretches) runs stretch, rest, stretch on its own and opens the summary. */
@RunWith(RobolectricTestRunner.class)
public class StretchActivityTest {

    static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /** A voice engine is saved and has answered (Robolectric's TextToSpeech): tips go to it. */
    public static TextToSpeech voiceEngine(Application app) {
        TtsPrefs.INSTANCE.setEngineName("com.google.android.tts");
        TtsManager.getInstance(app).silent = true;
        TextToSpeech engine = TtsManager.getInstance(app).getOrInitTts();
        ConfigFlags.getInstance().setTtsReady(app, true);
        return engine;
    }

    /** Each stretch shows its name and picture; the routine then opens the summary. */
    static void runsToTheSummary(Application app) {
        StretchActivity a = Robolectric.buildActivity(StretchActivity.class,
                new Intent(app, StretchActivity.class).putExtra("key_type", 0)).setup().get();
        seconds(1);
        Fragment page = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(page instanceof WarmUpFragment);
        Set<String> names = new HashSet<>();
        boolean rested = false;
        for (int i = 0; i < 400 && !a.isFinishing(); i++) {
            page = a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            rested |= page instanceof RestFragment;
            if (page instanceof WarmUpFragment) {
                // the exercise library's texts go through WorkoutUtils.cleanText, whose hidden
                // replacement puts a line break between the letters
                names.add(((TextView) a.findViewById(R.id.tv_title)).getText().toString().replace("\n", ""));
                assertNotNull(((ImageView) a.findViewById(R.id.iv_preview)).getDrawable());
            }
            seconds(1);
        }
        assertTrue(rested && a.isFinishing());
        assertEquals(new HashSet<>(Arrays.asList("Marching in Place", "Arm Circles", "Shoulder Rolls",
                "Side Stretch", "Leg Swings", "Calf Stretch")), names);
        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals(TitleLessContainerActivity.class.getName(), summary.getComponent().getClassName());
    }

    @Test
    public void routineRunsToTheSummary() {
        runsToTheSummary(RuntimeEnvironment.getApplication());
    }

    /** With a voice engine the coach speaks each stretch and the routine still ends (it looped after the first rest). */
    @Test
    public void withAVoiceEngineTheRoutineIsSpokenAndEnds() {
        Application app = RuntimeEnvironment.getApplication();
        TextToSpeech engine = voiceEngine(app);
        runsToTheSummary(app);
        assertTrue(shadowOf(engine).getSpokenTextList().toString().replace("\n", "").contains("calf stretch"));
        TtsManager.getInstance(app).releaseTts();
    }

    @Test
    public void pausedRoutineWaitsForResume() {
        Application app = RuntimeEnvironment.getApplication();
        StretchActivity a = Robolectric.buildActivity(StretchActivity.class,
                new Intent(app, StretchActivity.class).putExtra("key_type", 0)).setup().get();
        seconds(2);
        a.findViewById(R.id.iv_pause).performClick();
        seconds(600);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_resume).performClick();
        seconds(600);
        assertTrue(a.isFinishing());
    }

    /** Receivers of the routine's updates, as the app's local broadcasts hold them. */
    static int updateReceivers(Application app) {
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mActions");
        List<?> receivers = actions.get("com.kaixin.zouzou.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        return receivers == null ? 0 : receivers.size();
    }

    /** Each rest page stops taking the routine's updates once it is gone. */
    @Test
    public void theRestPagesLeaveNoReceiverBehind() {
        Application app = RuntimeEnvironment.getApplication();
        int before = updateReceivers(app);
        ActivityController<StretchActivity> routine = Robolectric.buildActivity(StretchActivity.class,
                new Intent(app, StretchActivity.class).putExtra("key_type", 0)).setup();
        for (int i = 0; i < 400 && !routine.get().isFinishing(); i++) {
            seconds(1);
        }
        routine.pause().stop().destroy();
        assertEquals(before, updateReceivers(app));
    }
}
