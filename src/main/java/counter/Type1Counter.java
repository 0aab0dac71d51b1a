package counter;

import android.content.Context;
import android.os.SystemClock;

import com.zaldadex.pedometer.stepcounter.counter.type1.Type1;

import app.util.StepUtils;

/**
 * Software step counting through the native Type1 library (only when Type1.enabled()): g() gives
 * the steps counted since start; takeSteps hands on the steps not taken before.
 */
public class Type1Counter extends Type1 {

    private float takenSteps = 0F;
    private long lastTakeTime = 0L;
    private long lastTakeSpan = 0L;
    private boolean started = false;

    public synchronized void start(Context context) {
        if (!started) {
            init(StepUtils.getSensitivity(context));
            started = true;
            takenSteps = 0F;
            lastTakeTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (started) {
            deInit();
            started = false;
        }
    }

    /** Restarts the native counter with the current sensitivity, keeping what was taken. */
    public synchronized void updateSensitivity(Context context) {
        if (started) {
            float pending = g() - takenSteps;
            deInit();
            init(StepUtils.getSensitivity(context));
            takenSteps = -pending;
        }
    }

    /** Steps counted since the last take, marking them taken. */
    public synchronized long takeSteps() {
        long steps = peekSteps();
        if (steps > 0) {
            takenSteps += steps;
            long now = SystemClock.elapsedRealtime();
            lastTakeSpan = now - lastTakeTime;
            lastTakeTime = now;
        }
        return steps;
    }

    /** Steps counted since the last take, leaving them untaken. */
    public synchronized long peekSteps() {
        if (!started) {
            return 0;
        }
        return (long) (g() - takenSteps);
    }

    /** Milliseconds over which the steps last taken were counted. */
    public synchronized long getElapsed() {
        return lastTakeSpan;
    }
}
