/*
 * Holds one public compile-time int constant, read by name from other code.
 */
package resids;

public final class ResIdHolderD {
    public static final int resourceId = 2131427336;
}
