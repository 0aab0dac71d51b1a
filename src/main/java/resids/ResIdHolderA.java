/*
 * Holds one public compile-time int constant, read by name from other code.
 */
package resids;

public final class ResIdHolderA {
    public static final int resourceId = 2131099694;
}
