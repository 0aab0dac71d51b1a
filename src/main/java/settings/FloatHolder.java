package settings;

/**
 * Mutable float box with no range checks.
 */
public class FloatHolder {
    private float value;

    public FloatHolder(float value) {
        this.setValue(value);
    }

    // getters and setters
    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
