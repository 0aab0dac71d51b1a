package app.view;

import android.content.Context;

import frames.FrameDrawables;

/**
 * Loads the 22 frame drawables in order, so index 0 is frame01; every frame is decoded into memory
 * at construction.
 */
public class FrameBitmapLoader extends BitmapLoader {

    private static final int[] frameIds = new int[]{FrameDrawables.frame01, FrameDrawables.frame02,
            FrameDrawables.frame03, FrameDrawables.frame04, FrameDrawables.frame05,
            FrameDrawables.frame06, FrameDrawables.frame07, FrameDrawables.frame08,
            FrameDrawables.frame09, FrameDrawables.frame10, FrameDrawables.frame11,
            FrameDrawables.frame12, FrameDrawables.frame13, FrameDrawables.frame14,
            FrameDrawables.frame15, FrameDrawables.frame16, FrameDrawables.frame17,
            FrameDrawables.frame18, FrameDrawables.frame19, FrameDrawables.frame20,
            FrameDrawables.frame21, FrameDrawables.frame22};

    public FrameBitmapLoader(Context context) {
        super(context, frameIds);
    }
}
