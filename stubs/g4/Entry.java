// Part of the chart stand-in (a chart library not served in this form; its shrunk packages e4, f4,
// g4, j4, l4): one value at an x index.
package g4;

public class Entry {
    private final float value;
    private final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getValue() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
