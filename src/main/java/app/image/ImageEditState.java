/*
 * Keeps one process-wide editing session: a transform matrix, a source URI, a bitmap, a path, an
 * effect, and lists of selected ids, text overlays and bitmap overlays. Every screen that calls
 * getInstance shares these public fields.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.util.ArrayList;

import app.style.BitmapOverlay;
import app.overlay.ShareEffect;
import app.style.TextOverlay;

public class ImageEditState {
    private static ImageEditState instance;

    public Matrix matrix;
    public Uri uri;
    public Bitmap bitmap;
    public String path;
    public ShareEffect effect;
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    public ArrayList<TextOverlay> courses = new ArrayList<>();
    public ArrayList<BitmapOverlay> items = new ArrayList<>();

    /**
     * Creates the instance on first call and returns that same instance afterwards. Its lists
     * start empty and are never reset here.
     */
    public static ImageEditState getInstance() {
        if (instance == null) {
            instance = new ImageEditState();
        }
        return instance;
    }
}
