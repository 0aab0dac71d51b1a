/*
 * Preloads the 22 drawables frame01 through frame22 in order, so getBitmap(0) is frame01. All of
 * them stay decoded in memory until recycle is called.
 */
package app.view;

import android.content.Context;

import com.kaixin.zouzou.R;

public class FrameBitmapLoader extends BitmapLoader {

    private static final int[] frameIds = new int[]{R.drawable.frame01, R.drawable.frame02,
            R.drawable.frame03, R.drawable.frame04, R.drawable.frame05,
            R.drawable.frame06, R.drawable.frame07, R.drawable.frame08,
            R.drawable.frame09, R.drawable.frame10, R.drawable.frame11,
            R.drawable.frame12, R.drawable.frame13, R.drawable.frame14,
            R.drawable.frame15, R.drawable.frame16, R.drawable.frame17,
            R.drawable.frame18, R.drawable.frame19, R.drawable.frame20,
            R.drawable.frame21, R.drawable.frame22};

    public FrameBitmapLoader(Context context) {
        super(context, frameIds);
    }
}
