package feedback.widget;

import android.graphics.Color;

/**
 * How a reason chip looks: background drawables (0 = none) and text colours, unticked and
 * ticked.
 */
public class FeedbackStyle {
    public final int normalBackground;
    public final int checkedBackground;
    public final int normalTextColor;
    public final int checkedTextColor;

    public FeedbackStyle(int normalBackground, int checkedBackground, int normalTextColor, int checkedTextColor) {
        this.normalBackground = normalBackground;
        this.checkedBackground = checkedBackground;
        this.normalTextColor = normalTextColor;
        this.checkedTextColor = checkedTextColor;
    }

    public FeedbackStyle() {
        this(0, 0, Color.BLACK, Color.BLUE);
    }
}
