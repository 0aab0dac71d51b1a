/*
 * Groups three public compile-time int constants, used by name elsewhere.
 */
package resids;

public final class ResIdHolderG {
    public static final int primaryResId = 2131951617;
    public static final int secondaryResId = 2131951618;
    public static final int tertiaryResId = 2131951619;
}
