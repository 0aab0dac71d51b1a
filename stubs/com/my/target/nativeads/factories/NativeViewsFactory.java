// Stand-in for myTarget's NativeViewsFactory (not served here): makes the views a native ad's
// icon and media go in.
package com.my.target.nativeads.factories;

import android.content.Context;

import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;

public class NativeViewsFactory {
    public static IconAdView getIconAdView(Context context) {
        return new IconAdView(context);
    }

    public static MediaAdView getMediaAdView(Context context) {
        return new MediaAdView(context);
    }
}
