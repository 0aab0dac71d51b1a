/*
 * Lazily created, synchronized singleton holding a server URL; this class only sets the URL and
 * never reads it.
 */
package app.download;

public class ExploreSettings {

    private String serverUrl;

    private static ExploreSettings instance;

    public static synchronized ExploreSettings getInstance() {

        if (instance == null) {
            instance = new ExploreSettings();
        }
        return instance;
    }

    public void setServerUrl(String url) {

        serverUrl = url;
    }
}
