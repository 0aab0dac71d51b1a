// Stand-in for myTarget's IconAdView (not served here): the image view of a native ad's icon.
package com.my.target.nativeads.views;

import android.content.Context;
import android.widget.ImageView;

public class IconAdView extends ImageView {
    public IconAdView(Context context) {
        super(context);
    }
}
