package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import calc.StepProcessor;

/**
 * Registers the step sensors for CounterService and hands their events to the StepProcessor.
 */
public class StepSensorHelper {

    /** The sensitivity the service applied last; -1 until the first check. */
    private static int appliedSensitivity = -1;

    /**
     * Registers the step counter, or the step detector where there is no counter. Returns the
     * sensor type registered, its negative when registering failed, or 0 when the device has
     * neither.
     */
    public static int getRegisterType(Context context, SensorEventListener listener) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) {
            return 0;
        }
        int[] types = {Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_STEP_DETECTOR};
        for (int type : types) {
            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor != null) {
                return sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL) ? type : -type;
            }
        }
        return 0;
    }

    /** Registers the accelerometer for software step counting. */
    public static boolean registerLegacy(Context context, SensorEventListener listener) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return sensor != null && sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public static void unregisterSensor(Context context, SensorEventListener listener) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            sm.unregisterListener(listener);
        }
    }

    /** True when the sensitivity differs from the one applied before, and records it. */
    public static synchronized boolean isSensitivityChanged(Context context, int sensitivity) {
        if (sensitivity == appliedSensitivity) {
            return false;
        }
        appliedSensitivity = sensitivity;
        return true;
    }

    /** The sample an event gives, or null when it gives none. */
    public static StepProcessor.StepSample sample(StepProcessor processor, SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_STEP_COUNTER:
                return processor.onCounter(event);
            case Sensor.TYPE_STEP_DETECTOR:
                return processor.onDetector(event);
            case Sensor.TYPE_ACCELEROMETER:
                return processor.onAccelerometer(event);
            default:
                return null;
        }
    }
}
