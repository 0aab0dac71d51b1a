/*
 * Groups four public compile-time int constants, read by name from other code; no methods.
 */
package resids;

public final class ResIdHolderF {
    public static final int primaryResId = 2131886142;
    public static final int secondaryResId = 2131886144;
    public static final int tertiaryResId = 2131886147;
    public static final int quaternaryResId = 2131886148;
}
