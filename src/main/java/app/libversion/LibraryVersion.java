package app.libversion;

/**
 * The name and version of one library that reports itself in the version info.
 */
public abstract class LibraryVersion {

    static LibraryVersion create(String libraryName, String version) {
        return new AutoValueLibraryVersion(libraryName, version);
    }

    public abstract String getLibraryName();

    public abstract String getVersion();
}
