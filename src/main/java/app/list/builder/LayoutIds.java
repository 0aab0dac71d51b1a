/*
 * Int constants that the native adapters use as default layouts to inflate when the request extras
 * name none.
 */
package app.list.builder;

/**
 * 布局资源ID
 */
public final class LayoutIds {
    public static final int nativeBannerLayout = 2131558490;
    public static final int nativeBannerRootLayout = 2131558491;
    public static final int nativeCardLayout = 2131558492;
}
