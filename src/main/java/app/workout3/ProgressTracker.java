/*
 * Drives a progress value from 0 to 100 and reports it to a listener, mixing timed fake steps with
 * real download and unzip fractions. What-0 messages, started by start, move toward 20 once a
 * second. What-1 messages, started by startTrickle, trickle within a 20-point band every half
 * second. Download and unzip calls halt the fake steps and map their real fraction onto the later
 * bands. Timed steps run on the looper of the handler passed in.
 */
package app.workout3;

import android.os.Handler;
import android.os.Message;

public class ProgressTracker {
    public interface ProgressListener {

        public void onProgress(int progress);
    }

    /**
     * Set by start and never cleared; it raises the trickle and download bands by 20.
     */
    private boolean startedFlag = false;

    /**
     * While true, pending what-0 steps do nothing. start clears it; stop, onDownloadProgress and
     * onUnzipProgress set it.
     */
    private boolean stopped = true;

    /**
     * While false, what-1 trickle steps end; startTrickle sets it.
     */
    private boolean ticking = false;

    private int progress = 0;

    private Handler handler;

    private ProgressListener listener;

    public ProgressTracker(Handler sHandler, ProgressListener l) {
        listener = l;
        // The handler runs on the supplied handler's looper, so timed steps run on that thread
        // while the synchronized public methods may be called from others.
        handler = new Handler(sHandler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (stopped) {
                            break;
                        }
                        // Steps 1 to 3 give 6, 13 and 20; for example 2 / 3 * 20 = 13.3, truncated
                        // to 13. Step 4 calls stop, which holds progress at 20.
                        if (msg.arg1 > 3) {
                            stop();
                        } else {
                            if (msg.arg1 <= 0) {
                                setProgress(0);
                            } else {
                                setProgress((int) (msg.arg1 / 3.0f * 20.0f));
                            }
                            Message message = new Message();
                            message.what = 0;
                            message.arg1 = msg.arg1 + 1;
                            if (handler == null) {
                                return;
                            }
                            handler.sendMessageDelayed(message, 1000);
                        }
                        break;
                    case 1:
                        // The trickle runs for steps 1 to 6, adding about 3.3 points each. Step 3
                        // gives 3 / 6 * 20 = 10, plus 20 once start has run, so 30.
                        if (msg.arg1 > 6 || !ticking) {
                            return;
                        }
                        if (msg.arg1 <= 0) {
                            setProgress(startedFlag ? 20 : 0);
                        } else {
                            setProgress(
                                (int) (msg.arg1 / 6.0f * 20.0f) + (startedFlag ? 20
                                                                               : 0));
                        }
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = msg.arg1 + 1;
                        if (handler == null) {
                            return;
                        }
                        handler.sendMessageDelayed(message, 500);
                        break;
                }
            }
        };
    }

    private void setProgress(int msgProgress) {
        // Negative values are ignored and values above 100 are clamped, so the listener only sees
        // 0 to 100.
        if (msgProgress < 0) {
            return;
        }
        if (msgProgress > 100) {
            msgProgress = 100;
        }
        this.progress = msgProgress;
        if (listener != null) listener.onProgress(msgProgress);
    }

    public synchronized void complete() {
        if (handler != null) {
            // Clears both timed chains so no later step can overwrite the final 100.
            handler.removeCallbacksAndMessages(null);
        }

        setProgress(100);
    }

    public synchronized void stop() {
        this.stopped = true;
        // Sets progress to 20 and drops pending what-0 steps; a running trickle chain is not
        // removed here.
        setProgress(20);
        if (handler != null) handler.removeMessages(0);
    }

    public int getProgress() {
        return progress;
    }

    public synchronized void start() {
        stopped = false;
        startedFlag = true;
        Message message = new Message();
        message.what = 0;
        message.arg1 = 1;

        if (handler != null) {
            handler.sendMessageDelayed(message, 1000);
        }
    }

    public synchronized void startTrickle() {
        ticking = true;
        Message message = new Message();
        message.what = 1;
        message.arg1 = 1;
        if (handler != null) {
            handler.sendMessageDelayed(message, 1000);
        }
    }

    /**
     * A positive fraction cancels the trickle. After start it maps onto 40 to 80: 0.5 gives 0.5 *
     * 40 + 20 + 20 = 60. Without start it maps onto 20 to 80: 0.5 gives 50. A zero or negative
     * fraction still sets stopped.
     */
    public synchronized void onDownloadProgress(float progress) {
        stopped = true;
        if (progress <= 0) return;
        if (ticking) {
            ticking = false;
            if (handler != null) handler.removeMessages(1);
        }
        setProgress((int) (progress * (startedFlag ? 40 : 60) +
      (startedFlag ? 20 : 0) + 20));
    }

    public synchronized void onUnzipProgress(float progress) {
        stopped = true;
        ticking = false;
        if (progress < 0) return;
        // Maps the unzip fraction onto 80 to 100; 0.5 gives 90.
        setProgress((int) (progress * 20 + 100 - 20));
    }
}
