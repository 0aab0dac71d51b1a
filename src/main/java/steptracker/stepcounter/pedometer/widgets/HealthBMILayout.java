/*
 * Draws a horizontal BMI scale of six coloured segments, plus a speech-bubble label that points at
 * the current BMI value. init turns the seven thresholds into segment widths and start offsets.
 * updateLayout maps those onto the view width, finds the segment that holds bmiValue, places the
 * tv_bmi_text child next to the bar and traces a bubble around it. onDraw paints the bubble, then
 * the segments. A dirty flag makes that work run once, and onMeasure or setBmiValue clear it when
 * the size or value changes.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.kaixin.zouzou.R;

public class HealthBMILayout extends ConstraintLayout {
    /**
     * One colour per segment; this array's length sets the segment count (six) and the size of the
     * width and offset arrays.
     */
    private final int[] segmentColors = {0xFF89C4BA, 0xFF4C6C93, 0xFF74DD77, 0xFFCDDA5C, 0xFFFEB545, 0xFFEA454E};
    /**
     * Seven bounds for six segments: segment i covers [BMI_THRESHOLDS[i], BMI_THRESHOLDS[i + 1]).
     */
    private static final float[] BMI_THRESHOLDS = {15f, 16f, 18.5f, 25f, 30f, 35f, 40f};
    /**
     * One label per segment, in the same order as segmentColors; values below 15, or of 40 and
     * above, use the two labels that follow.
     */
    private final int[] segmentLabels = {R.string.bmi_severely_underweight,
            R.string.bmi_underweight, R.string.bmi_healthy_weight, R.string.bmi_overweight,
            R.string.bmi_moderately_obese, R.string.bmi_severely_obese
    };
    private final int veryUnderweightLabel = R.string.bmi_very_severely_underweight;
    private final int veryObeseLabel = R.string.bmi_very_severely_obese;
    private final int valueTextId = R.id.tv_bmi_text;

    private Paint paint;

    private Path[] segmentPaths;

    private int width;
    private int height;

    /**
     * Pixel x of the indicator; -1 means neither a segment nor an end of the scale matched.
     */
    private float indicatorX;
    private float barTop;
    float bmiValue = 19.1f;
    float barHeight;
    private float[] segmentWidths = new float[segmentColors.length];
    private float[] segmentOffsets = new float[segmentColors.length];
    private float totalWeight;
    float barStartMargin;
    private float gap = 0f;

    float cornerRadius;

    float textPadding;
    float arrowSize;

    private int indicatorColor;

    private Path bubblePath;
    private int bubbleTop;
    private int bubbleLeft;

    private int greenColor;
    private int orangeColor;

    private ConstraintSet constraints;

    public HealthBMILayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthBMILayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * True once updateLayout has built the paths for the current size and value; onMeasure clears
     * it on a size change and setBmiValue on a new value.
     */
    private boolean dirty = false;

    private void updateLayout() {
        if (dirty) {
            return;
        }
        dirty = true;

        int indicatorLabelResId = 0;

        boolean isRtl = false;
        // Layout direction is only available from API 17
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        }

        // Pixels left for the scale after both side margins and the five gaps between six
        // segments; k then turns one BMI unit into pixels. For example, 1000 usable px over a
        // total weight of 25 gives k = 40 px per unit.
        int totalMargin = (int) (width - 2 * barStartMargin - (segmentColors.length - 1) * gap);
        float k = totalMargin / totalWeight;
        // segments and the indicator run leftwards in RTL layouts
        float directedK = k;
        if (isRtl) {
            directedK = -k;
        }
        float p = barStartMargin;
        indicatorX = -1;
        // Integer arithmetic: barTop is four fifths of the height, rounded down, and is the bar's
        // vertical centre; bar_bottom is its upper edge, half a bar height above it.
        barTop = height * 4 / 5;
        float bar_bottom = (int) (barTop - barHeight / 2);

        for (int i = 0; i < segmentColors.length; i++) {
            segmentPaths[i].reset();
            // Segment start = margin + the gaps before it + its cumulative weight in pixels; in
            // RTL it is mirrored from the right edge and drawn leftwards through directedK.
            float tmpP = p + i * gap + segmentOffsets[i] * k;
            if (isRtl) {
                tmpP = width - tmpP;
            }
            segmentPaths[i].moveTo(tmpP, bar_bottom);
            segmentPaths[i].rLineTo(segmentWidths[i] * directedK, 0f);
            segmentPaths[i].rLineTo(0f, barHeight);
            segmentPaths[i].rLineTo(-segmentWidths[i] * directedK, 0f);
            segmentPaths[i].close();

            // Example: bmiValue 19.1 lies in segment 2 (18.5 to 25), so indicatorX = that
            // segment's start + 0.6 * k and the label is the healthy-weight one.
            if (bmiValue >= BMI_THRESHOLDS[i] && bmiValue < BMI_THRESHOLDS[i + 1]) {
                indicatorX = tmpP + (bmiValue - BMI_THRESHOLDS[i]) * directedK;
                indicatorLabelResId = segmentLabels[i];
            }
        }
        // Green only for the healthy segment; any other segment and both end-of-scale labels give
        // orange.
        indicatorColor = indicatorLabelResId == R.string.bmi_healthy_weight ? greenColor : orangeColor;

        // The loop only matches values from 15 up to, but not including, 40, so this block handles
        // the two ends of the scale.
        if (indicatorX < 0) {
            float tmpP = 0f;
            int index = -1;
            if (bmiValue < BMI_THRESHOLDS[0]) {
                indicatorLabelResId = veryUnderweightLabel;
                tmpP = 0;
                index = 0;
            } else if (bmiValue > BMI_THRESHOLDS[segmentOffsets.length - 1]) {
                indicatorLabelResId = veryObeseLabel;
                tmpP = segmentWidths[segmentOffsets.length - 1];
                index = segmentOffsets.length - 1;
            }
            if (index >= 0) {
                indicatorX = p + index * gap + (tmpP + segmentOffsets[index]) * k;
                if (isRtl) {
                    indicatorX = width - indicatorX;
                }
            }
        }

        bubblePath.reset();

        // Without the label child, only the bar is drawn and the bubble path stays empty.
        View textView = findViewById(R.id.tv_bmi_text);
        if (textView == null) {
            bubblePath.setFillType(Path.FillType.EVEN_ODD);
            return;
        }
        // Because barTop sits at four fifths of the height, direction is -1 for any height of 3 px
        // or more, which puts the bubble above the bar.
        int direction = barTop > (height / 2) ? -1 : 1;

        int arrowDirection = indicatorX < (width / 2) ? -1 : 1;
        float bubbleAnchorY = barTop + direction * (barHeight / 2f + textPadding);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(indicatorLabelResId);
        }
        // Measuring without constraints gives the label's natural size for its new text, and the
        // bubble is built around that size.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        textView.measure(measureSpec, measureSpec);

        int textWidth = textView.getMeasuredWidth();
        int textHeight = textView.getMeasuredHeight();

        // Centres the bubble on the indicator, but clamps it to 0 or to width - textWidth so it
        // doesn't run off the side the indicator is nearer to.
        if (arrowDirection == -1) {
            if (indicatorX > textWidth / 2) {
                bubbleLeft = (int) (indicatorX - textWidth / 2);
            } else {
                bubbleLeft = 0;
            }
        } else {
            if (width - indicatorX > textWidth / 2) {
                bubbleLeft = (int) (indicatorX - textWidth / 2);
            } else {
                bubbleLeft = width - textWidth;
            }
        }
        bubbleTop = (int) (bubbleAnchorY + direction * arrowSize);

        // Copying the current constraints first means applyTo changes only the label's two biases.
        constraints.clone(this);

        // Turns the pixel position into a ConstraintLayout bias so the label stays put on later
        // layout passes, while layout() below places it at once. Bias = left / free space:
        // bubbleLeft 300 with width 1000 and textWidth 400 gives 0.5. The bias is mirrored for
        // RTL.
        float horizontalBias = 1.0f * bubbleLeft / (width - textWidth);
        if (isRtl) {
            horizontalBias = 1f - horizontalBias;
        }
        float verticalBias;
        int textTop;
        if (direction < 0) {
            textView.layout(bubbleLeft,
                    bubbleTop - textHeight,
                    bubbleLeft + textWidth,
                    bubbleTop);

            textTop = bubbleTop - textHeight;
        } else {
            textView.layout(bubbleLeft,
                    bubbleTop,
                    bubbleLeft + textWidth,
                    bubbleTop + textHeight);

            textTop = bubbleTop;
        }
        verticalBias = 1.0f * textTop / (height - textHeight);

        constraints.setHorizontalBias(R.id.tv_bmi_text, horizontalBias);
        constraints.setVerticalBias(R.id.tv_bmi_text, verticalBias);
        constraints.applyTo(this);

        // Starts at the arrow tip at indicatorX, half an arrow size beyond the bubble edge that
        // faces the bar. The path goes out to that edge and runs around the label's rectangle with
        // curved corners of cornerRadius. It then returns to the arrow's other base point and
        // closes back at the tip.
        bubblePath.moveTo(indicatorX, bubbleTop - direction * arrowSize / 2);
        bubblePath.rLineTo(arrowSize / 2f, direction * arrowSize / 2f);
        bubblePath.rLineTo(bubbleLeft + textWidth - cornerRadius - indicatorX - arrowSize / 2, 0);
        bubblePath.rCubicTo(0, 0, cornerRadius, 0, cornerRadius, direction * cornerRadius);
        bubblePath.rLineTo(0, direction * (textHeight - cornerRadius * 2));
        bubblePath.rCubicTo(0, 0, 0, direction * cornerRadius, -cornerRadius, direction * cornerRadius);
        bubblePath.rLineTo(-(textWidth - cornerRadius * 2), 0);
        bubblePath.rCubicTo(0, 0, -cornerRadius, 0, -cornerRadius, -direction * cornerRadius);
        bubblePath.rLineTo(0, -direction * (textHeight - cornerRadius * 2));
        bubblePath.rCubicTo(0, 0, 0, -direction * cornerRadius, cornerRadius, -direction * cornerRadius);
        bubblePath.rLineTo(indicatorX - arrowSize / 2 - bubbleLeft - cornerRadius, 0);
        bubblePath.close();

        bubblePath.setFillType(Path.FillType.EVEN_ODD);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Each size is 2N dp in pixels; for example, arrowSize is 10 dp, which is 30 px at density
        // 3.
        arrowSize = 5 * 2 * metrics.density;
        barHeight = 8 * 2 * metrics.density;
        gap = (float) (1 * 2) * metrics.density;
        barStartMargin = (float) (12 * 2) * metrics.density;
        cornerRadius = (float) (2 * 2) * metrics.density;
        textPadding = (float) (3 * 2) * metrics.density;

        greenColor = androidx.core.content.ContextCompat.getColor(context, R.color.green);
        orangeColor = androidx.core.content.ContextCompat.getColor(context, R.color.orange_1);
        indicatorColor = orangeColor;

        bubblePath = new Path();
        segmentPaths = new Path[segmentWidths.length];
        totalWeight = 0f;
        constraints = new ConstraintSet();
        // With the thresholds above, the widths are 1, 2.5, 6.5, 5, 5, 5, the offsets are 0, 1,
        // 3.5, 10, 15, 20, and totalWeight ends at 25.
        for (int i = 0; i < segmentWidths.length; i++) {
            segmentWidths[i] = BMI_THRESHOLDS[i + 1] - BMI_THRESHOLDS[i];
            segmentOffsets[i] = totalWeight;
            totalWeight += segmentWidths[i];

            segmentPaths[i] = new Path();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // updateLayout returns at once while dirty, so the paths from the last computation are
        // redrawn unchanged. Any exception is printed and the rest of this frame is skipped.
        try {
            updateLayout();

            // The bubble is filled in the indicator colour before the segments, so the segments
            // draw over any overlap.
            paint.setColor(indicatorColor);
            canvas.drawPath(bubblePath, paint);
            for (int i = 0; i < segmentPaths.length; i++) {
                paint.setColor(segmentColors[i]);
                canvas.drawPath(segmentPaths[i], paint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new width or height clears dirty. A pass with an unchanged size, such as the relayout
        // that applyTo in updateLayout brings about, leaves dirty set and so doesn't start the
        // computation again.
        boolean needUpdate = (0 != (getMeasuredWidth() - width));
        dirty = dirty && !needUpdate;
        if (!needUpdate) {
            needUpdate = 0 != (getMeasuredHeight() - height);
            dirty = dirty && !needUpdate;
        }
        // Runs when the size changed or nothing has been computed yet: stores the size and
        // invalidates so that onDraw recomputes.
        if (!dirty) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            invalidate();
        }
    }

    /**
     * An unchanged value is ignored once the layout has been computed; otherwise the value is
     * stored and the next onDraw recomputes the indicator and label.
     */
    public void setBmiValue(float value) {
        boolean needUpdate = bmiValue != value;
        dirty = dirty && !needUpdate;
        if (!dirty) {
            this.bmiValue = value;
            invalidate();
        }
    }
}
