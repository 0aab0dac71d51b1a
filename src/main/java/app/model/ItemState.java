/*
 * Plain holder for one settings row: kind, label, enabled flag, and an integer value with minimum,
 * maximum and step. No setter checks or clamps anything, so value may lie outside
 * minValue..maxValue.
 */
package app.model;

public class ItemState {
    /**
     * Holds the SettingType ordinal rather than the constant; SettingType.fromOrdinal turns it
     * back, and reordering that enum changes what stored numbers mean.
     */
    private int type;
    private CharSequence label;
    private int maxValue;
    private int minValue;
    private int step;
    private int value;
    private boolean enabled;

    public void setValue(final int value) {
        this.value = value;
    }

    public void setMinValue(final int minValue) {
        this.minValue = minValue;
    }

    public void setType(final SettingType type) {
        this.type = type.ordinal();
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(final CharSequence label) {
        this.label = label;
    }

    public void setMaxValue(final int maxValue) {
        this.maxValue = maxValue;
    }

    public void setStep(final int step) {
        this.step = step;
    }

    public int getValue() {
        return this.value;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getType() {
        return this.type;
    }

    public CharSequence getLabel() {
        return this.label;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getStep() {
        return this.step;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
