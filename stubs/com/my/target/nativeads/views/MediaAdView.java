// Stand-in for myTarget's MediaAdView (not served here): the frame of a native ad's image or video.
package com.my.target.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaAdView extends FrameLayout {
    public MediaAdView(Context context) {
        super(context);
    }
}
