package app.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Unit conversions (kg/lb, cm/inch, km/mile, oz/ml) and the step metrics of the user: stride
 * length in cm, duration of one step in seconds and body weight in kg, from which distance, time,
 * speed and calories of a number of steps are worked out.
 */
public class UnitConverter {

    private static final float LB_PER_KG = 2.2046226218488f;
    private static final float CM_PER_INCH = 2.54f;
    private static final float KM_PER_MILE = 1.609344f;
    private static final float ML_PER_OZ = 29.5735f;
    /** kcal burnt per kg of body weight and km walked. */
    private static final double KCAL_PER_KG_KM = 1.036;

    private static UnitConverter instance;

    private float strideCm = 70.0f;
    private float stepSeconds = 0.5f;
    private float weightKg = 70.0f;

    /** Distance (km), time (s), speed (km/h) and calories (kcal) of a number of steps. */
    public static class StatsRow {
        public double calories;
        public double distance;
        public double time;
        public double speed;
    }

    private UnitConverter(Context context) {
        float stride = StepUtils.getStrideCm(context);
        float weight = StepUtils.getWeight(context);
        if (StepUtils.getMetricFlag(context) != 0) {
            stride = inchToCm(stride);
        }
        if (StepUtils.getUnitCode(context) != 0) {
            weight = lbToKg(weight);
        }
        setStepMetrics(stride, StepUtils.getStepDuration(context), weight);
    }

    public static synchronized UnitConverter getInstance(Context context) {
        if (instance == null) {
            instance = new UnitConverter(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void setStepMetrics(float strideCm, float stepSeconds, float weightKg) {
        if (strideCm > 0) {
            this.strideCm = strideCm;
        }
        if (stepSeconds > 0) {
            this.stepSeconds = stepSeconds;
        }
        if (weightKg > 0) {
            this.weightKg = weightKg;
        }
    }

    public void updateStepParams(float strideCm, float stepSeconds, float weightKg) {
        setStepMetrics(strideCm, stepSeconds, weightKg);
    }

    public void setConfig(float strideCm, float stepSeconds, float weightKg) {
        setStepMetrics(strideCm, stepSeconds, weightKg);
    }

    /** Kilometres walked in the given steps. */
    public synchronized float stepsToDistance(int steps) {
        return steps * strideCm / 100000.0f;
    }

    public double stepsToKm(int steps) {
        return stepsToDistance(steps);
    }

    public float convertSteps(int steps) {
        return stepsToDistance(steps);
    }

    /**
     * Works out the stats of steps walked in seconds; with no time given, the time comes from the
     * duration of one step.
     */
    public synchronized StatsRow calculate(int steps, int seconds) {
        StatsRow row = new StatsRow();
        row.distance = stepsToDistance(steps);
        row.time = seconds > 0 ? seconds : steps * (double) stepSeconds;
        row.speed = row.time > 0 ? row.distance / (row.time / 3600.0) : 0;
        row.calories = KCAL_PER_KG_KM * weightKg * row.distance;
        return row;
    }

    public static float kgToLb(float kg) {
        return kg * LB_PER_KG;
    }

    /** Pounds to kilograms: the health and workout screens call lbToKg by this name. */
    public static float kgToLbs(float lb) {
        return lbToKg(lb);
    }

    public static float lbToKg(float lb) {
        return lb / LB_PER_KG;
    }

    /** Kilograms to pounds: the health screen calls kgToLb by this name. */
    public static float lbsToKg(float kg) {
        return kgToLb(kg);
    }

    public static float toKilograms(float lb) {
        return lbToKg(lb);
    }

    public static float convertWeight(float lb) {
        return lbToKg(lb);
    }

    public static float cmToInch(float cm) {
        return cm / CM_PER_INCH;
    }

    public static float cmToInches(float cm) {
        return cmToInch(cm);
    }

    public static float inchToCm(float inch) {
        return inch * CM_PER_INCH;
    }

    public static float toMetric(float inch) {
        return inchToCm(inch);
    }

    public static float kmToMiles(float km) {
        return km / KM_PER_MILE;
    }

    public static float toMiles(float km) {
        return kmToMiles(km);
    }

    public static float toImperial(float km) {
        return kmToMiles(km);
    }

    public static float milesToKm(float miles) {
        return miles * KM_PER_MILE;
    }

    public static float toKilometers(float miles) {
        return milesToKm(miles);
    }

    public static float convertDistance(float miles) {
        return milesToKm(miles);
    }

    public static float ozToMl(float oz) {
        return oz * ML_PER_OZ;
    }

    /** Rounds half up to one decimal, as weights are shown. */
    public static float roundWeight(float weight) {
        return new BigDecimal(Float.toString(weight)).setScale(1, RoundingMode.HALF_UP).floatValue();
    }

    public static float roundToOneDecimal(float value) {
        return roundWeight(value);
    }

    public static float toDisplayValue(float value) {
        return roundWeight(value);
    }

    /** A whole count with the grouping of the default locale, e.g. "12,345". */
    public static String formatCount(String count) {
        try {
            return NumberFormat.getIntegerInstance().format(Long.parseLong(count.trim()));
        } catch (NumberFormatException e) {
            return count;
        }
    }
}
