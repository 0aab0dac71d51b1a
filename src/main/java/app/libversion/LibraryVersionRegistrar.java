/*
 * Declares LibraryVersion components in two ways: with a fixed name and version, or with a version
 * computed from a Context that the container supplies when the component is built.
 */
package app.libversion;

import android.content.Context;

import ya.d_2;
import ya.e_2;
import ya.q_2;

public class LibraryVersionRegistrar {

    public interface VersionNameProvider<T> {
        String getVersionName(T value);
    }

    public static d_2<?> ofLibrary(String libraryName, String version) {
        return d_2.i(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    public static d_2<?> ofContextLibrary(String libraryName, VersionNameProvider<Context> versionNameProvider) {
        return d_2.j(LibraryVersion.class).b(q_2.i(Context.class)).e(container -> createFromContext(libraryName, versionNameProvider, container)).c();
    }

    /**
     * The provider runs only when the container builds the component, so it receives the Context
     * the container supplies then.
     */
    private static LibraryVersion createFromContext(String libraryName, VersionNameProvider<Context> versionNameProvider, e_2 container) {
        return LibraryVersion.create(libraryName, versionNameProvider.getVersionName((Context) container.a(Context.class)));
    }
}
