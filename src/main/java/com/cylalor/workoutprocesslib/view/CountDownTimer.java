/*
 * start fixes an absolute stop time and posts the tick runnable to a main-looper handler. Each
 * tick works out the time left from elapsedRealtime instead of counting intervals, so a late post
 * does not shift the end. The running flag, read by every tick, is what pause and cancel clear to
 * end the chain.
 */
package com.cylalor.workoutprocesslib.view;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down a time on the main thread, telling its listener the time left every interval and
 * once at the end. pause keeps the time left, so a later start goes on from there; cancel starts
 * over.
 */
public class CountDownTimer {
    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisLeft;
    private long stopTime;
    private boolean running;
    private TickListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Example: 10000 ms with a 1000 ms interval, started at t=0, gives stopTime 10000. A
            // tick at t=3005 reports 6995 and reposts after 1000 ms. Once 400 ms remain, the next
            // post waits only 400 ms, so onFinish lands at stopTime.
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                millisLeft = 0;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(left);
            }
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    public CountDownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
        this.millisLeft = millisInFuture;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Ignoring a second start keeps the stop time and stops a second tick chain from being
        // posted.
        if (running) {
            return;
        }
        running = true;
        stopTime = SystemClock.elapsedRealtime() + millisLeft;
        handler.post(tick);
    }

    public void pause() {
        if (running) {
            // The time left is saved only while running. After onFinish millisLeft is 0, so a
            // later start finishes at once until cancel restores the full time.
            millisLeft = Math.max(0, stopTime - SystemClock.elapsedRealtime());
        }
        running = false;
        handler.removeCallbacks(tick);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
        millisLeft = millisInFuture;
    }

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
