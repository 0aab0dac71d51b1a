/*
 * Immutable pair of a library name and a version string, with equality by value against any
 * LibraryVersion. The constructor rejects a null for either field, and the fields are final, so
 * equals, hashCode and toString never meet a null.
 */
package app.libversion;

import java.util.Objects;

final class AutoValueLibraryVersion extends LibraryVersion {
    private final String libraryName;
    private final String version;

    AutoValueLibraryVersion(String libraryName, String version) {
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override 
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override 
    public String getVersion() {
        return this.version;
    }

    /**
     * Compares through the other object's getters rather than its class, so any LibraryVersion
     * with the same name and version counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) obj;
            if (!this.libraryName.equals(libraryVersion.getLibraryName()) || !this.version.equals(libraryVersion.getVersion())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Combines the name and version hashes, so pairs that equals accepts always get the same code.
     */
    @Override
    public int hashCode() {
        return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
