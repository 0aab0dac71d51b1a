package app.asset;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files shipped in the app's assets.
 */
public class AssetReader {

    /** The whole file as UTF-8 text, or null when it is missing or unreadable. */
    public static String readText(AssetManager assetManager, String fileName) {
        InputStream in = null;
        try {
            in = assetManager.open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String readAsset(AssetManager assetManager, String fileName) {
        return readText(assetManager, fileName);
    }
}
