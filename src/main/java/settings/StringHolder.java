package settings;

/**
 * Mutable String box; null is accepted.
 */
public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.setValue(value);
    }

    // getters and setters
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
