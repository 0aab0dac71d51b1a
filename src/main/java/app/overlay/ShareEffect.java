package app.overlay;

/**
 * The effect chosen for a share image in the image editor.
 */
public class ShareEffect {
}
