package resource;

/**
 * The folder that the downloaded daily resources are read from, set once a download is in place.
 */
public class ResourceState {
    private static volatile String root;

    public static void setRoot(String path) {
        root = path;
    }
}
