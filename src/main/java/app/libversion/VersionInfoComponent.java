/*
 * Builds a version-info string from two sources: a fixed set of LibraryVersion entries injected at
 * creation, and whatever versions the LibraryStore holds when getInfo is called. The fixed part is
 * formatted once in the constructor, while the store part is formatted again on every call.
 */
package app.libversion;

import java.util.Iterator;
import java.util.Set;

import ya.d_2;
import ya.e_2;
import ya.q_2;

public class VersionInfoComponent implements VersionInfo {
    private final String versionList;
    private final LibraryStore versionSource;

    VersionInfoComponent(Set<LibraryVersion> set, LibraryStore libraryStore) {
        this.versionList = formatVersions(set);
        this.versionSource = libraryStore;
    }

    public static d_2<VersionInfo> getComponentDefinition() {
        return d_2.c(VersionInfo.class).b(q_2.k(LibraryVersion.class)).e(container -> createComponent(container)).c();
    }

    private static VersionInfo createComponent(e_2 container) {
        return new VersionInfoComponent(container.d(LibraryVersion.class), LibraryStore.get());
    }

    // Joins the versions as "name/version" pairs separated by spaces.
    private static String formatVersions(Set<LibraryVersion> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryVersion> it = set.iterator();
        while (it.hasNext()) {
            LibraryVersion next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            // The space goes only between entries, so {a/1} gives "a/1" and an empty set gives an
            // empty string.
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getInfo() {
        // With an empty store the fixed list is returned alone; otherwise fixed "a/1" and store
        // {b/2} give "a/1 b/2".
        if (this.versionSource.getVersions().isEmpty()) {
            return this.versionList;
        }
        return this.versionList + " " + formatVersions(this.versionSource.getVersions());
    }
}
