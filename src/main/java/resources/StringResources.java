/*
 * Four named int constants, copied into each reading class at compile time.
 */
package resources;

public final class StringResources {
    public static final int actionRes = 2131951987;
    public static final int buttonRes = 2131951986;
    public static final int messageRes = 2131951974;
    public static final int titleRes = 2131951624;
}
