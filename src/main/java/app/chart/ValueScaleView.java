/*
 * Draws the vertical value axis beside a chart: rounded number labels at heights that follow the
 * chart's scale, and a green arrow-shaped tag marking one value. The constructor copies the scale
 * from a ChartModel and picks left or right alignment from the layout direction. onDraw maps a
 * value to y with the same top margin, 24-density bottom band and pixels-per-unit factor that
 * RecordChartView computes from the same model. drawValueLabel rounds each axis label and places
 * it horizontally.
 */
package app.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import com.kaixin.zouzou.R;

import app.font.FontManager;
import app.util.DensityUtil;

import java.math.BigDecimal;

public class ValueScaleView extends View {

    private int width;

    private Context context;
    private int height;
    private Paint paint = new Paint();

    private float maxValue;
    private float markerValue;
    /**
     * Taken from the model's axis maximum; in the step branch of onDraw it bounds the highest
     * labelled value.
     */
    private float minValue;
    private int divisions = 2;
    /**
     * Half of maxValue in value units; the middle label shows maxValue - stepPx.
     */
    private float stepPx;
    private float topPadding;

    private ChartModel config;

    /**
     * Controls whether intermediate and zero labels are drawn.
     */
    private boolean showScaleMarks;

    private int recordCount;

    private Typeface labelFont;

    private int whiteColor;
    private int greenColor;

    private final int modeLeft = 0;
    private final int modeRight = 1;
    private int alignment;


    public ValueScaleView(Context context, ChartModel config) {
        super(context);
        this.context = context;
        this.config = config;

        topPadding = config.getDensity();
        maxValue = config.getStepValue();
        minValue = config.getAxisMax();
        markerValue = config.getMaxValue();
        recordCount = config.getData().size();
        showScaleMarks = config.isCompact();

        width = config.getLabelWidth();

        // Layout direction can only be read from API 17; older versions always use left mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            alignment = modeRight;
        } else {
            alignment = modeLeft;
        }

