// Stand-in for myTarget's NativeBanner (not served here): the texts of a loaded native banner.
// With no ad network none is ever loaded.
package com.my.target.nativeads.banners;

public class NativeBanner {
    private final String title;
    private final String description;
    private final String ctaText;

    public NativeBanner(String title, String description, String ctaText) {
        this.title = title;
        this.description = description;
        this.ctaText = ctaText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return ctaText;
    }
}
