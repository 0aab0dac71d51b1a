// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): the entries of one line and
// how CombinedChart draws them.
package g4;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import f4.YAxis;
import l4.ValueFormatter;

public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    boolean drawValues = true;
    boolean highlightEnabled = true;
    ValueFormatter valueFormatter;
    int valueTextColor = 0xff000000;
    float valueTextSize = 17f;
    boolean drawHorizontalHighlightIndicator = true;
    boolean drawVerticalHighlightIndicator = true;
    float lineWidth = 1f;
    int color = 0xff8cebff;
    int circleColor = 0xff8cebff;
    int circleColorHole = 0xffffffff;
    float circleRadius = 8f;
    boolean drawCircleHole = true;
    boolean drawCubic;
    Locale locale = Locale.getDefault();
    String unit = "";

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    /**
     * Stored unchanged, in dp; the library's setter converts the size to pixels.
     */
    public void setValueTextSize(float size) { valueTextSize = size; }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { drawHorizontalHighlightIndicator = enabled; }

    public void setDrawVerticalHighlightIndicator(boolean enabled) { drawVerticalHighlightIndicator = enabled; }

    /**
     * Stored unchanged; the library's setter clamps the width to 0.2..10 and converts it to
     * pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    public void setColor(int color) { this.color = color; }

    public void setCircleColor(int color) { circleColor = color; }

    public void setCircleColorHole(int color) { circleColorHole = color; }

    /**
     * Stored unchanged; the library's setter converts the radius to pixels and ignores radii below
     * 1.
     */
    public void setCircleRadius(float radius) { circleRadius = radius; }

    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }

    /** Cubic lines are drawn straight by this stand-in; the flag is kept. */
    public void setDrawCubic(boolean enabled) { drawCubic = enabled; }

    /** The locale value labels are formatted in when no formatter is set. */
    public void setLocale(Locale locale) { this.locale = locale; }

    /** Text put after each value label. */
    public void setUnit(String unit) { this.unit = unit; }

    public String formatValue(float value) {
        String text = valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.format(locale, "%.1f", value);
        return text + unit;
    }

    public int getColor() { return color; }

    public float getLineWidth() { return lineWidth; }

    public int getCircleColor() { return circleColor; }

    public int getCircleColorHole() { return circleColorHole; }

    public float getCircleRadius() { return circleRadius; }

    public boolean isDrawCircleHole() { return drawCircleHole; }

    public boolean isDrawValues() { return drawValues; }

    public int getValueTextColor() { return valueTextColor; }

    public float getValueTextSize() { return valueTextSize; }

    public boolean isDrawHorizontalHighlightIndicator() { return drawHorizontalHighlightIndicator; }

    public boolean isDrawVerticalHighlightIndicator() { return drawVerticalHighlightIndicator; }
}
