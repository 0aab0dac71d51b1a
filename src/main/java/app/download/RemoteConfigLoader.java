/*
 * Reads remoteconfig.json from a directory, caches its JSON text in preferences and returns its
 * version; also strips a fixed prefix from strings.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public class RemoteConfigLoader {
    public static String stripEncryptionPrefix(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // Example: "encryption_abc" gives "abc" (the prefix is 11 characters); a string that does
        // not start with that prefix gives an empty string.
        return url.indexOf("encryption_") == 0 ? url.substring(11, url.length()) : "";
    }

    public static int loadRemoteConfig(Context context, String baseDir) {
        try {
            JSONObject config = ResourceFiles.readJsonConfig(context, baseDir + File.separator + "remoteconfig.json", false);
            int version = config.getInt("ver");
            ExplorePrefs.putValueSync(context, "explore_defaultassets_config", config.toString());
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure, including a missing "ver", clears the cached config and
            // returns -1.
            ExplorePrefs.putValueSync(context, "explore_defaultassets_config", "");
            return -1;
        }
    }
}
