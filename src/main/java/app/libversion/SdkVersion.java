/*
 * Returns a version value as a string, or null when the class it is read from cannot be loaded at
 * run time.
 */
package app.libversion;

public final class SdkVersion {
    public static String getVersion() {
        try {
            return wf.c_2.f.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
