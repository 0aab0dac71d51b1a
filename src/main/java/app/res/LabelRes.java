/*
 * Exposes one compile-time integer constant, label, as a fixed identifier.
 */
package app.res;

public final class LabelRes {
    public static final int label = 2131231621;
}
