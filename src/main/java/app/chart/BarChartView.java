/*
 * Draws a bar chart from a ChartModel. The constructor copies the model's values and settings,
 * finds the largest value, resolves colors and pre-scales the star and new-record icons. onMeasure
 * fixes the width at columnWidth times the visible column count and takes the height from the
 * spec. onDraw derives the vertical scale from that height and draws grid lines, axis labels,
 * colored bars, icons, a today popup and a dashed target line. While animating, a Timer posts
 * ticks to the UI thread that raise the shared animatedTop limit until the tallest bar is reached;
 * the next draw then calls the finish listener.
 */
package app.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.kaixin.zouzou.R;

import app.core.DateUtils;
import app.font.FontManager;
import app.util.BitmapCache;
import app.util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BarChartView extends View {

    private Context context;

    private Paint paint = new Paint();

    private Handler handler = new Handler();

    private AnimationTask animTask;

    /**
     * Y position that caps bar tops during animation; AnimationTask lowers it tick by tick (moving
     * it up the screen), and onDraw treats 0 as the baseline.
     */
    private float animatedTop;

    private Timer animTimer;

    /**
     * Column key treated as today; it picks the selected colors, the popup and the record-icon
     * rules.
     */
    private int todayIndex;

    /**
     * Column key to a map whose "value" entry is the bar value; onDraw draws only the first
     * visibleCount entries in iteration order.
     */
    private LinkedHashMap<Integer, HashMap<String, Float>> values;

    private ArrayList<String> labels;

    /**
     * Value mapped to the top of the plot (y = labelOffset); every bar, goal line and target line
     * uses it as the axis maximum.
     */
    private float maxAxisValue;

    private ChartModel data;

    /**
     * Only set from the constructor argument when there is at least one value, and cleared by
     * AnimationTask when the rise ends.
     */
    private boolean animating;

    private int columnWidth;

    /**
     * Set in onMeasure and read by onDraw to place the baseline and labels.
     */
    private int viewHeight;

    private OnColumnSelectListener columnListener;

    private OnDrawFinishedListener drawFinishedListener;

    /**
     * Largest bar value, divided by 60 for type 2 as bars are. It starts at 0, so it stays 0 when
     * every value is zero or negative.
     */
    private float maxDataValue;

    private float scale;

    private RectF rect = new RectF();

    /**
     * Target from getMaxValue(); zero or below turns off target coloring and the dashed line.
     */
    private float targetValue;

    private int dataCount;

    private int gridColor;

    private int labelColor;

    private int todayColor;

    private int goalGridColor;

    private int barColor;

    private int highBarColor;

    private int mediumBarColor;

    private int bestBarColor;

    private int greenColor;

    private int selectedBarColor;

    private int targetColor;

    /**
     * First label index drawn; labels are then taken every labelStep positions.
     */
    private int firstIndex;

    /**
     * Stride between drawn labels; it must be positive for the label loops to advance.
     */
    private int labelStep;

    private int visibleCount;

    /**
     * Total drawing width in pixels, also used as the measured width.
     */
    private int contentWidth;

    /**
     * Pixels per data unit, recomputed on every draw from the current height.
     */
    private float pixelsPerUnit;

    /**
     * Half the label text height; the y coordinate where maxAxisValue sits.
     */
    private float labelOffset;

    private float baselineY;

    private Bitmap starBitmap;

    private Bitmap newRecordBitmap;

    private Typeface typeface;

    private Typeface boldTypeface;

    /**
     * Reused for the popup spike so each draw does not allocate a new Path.
     */
    private Path path = new Path();

    /**
     * Rebuilt from the value keys on each draw, preserving the map's order.
     */
    ArrayList<Integer> columnKeys = new ArrayList<Integer>();

    public BarChartView(Context context, ChartModel data, int todayIndex,
            boolean animate, OnColumnSelectListener columnListener,
            OnDrawFinishedListener drawFinishedListener) {
        super(context);

        this.context = context;
        this.data = data;
        this.todayIndex = todayIndex;
        this.columnListener = columnListener;
        this.drawFinishedListener = drawFinishedListener;
        // Density multiplier used to turn dp sizes into pixels throughout drawing.
        this.scale = data.getDensity();

        this.values = data.getData();
        this.labels = data.getLabels();
        this.maxAxisValue = data.getStepValue();
        this.columnWidth = data.getColumnWidth();

        // Values of type 2 are divided by 60 here so the maximum matches the heights onDraw draws.
        for (Integer key : values.keySet()) {
            float cur = values.get(key).get("value");
            if (data.getType() == 2) {
                cur = cur / 60;
            }
            if (maxDataValue < cur) {
                maxDataValue = cur;
            }
        }

        if (values.size() > 0) {
            this.animating = animate;
        }

        targetValue = data.getMaxValue();

        dataCount = data.getData().size();
        labelStep = data.getLabelStep();
        firstIndex = data.getLabelInterval();
        visibleCount = data.getPointCount();

        // For example, columnWidth 40 and visibleCount 7 give a 280 px wide view.
        contentWidth = columnWidth * visibleCount;

        typeface = FontManager.getInstance().getRegularTypeface(context);
        boldTypeface = FontManager.getInstance().getBoldTypeface(context);

        gridColor = this.context.getResources().getColor(R.color.white_5);
        labelColor = this.context.getResources().getColor(R.color.white_30);
        todayColor = this.context.getResources().getColor(R.color.white);
        goalGridColor = this.context.getResources()
                .getColor(R.color.white_10);
        barColor = this.context.getResources().getColor(R.color.chart_data_1);
        highBarColor = this.context.getResources().getColor(
                R.color.chart_data_2);
        mediumBarColor = this.context.getResources().getColor(
                R.color.chart_data_3);
        bestBarColor = this.context.getResources().getColor(
                R.color.chart_data_4);
        greenColor = this.context.getResources().getColor(R.color.green);
        selectedBarColor = this.context.getResources().getColor(
                R.color.chart_data_5);
        targetColor = this.context.getResources().getColor(
                R.color.chart_target);

        Bitmap tempBuf = BitmapCache.getBitmapById(context, R.drawable.ic_star);
        // Half a column minus 10 dp, but never under 10 dp; with columnWidth 60 and scale 2 this
        // is max(30 - 20, 20) = 20 px.
        int starSize = Math.max(
                (int) ((columnWidth / 2 - 10.0f * scale)),
                (int) (10.0f * scale));
        this.starBitmap = scaleBitmap(tempBuf, starSize, starSize);

        tempBuf = BitmapCache.getBitmapById(context, R.drawable.ic_new_record);
        // Spans 0 and 2 get a full-column icon and span 1 a smaller one; any other span leaves
        // newRecordBitmap null, and onDraw then skips the icon.
        switch (data.getSpan()) {
        case 0:
            newRecordBitmap = scaleBitmap(tempBuf, columnWidth, columnWidth);
            break;
        case 1:
            int newRecordSize = Math.max(
                    (int) (columnWidth / 2 - 4.0f * scale),
                    (int) (10.0f * scale));
            newRecordBitmap = scaleBitmap(tempBuf, newRecordSize, newRecordSize);
            break;
        case 2:
            newRecordBitmap = scaleBitmap(tempBuf, columnWidth, columnWidth);
            break;
        default:
            return;
        }
    }

    /**
     * Returns a new width x height ARGB_8888 bitmap with the source drawn through a scale matrix,
     * or null when both creation attempts fail, so callers check for null. For example, a 96 x 96
     * source scaled to 24 x 24 uses a factor of 0.25 on each axis.
     */
    private Bitmap scaleBitmap(Bitmap tempBuf, int width, int height) {
        int originalWidth = tempBuf.getWidth();
        int originalHeight = tempBuf.getHeight();
        float scaleWidth = ((float) width) / originalWidth;
        float scaleHeight = ((float) height) / originalHeight;

        boolean createResult = true;
        Bitmap resultBuf = null;
        try {
            resultBuf = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        } catch (NullPointerException e) {
            e.printStackTrace();
            resultBuf = null;
            createResult = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            resultBuf = null;
            createResult = false;
        }

        // Retry once after asking for garbage collection
        if (resultBuf == null || !createResult) {
            System.gc();
            System.gc();
            try {
                resultBuf = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (resultBuf == null) {
            return null;
        }

        Canvas canvas = new Canvas(resultBuf);

        // Adds filtering and anti-aliasing to every draw on this canvas so the downscaled icon is
        // smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG));

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        canvas.drawBitmap(tempBuf, matrix, bitmapPaint);

        return resultBuf;
    }

    /**
     * Starts at most one timer, guarded by animTask being null. The top starts at the baseline and
     * moves up on the UI thread for each 1 ms timer tick.
     */
    private void startAnimation() {
        if (animTask == null) {
            animTimer = new Timer();
            animTask = new AnimationTask();
            animatedTop = baselineY;
            animTimer.schedule(animTask, 0, 1);
        }
    }

    /**
     * Cancelling the timer and dropping animTask makes any runnables already posted see a
     * different task and return without redrawing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animTimer != null) {
            animTimer.cancel();
        }
        animTask = null;
    }

    /**
     * Each pass recomputes the vertical scale from viewHeight, so it relies on onMeasure having
     * run first.
     */
    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setPathEffect(null);
        paint.setTextSize(DensityUtil.spToPx(12,
                context));

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Three quarters of the rounded-up line height; for example, an ascent-to-descent span of
        // 16 px gives 12 px.
        float textHeight = (float) (Math.ceil(fm.descent - fm.ascent) * 3 / 4);

        labelOffset = textHeight / 2;
        baselineY = viewHeight - 24 * scale;
        // A value v is drawn at labelOffset + (maxAxisValue - v) * pixelsPerUnit. With viewHeight
        // 200, scale 2, labelOffset 6 and maxAxisValue 10000, baselineY is 152 and pixelsPerUnit
        // is 0.0146, so 10000 lands at y 6 and 0 at y 152.
        pixelsPerUnit = (baselineY - labelOffset) / maxAxisValue;

        paint.setStrokeWidth(0.5f * scale);

        // Draw goal threshold line
        if (data.getType() == 0
                && data.getSpan() != 0
                && !data.isCompact()) {
            paint.setColor(goalGridColor);
            float yGoal;
            // The line goes at 5000 when the largest value is at most 5000, otherwise at 10000,
            // using the same y mapping as the bars.
            if (maxDataValue <= 5000) {
                yGoal = labelOffset
                        + (maxAxisValue - 5000) * pixelsPerUnit;
            } else {
                yGoal = labelOffset
                        + (maxAxisValue - 10000) * pixelsPerUnit;
            }
            canvas.drawLine(0, yGoal, contentWidth, yGoal, paint);
        }

        // Draw 0 value line
        paint.setColor(gridColor);

        canvas.drawLine(0, baselineY, contentWidth, baselineY, paint);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String langLocale = context.getResources().getConfiguration().locale
                .getLanguage().toLowerCase();

        // Span 0 shows exactly three labels, at indices 6, 12 and 18, so labels needs at least 19
        // entries. The first is right-aligned to end at 5.5 columns, the second is centered at
        // 11.5 columns and the third starts at 17.5 columns, clamped to the right edge.
        if (data.getSpan() == 0) {
            paint.setColor(labelColor);
            String today = labels.get(6);
            String end = labels.get(12);
            String mid = labels.get(18);
            float fontSize = 12;
            float shift = 0;
            float start_;
            float end_;
            float mid_;
            // Shrink the font until the three labels no longer overlap
            do {
                paint.setTextSize(DensityUtil.spToPx(fontSize,
                        context));
                float startWidth = paint.measureText(today);
                start_ = (6 - 0.5f) * columnWidth - startWidth;

                // If the first label overflows the left edge, it is pinned at 0 and a third of the
                // overflow shifts the other two labels right.
                if (start_ < 0) {
                    shift = -start_ / 3;
                    start_ = 0;
                }

                float endWidth = paint.measureText(end);
                end_ = (12 - 0.5f) * columnWidth - endWidth / 2 + shift;

                float midWidth = paint.measureText(mid);
                mid_ = (18 - 0.5f) * columnWidth + shift;

                float maxMid = getWidth() - midWidth;
                if (mid_ > maxMid) {
                    mid_ = maxMid;
                }

                // Accepts the size when each gap is over 2 density pixels. Sizes 12, 11, 10, 9 and
                // 8 sp are tried; if 8 still overlaps, the loop ends with 8 sp positions and size.
                if ((startWidth + start_ + 2 * metrics.density < end_)
                        && (endWidth + end_ + 2 * metrics.density < mid_)) {
                    break;
                }
                fontSize--;
            } while (!(fontSize < 8));

            canvas.drawText(today, start_, viewHeight - textHeight / 3, paint);
            canvas.drawText(end, end_, viewHeight - textHeight / 3, paint);
            canvas.drawText(mid, mid_, viewHeight - textHeight / 3, paint);
        } else {
            float fontSize = 12;

            int start = firstIndex;
            int end = labels.size();

            for (int i = start; i < end; i = i + labelStep) {
                if (i >= visibleCount) {
                    break;
                }
            }
            // Find the last visible label
            start = firstIndex;
            end = labels.size();
            // Finds the last index firstIndex + k * labelStep below both labels.size() and
            // visibleCount; for example, start 0, step 7 and 30 columns give 28.
            int i = start;
            int lastLabel = -1;
            while (i < end) {
                if (i >= visibleCount) {
                    break;
                }
                lastLabel = i;
                i = i + labelStep;
            }
            // Shrink the font until the last label fits in the view
            if (lastLabel > 0) {
                String label = labels.get(lastLabel);
                float decrement = 0;
                while (true) {
                    fontSize = fontSize - decrement;
                    paint.setTextSize(DensityUtil.spToPx(fontSize,
                            context));
                    float width = paint.measureText(label);
                    float x = lastLabel + 0.5f;
                    float r = x * columnWidth - width / 2 + width;
                    if (!(r > getWidth())) {
                        break;
                    }
                    decrement = 0.5f;
                }
            }

            String label = null;
            start = firstIndex;
            end = labels.size();
            // Label interval labels
            for (i = start; i < end; i = i + labelStep) {
                if (i >= visibleCount) {
                    break;
                }
                paint.setTextSize(DensityUtil.spToPx(fontSize,
                        context));
                label = labels.get(i);
                float widthDate = paint.measureText(label);
                String todayLabel = context.getString(R.string.today)
                        .toUpperCase();

                // The label matching the upper-cased today string is drawn in todayColor and
                // clamped between 0 and contentWidth minus its width.
                if (label.equals(todayLabel)) {
                    paint.setColor(todayColor);
                    float x = i + (0.5f);
                    float labelX = Math.min(
                            Math.max(0, x * columnWidth - widthDate / 2),
                            contentWidth - widthDate);
                    // For these languages the today label is split at half its character count and
                    // drawn at 10 sp on two lines, each centered on the column and clamped only on
                    // the left.
                    if (langLocale.equals("fr") || langLocale.equals("ru")
                            || langLocale.equals("uk")
                            || langLocale.equals("nl")
                            || langLocale.equals("vi")) {
                        // Label today on two lines
                        String labelFirst = label.substring(0,
                                label.length() / 2);
                        String labelLast = label.substring(label.length() / 2);
                        paint.setTextSize(DensityUtil.spToPx(10,
                                context));
                        float widthDateFirst = paint.measureText(labelFirst);
                        float widthDateSecond = paint.measureText(labelLast);
                        canvas.drawText(labelFirst,
                                Math.max(0, x * columnWidth - widthDateFirst / 2),
                                viewHeight - textHeight, paint);
                        canvas.drawText(labelLast,
                                Math.max(0, x * columnWidth - widthDateSecond / 2),
                                viewHeight, paint);
                    } else {
                        canvas.drawText(label,
                                Math.max(0, labelX),
                                viewHeight - textHeight / 3, paint);
                    }
                } else {
                    // 10 sp is used on screens at most 480 px wide with span 2 for the listed
                    // languages, and always for "lt".
                    if (((metrics.widthPixels) <= 480
                            && data.getSpan() == 2
                            && (langLocale.toLowerCase().equals("zh")
                                    || langLocale.toLowerCase().equals("pt")
                                    || langLocale.toLowerCase().equals("vi")
                                    || langLocale.toLowerCase().equals("ko")))
                            || langLocale.toLowerCase().equals("lt")) {
                        paint.setTextSize(DensityUtil.spToPx(10,
                                context));
                    }
                    // With span 2 and "vi" or "fi", 9 sp replaces any larger size, including the
                    // 10 sp set just above.
                    if (data.getSpan() == 2) {
                        float maxSize = 9;
                        if (langLocale.equalsIgnoreCase("vi")
                                || langLocale.equals("fi")) {
                            if (fontSize > maxSize) {
                                paint.setTextSize(DensityUtil.spToPx(
                                        maxSize, context));
                            }
                        }
                    }
                    paint.setColor(labelColor);
                    // Centered on the column and clamped only at the left edge.
                    float x2 = Math.max(0, (i + 0.5f) * columnWidth
                            - widthDate / 2);
                    canvas.drawText(label, x2, viewHeight - textHeight / 3,
                            paint);
                }
            }
        }

        columnKeys.clear();
        if (values != null && values.size() > 0) {
            columnKeys.addAll(values.keySet());
        }

        // Compact span-1 charts lift the new-record icon by an extra text height.
        boolean miniWidget = data.isCompact()
                && data.getSpan() == 1;

        // Columns come from map order, but each bar's x comes from its key, not its position in
        // the loop.
        for (int i = 0; i < columnKeys.size(); i++) {
            if (i >= visibleCount) {
                break;
            }

            int index = columnKeys.get(i);

            float value = values.get(index).get("value");

            if (data.getType() == 2) {
                value = value / 60;
            }
            // Zero and negative values draw no bar.
            if (value <= 0) {
                continue;
            }

            // Only non-compact span-1 charts get the today popup; such a bar also never shows the
            // record icon.
            boolean todayBar = (index == todayIndex)
                    && (!data.isCompact())
                    && (data.getSpan() == 1);

            // Bars are centered at (key - 0.5) columns; key 3 with columnWidth 40 centers at x
            // 100.
            float x = index - 0.5f;
            float columnOffsetX = x * columnWidth;
            float clipTop = labelOffset
                    + (maxAxisValue - value) * pixelsPerUnit;

            // Corner radius of a twelfth of a column; the bar itself is half a column wide.
            float rad = columnWidth / 12.0f;

            // While animating, no bar rises above animatedTop; before the first tick animatedTop
            // is 0, so bars start flat at the baseline.
            if (animating) {
                float t = animatedTop == 0 ? baselineY : animatedTop;
                clipTop = Math.max(clipTop, t);
            }

            // Key 1 maps to the start date, and each further key adds one day (or one hour for
            // span 0).
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(data.getStartTime());

            if (data.getSpan() != 0) {
                if (targetValue <= 0f) {
                    if (index != todayIndex) {
                        paint.setColor(barColor);
                    } else {
                        paint.setColor(selectedBarColor);
                    }
                } else {
                    cal.add(Calendar.DAY_OF_YEAR, index - 1);

                    // A bar whose date key equals getThreshold() and whose value is at least 6000
                    // takes the record colors, and it shows the icon only after animation and on
                    // non-today bars.
                    if (DateUtils.dateKey(cal) == data.getThreshold()
                            && value >= 6000) {
                        if (!animating && !todayBar) {
                            paint.setColor(Color.BLACK);
                            // The icon sits above whichever is higher, the bar top or the minimum
                            // cap height.
                            float top = Math
                                    .min(baselineY - rad * 2, clipTop);
                            // A missing or recycled icon is rebuilt with the same sizes the
                            // constructor uses.
                            if (newRecordBitmap == null || newRecordBitmap.isRecycled()) {
                                Bitmap tBitmap = BitmapCache.getBitmapById(context,
                                        R.drawable.ic_new_record);
                                int newRecordSize;
                                switch (data.getSpan()) {
                                case 0:
                                    newRecordSize = columnWidth;
                                    newRecordBitmap = scaleBitmap(tBitmap,
                                            newRecordSize, newRecordSize);
                                    break;
                                case 1:
                                    newRecordSize = Math
                                            .max((int) ((columnWidth / 2 - 4.0f * scale)),
                                                    (int) (10.0f * scale));
                                    newRecordBitmap = scaleBitmap(tBitmap,
                                            newRecordSize, newRecordSize);
                                    break;
                                case 2:
                                    newRecordSize = columnWidth;
                                    newRecordBitmap = scaleBitmap(tBitmap,
                                            newRecordSize, newRecordSize);
                                    break;
                                default:
                                    break;
                                }
                            }
                            if (newRecordBitmap != null
                                    && !newRecordBitmap.isRecycled()) {
                                if (miniWidget) {
                                    canvas.drawBitmap(
                                            newRecordBitmap,
                                            columnOffsetX
                                                    - newRecordBitmap.getWidth() / 2.0f,
                                            top
                                                    - newRecordBitmap.getHeight()
                                                    - textHeight - 2 * scale, paint);
                                } else {
                                    canvas.drawBitmap(
                                            newRecordBitmap,
                                            columnOffsetX
                                                    - newRecordBitmap.getWidth() / 2.0f,
                                            top
                                                    - newRecordBitmap.getHeight()
                                                    - 2 * scale, paint);
                                }
                            }
                        }
                        if (index == todayIndex) {
                            paint.setColor(bestBarColor);
                        } else {
                            paint.setColor(mediumBarColor);
                        }
                    } else if (value >= targetValue) {
                        if (index == todayIndex) {
                            paint.setColor(greenColor);
                        } else {
                            paint.setColor(highBarColor);
                        }
                    } else if (index != todayIndex) {
                        paint.setColor(barColor);
                    } else {
                        paint.setColor(selectedBarColor);
                    }
                }
            } else {
                cal.add(Calendar.HOUR_OF_DAY, index - 1);
                paint.setColor(barColor);
            }

            // The bar spans a quarter column on each side of its center; columnWidth 40 gives a 20
            // px bar.
            float left = columnOffsetX - columnWidth / 4.0f;
            float rightPlus = columnOffsetX + columnWidth / 4.0f;

            // A bar shorter than its rounded cap is drawn as a fixed cap-height block on the
            // baseline, so small values stay visible. Taller bars get a rounded cap plus a
            // rectangle from mid-cap down, which squares the cap's lower corners.
            if (clipTop + rad * 2 > baselineY) {
                rect.set(left + 0.4f, baselineY - rad * 2, rightPlus - 0.4f,
                        baselineY);
                canvas.drawRoundRect(rect, rad, rad, paint);
            } else {
                rect.set(left + 0.4f, clipTop, rightPlus - 0.4f, clipTop
                        + (rad * 2));
                canvas.drawRoundRect(rect, rad, rad, paint);
                canvas.drawRect(left, clipTop + rad, rightPlus, baselineY, paint);

                // Stars appear only after animation, for span 1 and type 0, on bars reaching the
                // target that stand taller than half a column plus 5 dp.
                if (!animating && (data.getSpan() == 1)
                        && data.getType() == 0) {
                    // Draw stars if value reaches the threshold
                    if (value >= targetValue
                            && (baselineY - clipTop) > ((columnWidth / (2.0f)) + (5.0f * scale))) {
                        paint.setColor(Color.BLACK);
                        if (starBitmap == null || starBitmap.isRecycled()) {
                            Bitmap tempBuf = BitmapCache.getBitmapById(context,
                                    R.drawable.ic_star);
                            int starSize = Math.max((int) (columnWidth / 2
                                    - 10.0f * scale), (int) (10.0f * scale));
                            starBitmap = scaleBitmap(tempBuf, starSize,
                                    starSize);
                        }
                        if (starBitmap != null && !starBitmap.isRecycled()) {
                            canvas.drawBitmap(
                                    starBitmap,
                                    columnOffsetX
                                            - starBitmap.getWidth() / 2.0f,
                                    (clipTop + (5.0f * scale)), paint);
                        }
                    }
                }
            }
            // The popup shows the value truncated to an int in bold 12 sp. It is the text width
            // plus 10 dp wide and 18 dp tall, with 6 dp corners, and sits 4 dp plus 2 dp above the
            // bar or cap.
            if (todayBar) {
                paint.setTypeface(boldTypeface);
                paint.setTextSize(DensityUtil.spToPx(12,
                        context));
                String todayData = String.valueOf((int) value);
                float dW = paint.measureText(todayData);
                float popupWidth = 10.0f * scale + dW;
                float popupRect = 6.0f * scale;
                float popupSpike = 4.0f * scale;
                float popupLeft = columnOffsetX - (popupWidth / 2);
                // Bottom edge of the popup
                float y = Math.min(clipTop, baselineY - rad * 2)
                        - popupSpike - (2 * scale);
                rect.set(popupLeft, y - 18 * scale, popupWidth + popupLeft, y);
                paint.setColor(greenColor);
                canvas.drawRoundRect(rect, popupRect, popupRect, paint);

                float spikeHalf = 8.0f * scale / 2;
                // The spike's base follows the column but is clamped to stay inside the content
                // width, while its tip stays on the column center.
                float spikeX = Math.min(
                        Math.max(columnOffsetX, popupRect + spikeHalf),
                        contentWidth - popupRect - spikeHalf);
                float spikeY = y - 1 * scale;

                Path spike = this.path;
                spike.reset();
                spike.moveTo(spikeX - spikeHalf, spikeY);
                spike.lineTo(spikeX + spikeHalf, spikeY);
                spike.lineTo(columnOffsetX, spikeY + popupSpike);
                spike.lineTo(spikeX - spikeHalf, spikeY);
                paint.setColor(greenColor);
                canvas.drawPath(spike, paint);

                paint.setColor(todayColor);

                canvas.drawText(todayData, popupLeft
                        + (popupWidth / 2) - dW / 2, y - textHeight / 2, paint);
            }
        }

        // Draw target goal dashed line
        if (dataCount > 0 && targetValue > 0) {
            if (targetValue <= maxAxisValue) {
                float targetY = labelOffset
                        + (maxAxisValue - targetValue) * pixelsPerUnit;

                int step = (int) (2.0f * scale);
                paint.setColor(targetColor);
                paint.setStrokeWidth(scale);

                int startX = 0;
                do {
                    canvas.drawLine(startX, targetY, startX + step, targetY, paint);
                    startX = startX + step * 2;
                } while (startX <= contentWidth);
            }
        }

        // Every animated draw calls startAnimation, which its null check keeps to a single timer.
        // The listener fires on every draw made while not animating, not just once.
        if (animating) {
            startAnimation();
        } else {
            if (drawFinishedListener != null) {
                drawFinishedListener.onDrawFinished();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is fixed at contentWidth whatever the spec allows, and height follows the spec.
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        setMeasuredDimension(contentWidth, viewHeight);
    }

    /**
     * Runs on the Timer thread, so each tick and the redraw are posted to the Handler created with
     * the view.
     */
    private class AnimationTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (animTask != AnimationTask.this) {
                        return;
                    }
                    // Each tick moves the limit up by a thousandth of the baseline height; a
                    // baseline of 300 px moves it 0.3 px per tick.
                    animatedTop = animatedTop - (baselineY / 1000);

                    // Stops once the top passes the tallest bar. Animation is then switched off,
                    // the timer is cancelled, and the next draw tells the listener.
                    if (animatedTop <= (labelOffset + (maxAxisValue - maxDataValue) * pixelsPerUnit)) {
                        animating = false;
                        animatedTop = baselineY;
                        animTimer.cancel();
                        animTask = null;
                    }
                    invalidate();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Compact charts consume every event and report the column under the finger on ACTION_UP
        // as ceil(x / columnWidth); x 95 with width 40 gives 3, and x 0 gives 0.
        if (data.isCompact()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (columnListener != null) {
                    columnListener.onColumnSelected((int) Math.ceil(event.getX()
                            / data.getColumnWidth()));
                }
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Receives the column number computed in onTouchEvent; only compact charts call it.
     */
    public interface OnColumnSelectListener {
        public void onColumnSelected(int at);
    }

    /**
     * Called after each draw that completes with animation off.
     */
    public interface OnDrawFinishedListener {
        public void onDrawFinished();
    }

}
