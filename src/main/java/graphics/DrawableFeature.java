package graphics;

/**
 * Marks a drawable of the app's own making (StubDrawable); it adds no members to Drawable.
 */
public interface DrawableFeature {
}
