// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): a value axis, its range and
// label format.
package f4;

import l4.ValueFormatter;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private final AxisDependency dependency;
    private ValueFormatter valueFormatter;
    private YAxisLabelPosition labelPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawZeroLine;
    private float granularity;
    private Float axisMinimum;
    private Float axisMaximum;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() { return dependency; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(value);
    }

    public void setLabelPosition(YAxisLabelPosition position) { labelPosition = position; }

    public YAxisLabelPosition getLabelPosition() { return labelPosition; }

    public void setDrawZeroLine(boolean enabled) { drawZeroLine = enabled; }

    public boolean isDrawZeroLineEnabled() { return drawZeroLine; }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) { this.granularity = granularity; }

    public float getGranularity() { return granularity; }

    public void setAxisMinimum(float min) { axisMinimum = min; }

    public void setAxisMaximum(float max) { axisMaximum = max; }

    /** The set minimum, or else the given data minimum. */
    public float getAxisMinimum(float dataMin) { return axisMinimum != null ? axisMinimum : dataMin; }

    public float getAxisMaximum(float dataMax) { return axisMaximum != null ? axisMaximum : dataMax; }
}
