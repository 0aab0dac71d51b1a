package base;

/**
 * A request identified by a tag.
 */
public class BaseRequest {
    private final String tag;

    public BaseRequest(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