        stepPx = maxValue / divisions;
        labelFont = FontManager.getInstance().getRegularTypeface(context);
        greenColor = this.context.getResources().getColor(R.color.green);
        whiteColor = this.context.getResources().getColor(R.color.white_40);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);

        paint.setTypeface(labelFont);
        paint.setTextSize(DensityUtil.dpToPx(12, context));
        Paint.FontMetrics fm = paint.getFontMetrics();
        double ceil = Math.ceil(fm.descent - fm.ascent);
        float format = (float) (ceil * 3 / 4);

        // v is the top margin; l is the y of the midpoint between the top and chartBottom; vavle
        // is pixels per unit.
        float v = format / 2;
        float chartBottom = height - topPadding * 24;
        float l = v + (chartBottom - v) / divisions * 1.0F;
        float vavle = (chartBottom - v) / maxValue;

        paint.setColor(whiteColor);
        if (config.getType() == 0 && config.getSpan() != 0) {

            if (!showScaleMarks) {
                float labelLimit = 10000;
                float topLabel = Math.min(labelLimit, minValue);
                // The second v lowers the baseline by about half a text height, so the label is
                // centred on its value's height.
                float labelY = v + (maxValue - topLabel) * vavle + v;
                drawValueLabel(canvas, topLabel, labelY);
            } else {
                // Short screens get just two labels, at minValue and half of it.
                if (context.getResources().getDisplayMetrics().heightPixels <= 480) {
                    drawValueLabel(canvas, minValue, v + (maxValue - minValue) * vavle + v);
                    drawValueLabel(canvas, minValue / 2, v + (maxValue - minValue / 2) * vavle + v);
                } else {
                    // When minValue is more than 5000 below maxValue, the top label falls to the
                    // 5000 step below their midpoint. For example, 12000 and 23000 give a midpoint
                    // of 17500 and a top label of 15000.
                    float topValue = minValue;
                    int step = 5000;
                    if (maxValue - topValue > step) {
                        float middle = (topValue + maxValue) / 2;
                        topValue = ((int) (middle / step)) * step;
                    }

                    // The interval between shown labels is 10000 until the top exceeds 40000, then
                    // a quarter of the top rounded down to 5000. For example, 60000 gives 15000.
                    int alpha = 10000;
                    float maxAlpha = 4;
                    int MAX_POWER = 20000;
                    if (topValue / 10000 > maxAlpha) {
                        alpha = (int) ((topValue / maxAlpha) / step) * step;
                    }
                    // Above 20000 the top label is drawn only if it is a multiple of that
                    // interval.
                    if (topValue > MAX_POWER && topValue % alpha != 0) {
                    } else {
                        drawValueLabel(canvas, topValue, v + (maxValue - topValue) * vavle + v);
                    }
                    float labelValue = topValue - step;
                    // Walks down in steps of 5000 while the value stays above 0. With a top of
                    // 15000 every step is drawn (10000, 5000). With a top of 30000 only the
                    // multiples of 10000 are drawn (20000, 10000).
                    while (labelValue > 0) {
                        if (topValue <= MAX_POWER || labelValue % alpha == 0) {
                            drawValueLabel(canvas, labelValue, v + (maxValue - labelValue) * vavle + v);
                        }
                        labelValue -= step;
                    }
                }
                drawValueLabel(canvas, 0, chartBottom + v);
            }
        } else {
            // Other types and the hourly span label the maximum at the top, and in compact mode
            // also the middle and zero.
            drawValueLabel(canvas, maxValue, v + v);
            if (showScaleMarks) {
                drawValueLabel(canvas, maxValue - stepPx * 1, l + v);
                drawValueLabel(canvas, 0, chartBottom + v);
            }
        }

        if (recordCount > 0) {
            // The tag is drawn only when there are records and the marker lies within 0 to
            // maxValue.
            if (markerValue > 0 && markerValue <= maxValue) {
                paint.setColor(greenColor);
                float height = 16 * topPadding;
                float markerY = v + (maxValue - markerValue) * vavle;
                Path mPath = new Path();
                // A pointed tag 16 density units tall, with its point on the chart side: the right
                // edge in left mode and the left edge in right mode.
                if (alignment == modeLeft) {
                    mPath.moveTo(0, markerY - height / 2);
                    mPath.lineTo(width - topPadding * 6, markerY - height / 2);
                    mPath.lineTo(width, markerY);
                    mPath.lineTo(width - topPadding * 6, markerY + height / 2);
                    mPath.lineTo(0, markerY + height / 2);
                    mPath.lineTo(0, markerY - height / 2);
                } else {
                    mPath.moveTo(width, markerY - height / 2);
                    mPath.lineTo(topPadding * 6, markerY - height / 2);
                    mPath.lineTo(0, markerY);
                    mPath.lineTo(topPadding * 6, markerY + height / 2);
                    mPath.lineTo(width, markerY + height / 2);
                    mPath.lineTo(width, markerY - height / 2);
                }
                canvas.drawPath(mPath, paint);

                paint.setColor(Color.WHITE);

                String valueText = String.valueOf(new BigDecimal(markerValue).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                float maxWidth = paint.measureText(valueText);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                double ceil1 = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
                format = (float) (ceil1 * 3 / 4);

                float textX = 0;
                // The value is centred when it fits. Otherwise it is set 8 density units in from
                // the pointed edge.
                if (width >= maxWidth) {
                    textX = width / 2 - maxWidth / 2;
                } else {
                    if (alignment == modeLeft) {
                        textX = width - topPadding * 8 - maxWidth;
                    } else {
                        textX = topPadding * 8;
                    }
                }
                canvas.drawText(valueText, textX, markerY + format / 2, paint);

            }
        }

    }

    /**
     * Rounds half up to an integer. In left mode the label is right-aligned; for example, a width
     * of 60, text width 30 and density 2 give x=28. In right mode x is one density unit.
     */
    private void drawValueLabel(Canvas canvas, float value, float y) {
        String valueText = "";
        try {
            // BigDecimal throws NumberFormatException for NaN or infinite values, which leaves the
            // label empty.
            valueText = String.valueOf(new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        float xPos = topPadding;

        if (alignment == modeLeft) {
            xPos = (int) (getWidth() - paint.measureText(valueText));
            xPos = xPos > topPadding ? (int) (xPos - topPadding) : xPos;
        }

        canvas.drawText(valueText, xPos, y, paint);
    }
}
