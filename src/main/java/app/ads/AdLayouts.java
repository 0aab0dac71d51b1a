/*
 * Holds three layout resource ids as constants, assigned once in the static initializer below.
 */
package app.ads;

// Layout resource ids.
public final class AdLayouts {
    public static final int layoutSmall;
    public static final int layoutMedium;
    public static final int layoutLarge;

    static {
        layoutSmall = 2131558490;
        layoutMedium = 2131558491;
        layoutLarge = 2131558492;
    }
}
