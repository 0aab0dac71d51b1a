// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): a chart's x values (one per
// index; their short labels for the axis) and its lines.
package g4;

import java.util.List;

public class ChartData {
    private final List<String> xValues;
    private List<String> labelXValues;
    private LineData lineData = new LineData();

    public ChartData(List<String> xValues) {
        this.xValues = xValues;
    }

    public List<String> getXValues() {
        return xValues;
    }

    /** Shorter texts for the x axis, one per x value; without them the x values are shown. */
    public void setLabelXValues(List<String> labels) {
        labelXValues = labels;
    }

    public String getAxisLabel(int index) {
        List<String> labels = labelXValues != null && labelXValues.size() == xValues.size() ? labelXValues : xValues;
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }

    public void setLineData(LineData data) {
        lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    /** The smallest and largest value of all lines; 0..0 when there is none. */
    public YRange getYRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : lineData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getValue());
                max = Math.max(max, e.getValue());
            }
        }
        return min > max ? new YRange(0, 0) : new YRange(min, max);
    }

    public static class YRange {
        private final float yMin;
        private final float yMax;

        YRange(float yMin, float yMax) {
            this.yMin = yMin;
            this.yMax = yMax;
        }

        public float getYMin() {
            return yMin;
        }

        public float getYMax() {
            return yMax;
        }
    }
}
