// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): the drawing area of a chart,
// inside offsets left for the axis labels.
package l4;

public class ViewPortHandler {
    private float width;
    private float height;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;

    public void setChartDimens(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public float getOffsetLeft() { return offsetLeft; }

    public float getOffsetTop() { return offsetTop; }

    public float getOffsetRight() { return offsetRight; }

    public float getOffsetBottom() { return offsetBottom; }

    public float contentLeft() { return offsetLeft; }

    public float contentRight() { return width - offsetRight; }

    public float contentTop() { return offsetTop; }

    public float contentBottom() { return height - offsetBottom; }

    public float contentWidth() { return contentRight() - contentLeft(); }

    public float contentHeight() { return contentBottom() - contentTop(); }
}
