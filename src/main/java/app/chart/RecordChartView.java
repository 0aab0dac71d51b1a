/*
 * Draws the overlay that sits on top of a column chart: a fading tooltip box above the selected
 * column, showing its value, unit and time, with a pointer arrow and a guide line down toward the
 * column, plus optional value labels over the other columns. The constructor copies scale, column
 * width and start time from a ChartModel and fixes the view width to one column per point.
 * selectRecord sets hoverIndex and, when the index changes, starts a Timer whose FadeTask raises
 * the shared alpha field and posts invalidate through the Handler until alpha reaches 255. onDraw
 * reads hoverIndex and alpha on every pass.
 */
package app.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import com.kaixin.zouzou.R;

import app.core.DateUtils;
import app.font.FontManager;
import app.util.CoordUtils;
import app.util.DensityUtil;
import app.util.LanguageUtils;
import app.util.StepUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RecordChartView extends View {

    private Context context;

    private Paint paint = new Paint();

    private int width;
    private int height;

    private float density;

    private ChartModel config;

    /**
     * Keyed by column position: key k is the column spanning (k-1)*barWidth to k*barWidth. Each
     * inner map must hold a "value" entry, because onDraw unboxes it and a missing entry would
     * throw.
     */
    private LinkedHashMap<Integer, HashMap<String, Float>> records;

    /**
     * From StepUtils; 0 selects km and km/h labels, and any other value selects miles and mph.
     */
    private int unitSystem;

    /**
     * Reused for the tooltip's value line and time line; both are cleared and rebuilt on each
     * draw.
     */
    private StringBuffer valueText;
    private StringBuffer dateText;

    private Typeface boldFont;

    /**
     * Column whose tooltip is drawn; it can hold an index with no record, and then onDraw draws no
     * tooltip.
     */
    private int hoverIndex;

    /**
     * Time of column 1; column k lies k-1 hours or days later, depending on the span.
     */
    private long baseTime;

    /**
     * Last index passed to selectRecord that had a record.
     */
    private int selectIndex;

    /**
     * Tooltip opacity from 0 to 255, reset to 0 when a fade starts and raised by FadeTask.
     */
    private int alpha;

    private Timer fadeTimer;

    /**
     * Non-null while a fade runs; selectRecord checks it so that no second timer is started.
     */
    private FadeTask fadeTask;

    private Handler handler = new Handler();

    private Typeface regularFont;

    private SimpleDateFormat dayFormat, hourFormat;

    private Path path = new Path();

    private int barWidth;

    private float maxValue;

    private RectF rect = new RectF(0, 0, 0, 0);

    /**
     * Refilled on each draw with the record keys other than hoverIndex.
     */
    private ArrayList<Integer> otherIndices = new ArrayList<>();

    private boolean showOthers = false;

    /**
     * Reads the model once; for example, 30 points of 40 px give a fixed width of 1200 px.
     */
    public RecordChartView(Context context, ChartModel config) {
        super(context);

        valueText = new StringBuffer();
        dateText = new StringBuffer();

        this.context = context;
        this.config = config;
        this.records = config.getData();
        this.maxValue = config.getStepValue();
        this.barWidth = config.getColumnWidth();
        this.density = config.getDensity();
        baseTime = config.getStartTime();
        unitSystem = StepUtils.getUnitType(context);
        width = barWidth * config.getPointCount();
        boldFont = FontManager.getInstance().getBoldTypeface(context);
        regularFont = FontManager.getInstance().getRegularTypeface(context);
        dayFormat = DateUtils.getLongDateFormat(context);
        hourFormat = DateUtils.getShortTimeFormat(context);
        // Starts transparent, so the tooltip only appears through a fade started by selectRecord.
        alpha = 0;
    }

    /**
     * The labels for the other columns are drawn only when the model is also compact and its span
     * is 1.
     */
    public void enableOthers() {
        showOthers = true;
        invalidate();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * A value of -1 never counts as a change. hoverIndex is updated even for an index without a
     * record, but then no redraw is requested and selectIndex keeps its old value. While a fade
     * runs, only hoverIndex changes and the running fade draws the new column. Otherwise a new
     * index restarts the fade from 0, and a repeated index just redraws.
     */
    public void selectRecord(int index) {
        boolean hasChanged = index != -1 && hoverIndex != index;
        hoverIndex = index;
        if (records.containsKey(hoverIndex)) {
            selectIndex = index;
            if (null == fadeTask) {
                if (hasChanged) {
                    startFadeTimer();
                } else {
                    invalidate();
                }
            }
        }
    }

    /**
     * Each 2 ms tick adds 2 to alpha, so about 128 ticks take it from 0 to 255, with timing
     * subject to Timer scheduling.
     */
    private void startFadeTimer() {
        fadeTimer = new Timer();
        fadeTask = new FadeTask();
        alpha = 0;
        fadeTimer.schedule(fadeTask, 0, 2);
    }

    /**
     * The width ignores the spec and stays at the value set in the constructor; only the height
     * follows the parent.
     */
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

        float format = 0;
        paint.setTypeface(regularFont);
        paint.setTextSize(DensityUtil.dpToPx(12, context));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // About three quarters of the 12dp line height, used as the height of small text;
        // numberHeight does the same for the 20dp value text.
        format = (float) (Math.ceil(fm.descent - fm.ascent) * 3 / 4);

        float numberHeight = 0;
        paint.setTextSize(DensityUtil.dpToPx(20, context));
        Paint.FontMetrics fm1 = paint.getFontMetrics();
        numberHeight = (float) (Math.ceil(fm1.descent - fm1.ascent) * 3 / 4);

        // v is the top margin and vavle is pixels per unit: maxValue maps to y=v and 0 maps to
        // chartBottom. For example, with chartBottom 252, v 12 and maxValue 10000, a value of 5000
        // lands at y=132.
        float v = format / 2;
        float chartBottom = height - density * 24;
        float vavle = (chartBottom - v) / maxValue;
        float columnGap = barWidth / 12.0f;

        if (records.containsKey(hoverIndex)) {
            float maxWidth;
            float lv = 1.0f * density;
            // Centre of the column; with barWidth 40, index 3 gives 100. Centres outside the view
            // draw no tooltip.
            float columnX = barWidth * (hoverIndex - 0.5f);
            if (!(columnX > width || columnX < 0)) {
                HashMap<String, Float> record = records.get(hoverIndex);
                float value = record.get("value");
                // For type 2 the value is divided by 60 for placement, while the text below
                // formats the raw value.
                if (config.getType() == 2) {
                    value = record.get("value") / 60;
                }
                if (value > 0) {
                    // y of the column's top, from the same mapping as the scale.
                    float l = v + vavle * (maxValue - value);
                    float lineGap = lv * 4;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(baseTime);
                    if (config.getSpan() == 0) {
                        calendar.add(Calendar.HOUR_OF_DAY, hoverIndex - 1);
                    } else {
                        calendar.add(Calendar.DAY_OF_YEAR, hoverIndex - 1);
                        long key = DateUtils.dateKey(calendar);
                        // Record case: the column's date key equals the threshold and the value is
                        // at least 6000. Span 2 adds barWidth to the gap. For span 1 the terms in
                        // lv cancel, leaving barWidth/2 in integer division, for example 20 for a
                        // width of 41.
                        if (key == config.getThreshold() && value >= 6000) {
                            switch (config.getSpan()) {
                                case 2:
                                    lineGap += barWidth;
                                    break;
                                case 1:
                                    lineGap = lineGap + barWidth / 2 - lv * 4;
                                    break;
                            }
                        }
                    }

                    // lv is one density unit, so every box dimension below scales with screen
                    // density.
                    float minBoxWidth = 50 * lv;
                    paint.setTypeface(boldFont);
                    paint.setTextSize(DensityUtil.dpToPx(20, context));
                    valueText.setLength(0);
                    // Type 2 is shown as a duration; otherwise an integer when the unit is 0L, or
                    // else a km or miles figure, followed by a space and a unit label.
                    if (config.getType() == 2) {
                        if (config.getSpan() == 0) {
                            valueText.append(DateUtils.formatMinutesSeconds(context, record.get("value")));
                        } else {
                            valueText.append(DateUtils.formatMinutesLocalized(context, record.get("value") / 60, true));
                        }
                    } else {
                        if (config.getUnit() == 0L) {
                            valueText.append(String.valueOf(record.get("value").intValue()));
                        } else if (config.getType() == 1) {
                            valueText.append(CoordUtils.formatKm(context, value));
                        } else {
                            valueText.append(CoordUtils.formatMiles(context, value));
                        }
                        valueText.append(" ");
                        // Types other than 0, 1, 3 and 4 leave only the trailing space.
                        switch (config.getType()) {
                            case 0:
                                valueText.append(LanguageUtils.getStepsLabel(context, record.get("value").intValue()));
                                break;
                            case 1:
                                valueText.append(context.getString(R.string.kcal));
                                break;
                            case 3:
                                if (unitSystem != 0) {
                                    valueText.append(
                                            LanguageUtils.getMilesLabel(context, record.get("value"))
                                    );
                                } else {
                                    valueText.append(context.getString(R.string.unit_km));
                                }
                                break;
                            case 4:
                                if (unitSystem == 0) {
                                    valueText.append(context.getString(R.string.unit_km_h));
                                } else {
                                    valueText.append(context.getString(R.string.unit_mph));
                                }
                                break;
                        }
                    }

                    float valueWidth = paint.measureText(valueText.toString());

                    dateText.setLength(0);
                    String newRecord = context.getString(R.string.new_record);
                    // The hourly span shows a range such as "10:00 - 11:00" and moves the calendar
                    // one hour forward. The date-key checks below therefore read the end of the
                    // hour, while the daily spans read the column's day.
                    if (config.getSpan() == 0) {
                        dateText.append(hourFormat.format(calendar.getTimeInMillis()));
                        dateText.append(" - ");
                        calendar.add(Calendar.HOUR_OF_DAY, 1);
                        dateText.append(hourFormat.format(calendar.getTimeInMillis()));
                    } else {
                        dateText.append(dayFormat.format(calendar.getTimeInMillis()));
                    }
                    paint.setTypeface(regularFont);
                    paint.setTextSize(DensityUtil.dpToPx(12, context));
                    float dateWidth = paint.measureText(dateText.toString());

                    float newRecordWidth = paint.measureText(newRecord);
                    // The box is as wide as its widest line, but at least 50 lv; the "new record"
                    // text counts only in the record case.
                    maxWidth = Math.max(minBoxWidth, valueWidth);
                    maxWidth = Math.max(maxWidth, dateWidth);
                    if (DateUtils.dateKey(calendar) == config.getThreshold() && value >= 6000) {
                        maxWidth = Math.max(maxWidth, newRecordWidth);
                    }

                    // Adds 10 lv of padding on each side.
                    maxWidth += lv * 20;
                    float boxHeight = 52 * lv;
                    float roundHeight = 6 * lv;
                    float arrowHeight = 6 * lv;
                    float halfWidth = maxWidth / 2;
                    // Keeps the box inside the view. With columnX 20, width 100 and a view of 400,
                    // the left edge moves from -30 to 0. A box wider than the view gets a negative
                    // left edge.
                    float boxLeft = Math.min(Math.max(columnX - halfWidth, 0), width - maxWidth);

                    // validDate is the 20dp value text size in pixels; bigTextSize is used as the
                    // base width of the arrow.
                    int validDate = DensityUtil.dpToPx(20, context);
                    float bigTextSize = lv * 8;
                    int smallTextSize = DensityUtil.dpToPx(12, context);
                    // The record box is taller and holds three lines: the "new record" text near
                    // the top, the value centred in the box, and the date near the bottom.
                    if (DateUtils.dateKey(calendar) == config.getThreshold() && value >= 6000) {
                        if (context.getResources().getDisplayMetrics().heightPixels > 480) {
                            boxHeight = 60 * lv;
                        } else {
                            boxHeight = 54 * lv;
                        }
                        rect.set(boxLeft, 0, boxLeft + maxWidth, boxHeight);
                        paint.setColor(Color.argb(alpha, 43, 187, 103));
                        canvas.drawRoundRect(rect, roundHeight, roundHeight, paint);

                        paint.setColor(Color.argb(alpha, 255, 255, 255));
                        paint.setTypeface(boldFont);
                        paint.setTextSize(smallTextSize);
                        canvas.drawText(newRecord, boxLeft + halfWidth - newRecordWidth / 2, numberHeight - 3 * lv, paint);

                        paint.setTypeface(boldFont);
                        paint.setTextSize(validDate);
                        canvas.drawText(valueText.toString(), boxLeft + halfWidth - valueWidth / 2, numberHeight / 2 + boxHeight / 2, paint);

                        paint.setTypeface(regularFont);
                        paint.setTextSize(smallTextSize);
                        canvas.drawText(dateText.toString(), boxLeft + halfWidth - dateWidth / 2, boxHeight - 4 * lv, paint);
                    } else {
                        rect.set(boxLeft, 0, boxLeft + maxWidth, boxHeight);
                        paint.setColor(Color.argb(alpha, 43, 187, 103));
                        canvas.drawRoundRect(rect, roundHeight, roundHeight, paint);

                        paint.setColor(Color.argb(alpha, 255, 255, 255));
                        paint.setTypeface(boldFont);
                        paint.setTextSize(validDate);

                        // The leftover height is shared between the two baselines. For example,
                        // with lv 2 the box is 104 px high and the text takes 40+24, leaving 40.
                        // The value is then lowered by 15.6 px and the date sits 20 px above the
                        // bottom edge. Fixed offsets are used when no height is left over.
                        float spareHeight = boxHeight - validDate - smallTextSize;
                        float remind = 7 * lv;
                        float dateOffset = 9 * lv;
                        if (spareHeight > 0) {
                            remind = spareHeight * 0.39f;
                            dateOffset = spareHeight * 0.5f;
                        }
                        canvas.drawText(valueText.toString(), boxLeft + halfWidth - valueWidth / 2, numberHeight + remind, paint);

                        paint.setTypeface(regularFont);
                        paint.setTextSize(smallTextSize);
                        canvas.drawText(dateText.toString(), boxLeft + halfWidth - dateWidth / 2, boxHeight - dateOffset, paint);
                    }

                    // small triangle under the box, pointing at the selected column
                    path.reset();
                    float halfArrow = bigTextSize / 2;
                    // The arrow base stays at least a corner radius away from the view edges.
                    float arrowCenter = Math.min(Math.max(columnX, roundHeight + halfArrow), width - roundHeight - halfArrow);
                    path.moveTo(arrowCenter - halfArrow, boxHeight);
                    path.lineTo(arrowCenter + halfArrow, boxHeight);
                    // The tip stays at columnX even when the base is clamped, so the arrow leans
                    // near the edges.
                    path.lineTo(columnX, boxHeight + arrowHeight);
                    path.lineTo(arrowCenter - halfArrow, boxHeight);
                    paint.setColor(Color.argb(alpha, 43, 187, 103));
                    canvas.drawPath(path, paint);

                    float dot = 2 * lv;

                    // The line end is limited to two column gaps above the chart bottom, so short
                    // or zero-height columns still get a gap.
                    float lineLimit = chartBottom - columnGap * 2;
                    if (l > lineLimit) {
                        l = lineLimit;
                    }
                    float lineTop = boxHeight + arrowHeight + dot;
                    // The line stops format plus lineGap above the column top, which leaves the
                    // wider gap worked out for a record.
                    float lineBottom = l - format - lineGap;
                    // Nothing is drawn when the box and arrow already reach below the column top.
                    if (lineTop < lineBottom) {
                        canvas.drawLine(columnX, lineTop, columnX, lineBottom, paint);
                    }
                }
            }
        }

        if (config.isCompact() && config.getSpan() == 1 && showOthers) {
            if (otherIndices == null) {
                otherIndices = new ArrayList<>();
            }
            otherIndices.clear();
            Set<Integer> keys = records.keySet();
            // Keys follow the map's insertion order; j counts positions in that list, so at most
            // pointCount labels are drawn.
            for (int key : keys) {
                if (key != hoverIndex) {
                    otherIndices.add(key);
                }
            }

            paint.setTypeface(boldFont);

            paint.setTextSize(DensityUtil.dpToPx(12, context));
            // Half-transparent white; these labels do not follow the tooltip's fade.
            paint.setColor(Color.argb(0x7F, 255, 255, 255));
            for (int j = 0; j < otherIndices.size(); j++) {
                if (j >= config.getPointCount()) {
                    continue;
                }
                int key = otherIndices.get(j);
                HashMap<String, Float> record = records.get(key);

                float value = record.get("value");
                if (config.getType() == 2) {
                    value = record.get("value") / 60;
                }
                if (value > 0) {
                    String label;
                    float labelX = (key - 0.5F) * barWidth;
                    // Same mapping as the tooltip and the same limit, with the baseline 4 density
                    // units above the column top.
                    float labelY = v + vavle * (config.getStepValue() - value);
                    if (labelY > chartBottom - columnGap * 2) {
                        labelY = chartBottom - columnGap * 2;
                    }
                    // These labels carry no unit suffix, unlike the tooltip.
                    if (config.getType() == 2) {
                        label = DateUtils.formatMinutesColon(record.get("value") / 60, true);
                    } else if (config.getUnit() == 0L) {
                        label = String.valueOf(record.get("value").intValue());
                    } else if (config.getType() == 1) {
                        label = CoordUtils.formatKm(context, value);
                    } else {
                        label = CoordUtils.formatMiles(context, value);
                    }

                    float labelWidth = paint.measureText(label);
                    canvas.drawText(label, labelX - labelWidth / 2, labelY - density * 4, paint);
                }
            }
        }
    }

    /**
     * Runs on the Timer's thread; invalidate is posted through the Handler, which was created on
     * the thread that constructed the view.
     */
    private class FadeTask extends TimerTask {

        @Override
        public void run() {
            alpha += 2;
            alpha = Math.min(alpha, 255);
            // At 255 the timer stops, and fadeTask is cleared so the next changed selection can
            // start a fresh fade.
            if (alpha == 255) {
                fadeTimer.cancel();
                fadeTask = null;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }

    }

}
