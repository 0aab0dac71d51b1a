// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): what an axis shows and how.
package f4;

import android.graphics.Typeface;

public class AxisBase {
    boolean enabled = true;
    boolean drawGridLines = true;
    boolean drawAxisLine = true;
    int gridColor = 0xff808080;
    int axisLineColor = 0xff808080;
    float axisLineWidth = 1f;
    int labelCount = 6;
    Typeface typeface;
    int textColor = 0xff000000;
    float textSize = 10f;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setGridColor(int color) { gridColor = color; }

    public int getGridColor() { return gridColor; }

    public void setAxisLineColor(int color) { axisLineColor = color; }

    public int getAxisLineColor() { return axisLineColor; }

    public void setAxisLineWidth(float width) { axisLineWidth = width; }

    public float getAxisLineWidth() { return axisLineWidth; }

    public void setLabelCount(int count) { labelCount = count; }

    public int getLabelCount() { return labelCount; }

    public void setTypeface(Typeface typeface) { this.typeface = typeface; }

    public Typeface getTypeface() { return typeface; }

    public void setTextColor(int color) { textColor = color; }

    public int getTextColor() { return textColor; }

    /** In dp. */
    public void setTextSize(float size) { textSize = size; }

    /**
     * Returns the size exactly as set, in dp; this stub's setTextSize stores it unchanged, whereas
     * the library's setter clamps it to 6..24 and converts it to pixels.
     */
    public float getTextSize() { return textSize; }
}
