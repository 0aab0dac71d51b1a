/*
 * Loads the native library lpcore when the class is initialised and exposes three native entry
 * points. libraryLoaded records whether loading succeeded.
 */
package app.lp.decode;

import android.content.res.AssetManager;

public class Decoder {

    public static boolean libraryLoaded = false;

    static {
        try {
            System.loadLibrary("lpcore");
            libraryLoaded = true;
        } catch (Throwable e) {
            libraryLoaded = false;
            e.printStackTrace();
        }
    }

    public static native void decodeNative(byte[] data, int offset, int length, long seed);

    public static native String getAllJsonNative(AssetManager assets, String path);

    public static native String readFileNative(String path);

}
