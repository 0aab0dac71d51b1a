/*
 * Exposes the ProgressLayout styleable attribute array and the index of each of its attributes,
 * for reading ProgressLayout XML attributes.
 */
package app.config;

import com.kaixin.zouzou.R;

public final class StyleableRes {
    /**
     * The index constants below are positions in this array and only make sense in a TypedArray
     * obtained with it.
     */
    public static final int[] ProgressLayout = R.styleable.ProgressLayout;
    public static final int ProgressLayout_autoProgress = R.styleable.ProgressLayout_autoProgress;
    public static final int ProgressLayout_maxProgress = R.styleable.ProgressLayout_maxProgress;
    public static final int ProgressLayout_startColor = R.styleable.ProgressLayout_startColor;
    public static final int ProgressLayout_endColor = R.styleable.ProgressLayout_endColor;
    public static final int ProgressLayout_android_background = R.styleable.ProgressLayout_android_background;
    public static final int ProgressLayout_radius = R.styleable.ProgressLayout_radius;
}
