/*
 * Returns a version value as a string, or null when the class it is read from cannot be loaded at
 * run time.
 */
package app.libversion;

public final class SdkVersion {
    public static String getVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
