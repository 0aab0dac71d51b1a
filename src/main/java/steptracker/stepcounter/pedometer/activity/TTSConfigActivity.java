/*
 * Opens container page 3 with a boolean flag, and on the TTS engine result clears the saved voice
 * and speaks a test tip.
 */
package steptracker.stepcounter.pedometer.activity;

import app.tts.TtsManager;

import android.content.Context;
import android.content.Intent;

import com.kaixin.zouzou.R;

import app.util.StepUtils;

public class TTSConfigActivity extends ContainerActivity {

    public static void start(Context context, boolean z) {
        Intent intent = new Intent(context, TTSConfigActivity.class);
        ContainerActivity.putPayExtras(context, intent, 3, z);
        StepUtils.startActivitySafe(context, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns only when neither the request code is 1002 nor the result code is 1003; request
        // 1002 with any result code goes on.
        if (requestCode != 1002 && resultCode != 1003) {
            return;
        } else {
            // TtsManager decides whether the result was handled; only then is the test sentence
            // spoken.
            if (TtsManager.getInstance(this).onEngineActivityResult(this, requestCode, resultCode, intent)) {
                TtsManager.clearSavedVoice(this);
                String string = getString(R.string.ttslib_test_result_tip);
                TtsManager.getInstance(this).speakText(string);
            }
        }
    }
}
