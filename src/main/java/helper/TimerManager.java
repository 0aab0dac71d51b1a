package helper;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import events.TimerEvent;

/**
 * The clock of the exercise screens: while started it posts a TimerEvent on the bus every second.
 */
public class TimerManager {
    private static final TimerManager instance = new TimerManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int tick;
    private boolean running;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            tick++;
            EventBus.getDefault().post(new TimerEvent(tick));
            handler.postDelayed(this, 1000);
        }
    };

    public static TimerManager getInstance() {
        return instance;
    }

    public void start() {
        stop();
        running = true;
        tick = 0;
        handler.postDelayed(ticker, 1000);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(ticker);
    }

    /** Starts the current second again, so the next tick comes a full second from now. */
    public void resetTimer() {
        if (!running) return;
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
    }
}
