/*
 * Holds a named pair of ints where the primary flag picks which one getValue returns, so callers
 * set both once and switch by flag.
 */
package app.model;

public class DualValue {
    public String name;
    public boolean primary;
    private int firstValue;
    private int secondValue;

    public DualValue(String name, boolean primary) {
        this.name = name;
        this.primary = primary;
    }

    public int getValue() {
        return primary ? firstValue : secondValue;
    }

    public void setValues(int value1, int value2) {
        firstValue = value1;
        secondValue = value2;
    }
}
