// Part of the chart stand-in (shrunk packages e4, f4, g4, j4, l4): maps values (x index, y) to
// pixels and back for the chart's current viewport.
package l4;

public class Transformer {
    private final ViewPortHandler viewPort;
    private float xMin;
    private float xRange = 1;
    private float yMin;
    private float yRange = 1;

    public Transformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange <= 0 ? 1 : xRange;
        this.yMin = yMin;
        this.yRange = yRange <= 0 ? 1 : yRange;
    }

    /** points holds x,y pairs of values, replaced by their pixels. */
    public void pointValuesToPixel(float[] points) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] = viewPort.contentLeft() + (points[i] - xMin) / xRange * viewPort.contentWidth();
            points[i + 1] = viewPort.contentBottom() - (points[i + 1] - yMin) / yRange * viewPort.contentHeight();
        }
    }

    /** points holds x,y pairs of pixels, replaced by their values. */
    public void pixelsToValue(float[] points) {
        for (int i = 0; i + 1 < points.length; i += 2) {
            points[i] = xMin + (points[i] - viewPort.contentLeft()) / viewPort.contentWidth() * xRange;
            points[i + 1] = yMin + (viewPort.contentBottom() - points[i + 1]) / viewPort.contentHeight() * yRange;
        }
    }
}
