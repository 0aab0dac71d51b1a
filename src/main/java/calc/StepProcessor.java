package calc;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;

import debug.DebugLogHelper;

/**
 * Turns step-counter, step-detector and accelerometer events into step samples for CounterService.
 * Hardware samples carry the counter reading; software samples (from the accelerometer, sensor
 * type 1) carry counterValue -1 and the steps detected since the previous sample.
 */
public class StepProcessor {

    /** Shortest time between two software-detected steps. */
    private static final long MIN_STEP_INTERVAL_MS = 250L;
    /** Longest duration credited to one software sample. */
    private static final long MAX_SOFT_INTERVAL_MS = 2000L;

    private int sensorType;
    private float stepStride = 2.96F;
    private boolean rawSensorMode = true;

    private int lastCounter;
    private long lastCounterTime = -1;
    private int detectorCount = 0;
    private final StringBuilder hardLog = new StringBuilder();

    private float gravity = SensorManager.GRAVITY_EARTH;
    private boolean aboveThreshold = false;
    private long lastSoftStepTime = -1;
    private int softSteps = 0;
    private float lastPeak = 0F;

    public StepProcessor(int savedCounter) {
        this.lastCounter = savedCounter;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setStepStride(float stepStride) {
        if (stepStride > 0) {
            this.stepStride = stepStride;
        }
    }

    public void setRawSensorMode(boolean rawSensorMode) {
        this.rawSensorMode = rawSensorMode;
    }

    /** True when steps come from the accelerometer, because the device has no step sensor. */
    public boolean isSoftMode() {
        return sensorType == 1;
    }

    /** The step-counter reading of the event, or the detector steps counted so far. */
    public int getHardStep(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            return (int) event.values[0];
        }
        return detectorCount;
    }

    /** Returns the log gathered since the last call and clears it. */
    public synchronized String takeHardLog() {
        String log = hardLog.toString();
        hardLog.setLength(0);
        return log;
    }

    public String getSoftLog(Context context) {
        return "soft steps " + softSteps + ", threshold " + stepStride + ", peak " + lastPeak
                + ", gravity " + gravity;
    }

    /** A step-counter event: the delta from the previous reading. */
    public synchronized StepSample onCounter(SensorEvent event) {
        int counter = (int) event.values[0];
        long time = eventTimeMs(event);
        if (lastCounter < 0) {
            lastCounter = counter;
        }
        int elapsed = lastCounterTime < 0 ? 0 : (int) Math.max(0, time - lastCounterTime);
        StepSample sample = new StepSample(counter, counter - lastCounter, elapsed);
        hardLog.append("counter ").append(counter).append(" delta ").append(sample.stepDelta)
                .append(" in ").append(elapsed).append(" ms, detector ").append(detectorCount);
        lastCounter = counter;
        lastCounterTime = time;
        return sample;
    }

    /**
     * A step-detector event. When the detector is the registered step sensor it gives a sample with
     * a running count; when it only runs beside the counter, it is counted for the log.
     */
    public synchronized StepSample onDetector(SensorEvent event) {
        detectorCount++;
        if (sensorType != Sensor.TYPE_STEP_DETECTOR) {
            return null;
        }
        if (lastCounter < 0) {
            lastCounter = 0;
        }
        long time = eventTimeMs(event);
        int elapsed = lastCounterTime < 0 ? 0 : (int) Math.max(0, time - lastCounterTime);
        int counter = lastCounter + 1;
        StepSample sample = new StepSample(counter, 1, elapsed);
        lastCounter = counter;
        lastCounterTime = time;
        return sample;
    }

    /**
     * An accelerometer event: a step is a rise of the acceleration above gravity by more than the
     * stride threshold, at least MIN_STEP_INTERVAL_MS after the previous step.
     */
    public synchronized StepSample onAccelerometer(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
        // slow low-pass filter follows gravity and the sensor's offset
        gravity = gravity * 0.9F + magnitude * 0.1F;
        float rise = magnitude - gravity;
        long now = eventTimeMs(event);
        if (!aboveThreshold) {
            if (rise > stepStride) {
                aboveThreshold = true;
                lastPeak = rise;
            }
            return null;
        }
        if (rise > lastPeak) {
            lastPeak = rise;
        }
        if (rise > 0) {
            return null;
        }
        // the rise has ended: one step, unless it came too soon after the previous one
        aboveThreshold = false;
        if (lastSoftStepTime >= 0 && now - lastSoftStepTime < MIN_STEP_INTERVAL_MS) {
            DebugLogHelper.post(now, lastPeak, "too soon after " + (now - lastSoftStepTime) + " ms");
            return null;
        }
        long elapsed = lastSoftStepTime < 0 ? MIN_STEP_INTERVAL_MS : now - lastSoftStepTime;
        lastSoftStepTime = now;
        softSteps++;
        return new StepSample(-1, 1, (int) Math.min(elapsed, MAX_SOFT_INTERVAL_MS));
    }

    private long eventTimeMs(SensorEvent event) {
        return rawSensorMode ? event.timestamp / 1000000L : SystemClock.elapsedRealtime();
    }

    /**
     * One sample: counterValue is the hardware counter reading (-1 for software steps), stepDelta
     * the steps since the previous sample and elapsedMs the time they took. The service fills in
     * the time spent without steps before it.
     */
    public static class StepSample {
        public int counterValue;
        public int stepDelta;
        public int elapsedMs;
        public int zeroTimeDelta;
        public int zeroTimeTotal;

        public StepSample(int counterValue, int stepDelta, int elapsedMs) {
            this.counterValue = counterValue;
            this.stepDelta = stepDelta;
            this.elapsedMs = elapsedMs;
        }
    }
}
