/*
 * One int constant that the native adapters resolve to a square icon size in pixels.
 */
package app.list.builder;

/**
 * 尺寸资源ID
 */
public final class DimenIds {
    public static final int iconSize = 2131165268;
}
