package app.libversion;

/**
 * Gives the "name/version" list of the libraries in use.
 */
public interface VersionInfo {
    String getInfo();
}
