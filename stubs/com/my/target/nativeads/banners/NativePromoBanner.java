// Stand-in for myTarget's NativePromoBanner (not served here): a native banner that may carry a
// video. With no ad network none is ever loaded.
package com.my.target.nativeads.banners;

public class NativePromoBanner extends NativeBanner {
    private final boolean video;

    public NativePromoBanner(String title, String description, String ctaText, boolean video) {
        super(title, description, ctaText);
        this.video = video;
    }

    public boolean hasVideo() {
        return video;
    }
}
