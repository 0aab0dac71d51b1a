/*
 * Reads a whole stream into a string: readAsset opens an asset and readFile opens a path, both
 * pass the stream to readAll, close it through try-with-resources, and turn any IOException into a
 * logged warning and a null result.
 */
package assets;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files (UTF-8) from the app's assets or from storage; null when the file cannot be
 * read.
 */
public class AssetReader {

    public static String readAsset(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            return readAll(in);
        } catch (IOException e) {
            Log.w("AssetReader", name + ": " + e);
            return null;
        }
    }

    public static String readText(AssetManager assets, String name) {
        return readAsset(assets, name);
    }

    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            Log.w("AssetReader", path + ": " + e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding once over all the gathered bytes keeps a UTF-8 character split across two
        // 8192-byte reads whole.
        return out.toString("UTF-8");
    }
}
