package base;

/**
 * A request identified by a tag.
 */
public class BaseRequest {
    protected final String tag;

    public BaseRequest(String tag) {
        this.tag = tag;
    }
}
