/*
 * Binds to native routines in the "core" library, and enabled() reports whether that library
 * loaded. init sends fixed body values to i and then calls a, while deInit calls b.
 */
package com.zaldadex.pedometer.stepcounter.counter.type1;

public class Type1 {

    private static boolean Enabled = false;

    public static boolean enabled() {
        return Enabled;
    }

    static {
        try {
            // Catching Throwable also covers UnsatisfiedLinkError, so a missing library leaves
            // Enabled false instead of failing class loading.
            System.loadLibrary("core");
            Enabled = true;
        } catch (Throwable t) {
            // native library unavailable; Enabled stays false
        }
    }

    protected native void i(int height, int weight, int version);

    protected native void a();

    protected native void b();

    protected native float u(int phoneStepCount, int watchStepCount);

    protected native float g();

    protected void init(int version) {
        int height = 165;
        int weight = 66;
        i(height, weight, version);
        a();
    }

    protected void deInit() {
        b();
    }
}
