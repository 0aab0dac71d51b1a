/*
 * Process-wide singleton that holds one Context in a static field; DeviceStorage.init sets it and
 * getContext returns it, null until set.
 */
package app.storage;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class AppContextHolder implements ContextProvider {
    public static final AppContextHolder instance = new AppContextHolder();
    /**
     * Static, so every caller shares it and the last setContext call wins.
     */
    private static Context context;

    private AppContextHolder() {
    }

    @Override
    public Context getContext() {
        return context;
    }

    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppContextHolder.context = context;
    }
}
