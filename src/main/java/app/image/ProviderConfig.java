/*
 * Holds one public static, non-final string that any code may reassign.
 */
package app.image;

public class ProviderConfig {
    public static String authoritySuffix = ".fileprovider";
}
