// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): round tick values for an axis.
package l4;

import java.util.ArrayList;
import java.util.List;

public final class AxisLabelUtils {
    private AxisLabelUtils() {
    }

    /**
     * About count ticks covering min..max, on a "nice" step (1, 2 or 5 times a power of ten), from
     * the last step at or below min to the first at or above max. Always at least two ticks.
     */
    public static List<Double> computeLabels(double min, double max, int count) {
        List<Double> ticks = new ArrayList<>();
        double range = max - min;
        if (range <= 0) {
            // One value: a tick on each side of it.
            ticks.add(Math.floor(min) - 1);
            ticks.add(Math.floor(min) + 1);
            return ticks;
        }
        count = Math.max(count, 2);
        double raw = range / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double step = (residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1) * magnitude;
        double first = Math.floor(min / step) * step;
        double last = Math.ceil(max / step) * step;
        for (double v = first; v <= last + step / 2; v += step) {
            ticks.add(Math.round(v / step) * step);
        }
        return ticks;
    }
}
