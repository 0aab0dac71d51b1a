package admodel;

/**
 * Which ad source delivered an ad (its adapter tag).
 */
public class AdInfo {
    private final String source;

    public AdInfo(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return source;
    }
}
