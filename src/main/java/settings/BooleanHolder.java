package settings;

/**
 * Mutable boolean box with no checks.
 */
public class BooleanHolder {
    private boolean value;

    public BooleanHolder(boolean value) {
        this.setValue(value);
    }

    // getters and setters
    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
