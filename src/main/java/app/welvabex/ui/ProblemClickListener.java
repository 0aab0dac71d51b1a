/*
 * Stateless click handler. It calls the problemCallback held by ConfigStore when one is set, and
 * it logs the click under the step 2 completion screen name whether or not a callback ran.
 */
package app.welvabex.ui;

import app.tts.ConfigStore;

import android.view.View;

import callbacks.ProblemCallback;

final class ProblemClickListener implements View.OnClickListener {
    public static final ProblemClickListener INSTANCE = new ProblemClickListener();

    @Override
    public final void onClick(View view) {
        ProblemCallback problemCallback = ConfigStore.getInstance().problemCallback;
        if (problemCallback != null) {
            problemCallback.onProblem();
        }
        ConfigStore.getInstance().logEvent("TTSNotFoundStep2CompleteFragment", "click has problem");
    }
}
