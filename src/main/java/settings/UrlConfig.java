package settings;

/**
 * Where the workout packages come from: the Remote Config key of their versions, their folder in
 * the storage bucket and the app's own server (on this machine) for the workout config and for
 * direct downloads.
 */
public class UrlConfig {
    private static final String SERVER = "http://127.0.0.1:8080/workout/";

    /** The Remote Config key that holds the workouts' versions. */
    public static String getRemoteConfigKey() {
        return "workout_config";
    }

    public static String getStorageFolder() {
        return "workout";
    }

    public static String getConfigUrl() {
        return SERVER + "config";
    }

    public static String getDownloadServerUrl() {
        return SERVER + "download";
    }
}
