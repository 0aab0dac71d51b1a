/*
 * Builds a version-info string from two sources: a fixed set of LibraryVersion entries injected at
 * creation, and whatever versions the LibraryStore holds when getInfo is called. The fixed part is
 * formatted once in the constructor, while the store part is formatted again on every call.
 */
package app.libversion;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class VersionInfoComponent implements VersionInfo {
    private final String versionList;
    private final LibraryStore versionSource;

    VersionInfoComponent(Set<LibraryVersion> set, LibraryStore libraryStore) {
        this.versionList = formatVersions(set);
        this.versionSource = libraryStore;
    }

    public static Component<VersionInfo> getComponentDefinition() {
        return Component.builder(VersionInfo.class).add(Dependency.setOf(LibraryVersion.class)).factory(container -> createComponent(container)).build();
    }

    private static VersionInfo createComponent(ComponentContainer container) {
        return new VersionInfoComponent(container.setOf(LibraryVersion.class), LibraryStore.get());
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
