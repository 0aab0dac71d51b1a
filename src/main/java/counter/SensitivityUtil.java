package counter;

/**
 * Maps the step sensitivity setting (1 low to 5 high, 2 by default) to the acceleration rise, in
 * m/s², that software step counting takes as a step.
 */
public class SensitivityUtil {

    private static final float[] STRIDES = {3.70F, 2.96F, 2.37F, 1.90F, 1.52F};

    /** The threshold for a sensitivity, or -1 for a value outside 1..5. */
    public static float toStride(int sensitivity) {
        if (sensitivity < 1 || sensitivity > STRIDES.length) {
            return -1F;
        }
        return STRIDES[sensitivity - 1];
    }
}
