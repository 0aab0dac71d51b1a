/*
 * Exposes one compile-time integer constant, icon, as a fixed identifier.
 */
package app.res;

public final class IconRes {
    public static final int icon = 2130837514;
}
