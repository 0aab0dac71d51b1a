package settings;

/**
 * Write-only float box with no getter.
 */
public class FloatSetting {
    private float value;

    public FloatSetting(float value) {
        this.setValue(value);
    }

    public void setValue(float value) {
        this.value = value;
    }
}
