/*
 * Supplies JavaRandomBase with the Random returned by storage.get(), and checkNotNull throws if it
 * is null.
 */
package random;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;

public final class ThreadLocalRandomImpl extends JavaRandomBase {

    private final ThreadLocalHolder storage = new ThreadLocalHolder();

    @Override
    public Random getJavaRandom() {
        Object random = storage.get();
        Intrinsics.checkNotNull(random, "implStorage.get()");
        return (Random) random;
    }
}
