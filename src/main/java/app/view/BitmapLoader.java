package app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * Decodes a set of drawable resources into bitmaps kept in load order, so getBitmap(i) normally
 * gives the bitmap for the i-th id, and frees them through recycle. loadResources recycles and
 * clears any earlier set first, so calling it again replaces the bitmaps.
 */
public class BitmapLoader {

    private Context context;

    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public BitmapLoader(Context context, int[] resIds) {
        this.context = context;
        loadResources(resIds);
    }

    public void recycle() {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    public Bitmap getBitmap(int index) {
        return bitmaps.get(index);
    }

    public int getCount() {
        return bitmaps.size();
    }

    public void loadResources(int[] resIds) {
        if (resIds == null || resIds.length == 0) {
            throw new IllegalStateException("You must declare the resources");
        }
        recycle();
        for (int resId : resIds) {
            try {
                bitmaps.add(BitmapFactory.decodeResource(context.getResources(), resId));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }


}
