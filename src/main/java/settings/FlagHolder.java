package settings;

public class FlagHolder {

    /**
     * Every call throws a NullPointerException, so this never returns a value.
     */
    public boolean isFlagSet() {
        throw null;
    }
}
