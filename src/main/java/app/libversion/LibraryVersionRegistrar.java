/*
 * Declares LibraryVersion components in two ways: with a fixed name and version, or with a version
 * computed from a Context that the container supplies when the component is built.
 */
package app.libversion;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionRegistrar {

    public interface VersionNameProvider<T> {
        String getVersionName(T value);
    }

    public static Component<?> ofLibrary(String libraryName, String version) {
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    public static Component<?> ofContextLibrary(String libraryName, VersionNameProvider<Context> versionNameProvider) {
        return Component.intoSetBuilder(LibraryVersion.class).add(Dependency.required(Context.class)).factory(container -> createFromContext(libraryName, versionNameProvider, container)).build();
    }

    /**
     * The provider runs only when the container builds the component, so it receives the Context
     * the container supplies then.
     */
    private static LibraryVersion createFromContext(String libraryName, VersionNameProvider<Context> versionNameProvider, ComponentContainer container) {
        return LibraryVersion.create(libraryName, versionNameProvider.getVersionName(container.get(Context.class)));
    }
}
