package app.libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide set of library versions known besides the injected ones.
 */
public class LibraryStore {
    private static volatile LibraryStore instance;
    private final Set<LibraryVersion> versions = new HashSet<>();

    public static LibraryStore get() {
        if (instance == null) {
            synchronized (LibraryStore.class) {
                if (instance == null) {
                    instance = new LibraryStore();
                }
            }
        }
        return instance;
    }

    public Set<LibraryVersion> getVersions() {
        synchronized (versions) {
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
