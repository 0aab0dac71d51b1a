package ttsstep;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import app.tts.GoogleTtsCheck;

/**
 * Checks the steps of the voice engine setup guide: step 1 is done when the Google engine is
 * installed and enabled, step 2 when it has voice data for the language of the app. A step is
 * checked when its page is shown and again whenever the guide comes back to the front.
 */
public class StepController implements TextToSpeech.OnInitListener {

    public interface Listener {
        void onStepChanged(StepState currStep);

        void onStep1Checked(boolean complete);

        void onStep2Checked(boolean complete);
    }

    private final Activity activity;
    private final Listener listener;
    private StepState state = StepState.STEP1;
    /** True from show() until the shown step is found complete. */
    private boolean checking;
    private TextToSpeech tts;

    public StepController(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        state = StepState.STEP1;
        listener.onStepChanged(state);
    }

    public void show() {
        checking = true;
        check();
    }

    public void resume() {
        if (checking) {
            check();
        }
    }

    public void release() {
        checking = false;
        shutdown();
    }

    private void check() {
        if (state == StepState.STEP1) {
            boolean complete = GoogleTtsCheck.isEngineEnabled(activity);
            if (complete) {
                moveTo(StepState.STEP2);
            }
            listener.onStep1Checked(complete);
        } else if (state == StepState.STEP2 && tts == null) {
            // The voice list is known only once the engine is bound; onInit reports the result.
            tts = new TextToSpeech(activity, this, GoogleTtsCheck.GOOGLE_TTS);
        }
    }

    @Override
    public void onInit(int status) {
        TextToSpeech engine = tts;
        Locale locale = activity.getResources().getConfiguration().locale;
        final boolean complete = engine != null && status == TextToSpeech.SUCCESS
                && GoogleTtsCheck.hasVoiceData(engine, locale);
        shutdown();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!checking || state != StepState.STEP2) {
                    return;
                }
                if (complete) {
                    moveTo(StepState.DONE);
                }
                listener.onStep2Checked(complete);
            }
        });
    }

    private void moveTo(StepState next) {
        checking = false;
        state = next;
        listener.onStepChanged(next);
    }

    private void shutdown() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }
}
