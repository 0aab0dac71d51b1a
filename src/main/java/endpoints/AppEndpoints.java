package endpoints;

/**
 * Where the explore resources come from: the Remote Config key that holds their config, their
 * folder in the storage bucket, and the app's own server (on this machine) that answers when
 * Remote Config is empty or storage fails.
 */
public class AppEndpoints {
    private static final String SERVER = "http://127.0.0.1:8080/explore/";

    public static String getRemoteConfigKey() {
        return "explore_config";
    }

    public static String getStorageFolder() {
        return "explore";
    }

    public static String getConfigServerUrl() {
        return SERVER + "config";
    }

    public static String getDownloadServerUrl() {
        return SERVER + "download";
    }
}
