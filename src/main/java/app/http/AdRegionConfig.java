package app.http;

/**
 * The answer of an HTTP request: its status code and body text.
 */
public class AdRegionConfig {
    public final int code;
    public final String body;

    public AdRegionConfig(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
